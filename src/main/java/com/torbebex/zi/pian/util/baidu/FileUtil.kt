/*
 * Reads a whole file into memory; a null path throws NullPointerException.
 */
package com.torbebex.zi.pian.util.baidu

import java.io.File

object FileUtil {

    fun readFileByBytes(path: String?): ByteArray = File(path!!).readBytes()
}

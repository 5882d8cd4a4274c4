/*
 * Parses JSON into the given class, using a fresh Gson on each call.
 */
package com.torbebex.zi.pian.util.baidu

import com.google.gson.Gson

object GsonUtils {

    fun <T> fromJson(json: String?, classOfT: Class<T>): T = Gson().fromJson(json, classOfT)
}

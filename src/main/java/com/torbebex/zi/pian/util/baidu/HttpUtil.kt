/*
 * Sends form-encoded POST requests and returns the body as UTF-8 text. The three-argument form
 * appends the access token as a query parameter.
 */
package com.torbebex.zi.pian.util.baidu

import java.net.HttpURLConnection
import java.net.URL

object HttpUtil {

    fun post(url: String, accessToken: String, params: String): String =
        post("$url?access_token=$accessToken", params)

    /** Posts the form and returns the answer's body. */
    fun post(url: String, params: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(params.toByteArray()) }
            // getInputStream throws an IOException for an error status, so a failed request ends
            // in an exception rather than a body.
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}

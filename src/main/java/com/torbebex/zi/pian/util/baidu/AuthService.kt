package com.torbebex.zi.pian.util.baidu

import org.json.JSONObject
import java.net.URLEncoder

/**
 * The OCR service's access token. Its settings are system properties: ocr.host (default: the
 * service's real host; runs and tests point it at the stand-in on this machine), ocr.api_key
 * and ocr.secret_key.
 */
object AuthService {

    val host: String
        get() = System.getProperty("ocr.host", "https://aip.baidubce.com")

    fun getAuth(): String {
        val params = "grant_type=client_credentials" +
                "&client_id=" + URLEncoder.encode(System.getProperty("ocr.api_key", ""), "UTF-8") +
                "&client_secret=" + URLEncoder.encode(System.getProperty("ocr.secret_key", ""), "UTF-8")
        return JSONObject(HttpUtil.post("$host/oauth/2.0/token", params)).getString("access_token")
    }
}

/*
 * Turns typed text into a QR code bitmap and returns it to the caller under the "qrCodeBitmap"
 * result extra. qrCodeBitmap caches the last generated code, and every text edit clears it. As a
 * result, "完成" reuses the cache only while it still matches the current text. Otherwise it
 * generates a code without a preview and returns it only if generation succeeded. The create
 * button generates the code and shows it in iv_qr_code.
 */
package com.torbebex.zi.pian.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.ad.AdActivity
import com.king.zxing.util.CodeUtils
import kotlinx.android.synthetic.main.activity_create_qr_code.*

class CreateQrCodeActivity : AdActivity() {
    override fun init() {
        topBar.setTitle("创建二维码")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val rightTextButton = topBar.addRightTextButton("完成", R.id.top_bar_right_text)
        rightTextButton.setTextColor(Color.WHITE)
        rightTextButton.setOnClickListener {
            // A non-null cache means the code was built from the current text, because any edit
            // would have cleared it.
            if (qrCodeBitmap != null) {
                apply()
            } else {
                if (createQrCode(false)) {
                    apply()
                }
            }
        }
        et_qr_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Clearing here keeps "完成" from returning a code made from older text.
                qrCodeBitmap = null
                tv_qr_code_length.text = "${et_qr_code.length()}/150"
            }

        })
        ib_create_qr_code.setOnClickListener {
            createQrCode(true)
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_qr_code
    }

    private var qrCodeBitmap: Bitmap? = null
    // Returns true only when the text is non-empty and a bitmap was produced. For example, empty
    // input shows a toast and returns false. show decides whether the result is also previewed.
    private fun createQrCode(show: Boolean): Boolean {
        var result = false
        val content = et_qr_code.text.toString()
        if (!TextUtils.isEmpty(content)) {

            // Builds a 200-pixel code; a null result leaves the cache empty and falls through to
            // the failure toast.
            qrCodeBitmap = CodeUtils.createQRCode(content, 200)
            if (qrCodeBitmap != null) {
                if (show) {
                    iv_qr_code.setImageBitmap(qrCodeBitmap)
                }
                result = true
            } else {
                Toast.makeText(this, "创建失败！", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, "请输入文本信息！", Toast.LENGTH_LONG).show()
        }
        return result
    }

    private fun apply() {
        val data = Intent()

        // Bitmap is Parcelable, so the bitmap itself goes into the result intent.
        data.putExtra("qrCodeBitmap", qrCodeBitmap)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}

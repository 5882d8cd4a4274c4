/*
 * Shows a business card image from the given path, sends it for OCR recognition on a background
 * thread, and fills the on-screen fields from the parsed reply. Control runs from init to doScan,
 * which calls scan off the main thread and then parses the JSON on the UI thread before calling
 * showCard. The single cardModel is shared state: showCard fills it, and the top-bar button passes
 * it to MakeCardActivity. Every failure path ends in the same toast.
 */
package com.torbebex.zi.pian.activity

import android.graphics.Color
import android.util.Log
import android.widget.Toast
import com.bumptech.glide.Glide
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.ad.AdActivity
import com.torbebex.zi.pian.entity.CardModel
import com.torbebex.zi.pian.entity.ScanCardModel
import com.torbebex.zi.pian.util.baidu.AuthService
import com.torbebex.zi.pian.util.baidu.Base64Util
import com.torbebex.zi.pian.util.baidu.FileUtil
import com.torbebex.zi.pian.util.baidu.GsonUtils
import com.torbebex.zi.pian.util.baidu.HttpUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_scan_card.*
import java.net.URLEncoder
import org.jetbrains.anko.startActivity

class ScanCardActivity : AdActivity() {

    /**
     * There is one instance for the activity's lifetime. A tap on the create button before
     * recognition finishes passes it with its fields still unfilled.
     */
    private val cardModel = CardModel()

    override fun init() {
        topBar.setTitle("名片识别")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val rightText = topBar.addRightTextButton("创建名片", R.id.top_bar_right_text)
        rightText.setTextColor(Color.WHITE)

        val cardPath = intent.getStringExtra("cardPath")
        // A missing or empty path shows the dialog and returns early, so no image load, listener,
        // scan or ad setup happens. The activity finishes when the dialog is confirmed.
        if (cardPath.isNullOrEmpty()) {
            QMUIDialog.MessageDialogBuilder(this@ScanCardActivity).setMessage("扫描名片有误！").addAction("确定") { dialog, _ ->
                dialog.dismiss()
                finish()
            }.show()
            return
        } else {
            Glide.with(this).load(cardPath).into(iv_card)
        }

        rightText.setOnClickListener {
            startActivity<MakeCardActivity>("cardModel" to cardModel)
        }

        // The loading indicator is hidden inside doScan's UI callback on every outcome, whether
        // success, empty reply or parse error.
        showLoading("识别中...")
        doScan(cardPath)
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_scan_card
    }

    fun showCard(scanCard: ScanCardModel.WordsResultModel) {

        // Each field goes through getContent on its matching key, except company, which is read
        // directly from the model.
        tv_card_name.text = scanCard.getContent(scanCard.getNAME())
        tv_card_mobile.text = scanCard.getContent(scanCard.getMOBILE())
        tv_card_email.text = scanCard.getContent(scanCard.getEMAIL())
        tv_card_company.text = scanCard.company
        tv_card_company_mobile.text = scanCard.getContent(scanCard.getTEL())
        tv_card_position.text = scanCard.getContent(scanCard.getTITLE())
        tv_card_company_website.text = scanCard.getContent(scanCard.getURL())

        // The model is copied from the TextViews rather than from scanCard, so it holds exactly
        // what the screen shows.
        cardModel.name = tv_card_name.text.toString()
        cardModel.mobile = tv_card_mobile.text.toString()
        cardModel.email = tv_card_email.text.toString()
        cardModel.company = tv_card_company.text.toString()
        cardModel.companyMobile = tv_card_company_mobile.text.toString()
        cardModel.position = tv_card_position.text.toString()
        cardModel.companyWebsite = tv_card_company_website.text.toString()
    }

    private fun doScan(cardPath: String?) {
        Thread {
            // The file read and network call run on this plain thread; every view update is posted
            // back through runOnUiThread.
            val result: String? = scan(cardPath)
            runOnUiThread {
                hideLoading()
                if (result.isNullOrEmpty()) {
                    Toast.makeText(this@ScanCardActivity, "识别失败！", Toast.LENGTH_LONG).show()
                } else {
                    try {
                        val scanCardModel = GsonUtils.fromJson(result, ScanCardModel::class.java)
                        // The JSON parsed but has no recognition block, so this is treated like an
                        // empty reply.
                        if (scanCardModel.words_result != null) {
                            showCard(scanCardModel.words_result!!)
                        } else {
                            Toast.makeText(this@ScanCardActivity, "识别失败！", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@ScanCardActivity, "识别失败！", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }.start()
    }

    /**
     * Reads the image bytes, Base64-encodes them and sends them as a form body to the business
     * card OCR path, with the token from AuthService.getAuth(). Any exception from reading,
     * encoding or posting returns null, which doScan reports as a failed recognition.
     */
    fun scan(cardPath: String?): String? {
        // 请求url
        val url = AuthService.host + "/rest/2.0/ocr/v1/business_card"
        try {
            // URL-encoding is needed because Base64 output can contain +, / and =, which a
            // form-encoded body would otherwise misread.
            val imgParam = URLEncoder.encode(Base64Util.encode(FileUtil.readFileByBytes(cardPath)), "UTF-8")
            val result = HttpUtil.post(url, AuthService.getAuth(), "image=$imgParam")
            Log.d("Q_TAG", "doScan: $result")
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}

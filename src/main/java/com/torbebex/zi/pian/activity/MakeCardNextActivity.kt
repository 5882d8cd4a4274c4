/*
 * Shows a business card built from the CardModel in the "model" extra and lets the user place a
 * picked picture or a generated QR code on it as stickers. It then renders the card frame to a PNG
 * and returns a saved CardDb record to the caller. Data moves from the intent through getCardModel
 * into showCard, which fills fl_card. The logo picker and qrCodeLauncher both add DrawableStickers
 * to sticker_view, and the make button leads through a permission request to createCard.
 * getCardModel must succeed before showCard runs, because showCard reads the lateinit cardModel.
 */
package com.torbebex.zi.pian.activity

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.ad.AdActivity
import com.torbebex.zi.pian.entity.CardDb
import com.torbebex.zi.pian.entity.CardModel
import com.torbebex.zi.pian.entity.PickerMediaParameter
import com.torbebex.zi.pian.entity.PickerMediaResult
import com.torbebex.zi.pian.util.ImageUtils
import com.torbebex.zi.pian.util.baidu.MyPermissionsUtils
import com.torbebex.zi.pian.view.PickerMediaContract
import com.torbebex.zi.pian.view.sticker.DrawableSticker
import com.torbebex.zi.pian.view.sticker.StickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class MakeCardNextActivity : AdActivity() {
    /**
     * Assigned only by getCardModel; any read before a successful call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cardModel: CardModel
    /**
     * Stays null until init registers it, which is why the logo click launches it with a safe
     * call.
     */
    private var pickerMedia: ActivityResultLauncher<PickerMediaParameter>? = null
    /**
     * Registered as a property initializer, so it exists before the activity starts; a cancelled
     * result or missing data adds nothing.
     */
    private val qrCodeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            // Reads the Bitmap that CreateQrCodeActivity puts under the "qrCodeBitmap" key.
            val qrCodeBitmap = data.getParcelableExtra<Bitmap>("qrCodeBitmap")
            findViewById<StickerView>(R.id.sticker_view).addSticker(
                DrawableSticker(
                    BitmapDrawable(
                        resources,
                        qrCodeBitmap
                    )
                )
            )
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_make_card_next

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("名片制作")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // Only the first picked item (index 0) is decoded from its file path; when isPicker is
        // false the card is left unchanged.
        pickerMedia = registerForActivityResult(PickerMediaContract()) { result: PickerMediaResult ->
            if (result.isPicker) {
                findViewById<StickerView>(R.id.sticker_view)
                    .addSticker(DrawableSticker(BitmapDrawable(resources, BitmapFactory.decodeFile(result.resultData[0].path))))
            }
        }
        // Returning right after finish keeps showCard and the click listeners from running without
        // a model.
        if (!getCardModel()) {
            Toast.makeText(this, "名片制作有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        showCard()
        findViewById<LinearLayout>(R.id.ll_card_add_logo)
            .setOnClickListener { pickerMedia?.launch(PickerMediaParameter().picture()) }
        findViewById<LinearLayout>(R.id.ll_card_add_qr_code).setOnClickListener { addQrCode() }
        // createCard is reached only through the permission listener, never straight from the
        // click.
        findViewById<QMUIAlphaImageButton>(R.id.ib_card_make).setOnClickListener {
            // 获取存储权限后生成名片
            MyPermissionsUtils.requestPermissionsTurn(
                activity,
                MyPermissionsUtils.HavePermissionListener { createCard() },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
        showSecondPageAd_TwoBanner(
            findViewById<FrameLayout>(R.id.bannerView),
            findViewById<FrameLayout>(R.id.bannerView2)
        )
    }

    fun createCard() {
        findViewById<StickerView>(R.id.sticker_view).setLocked(true)
        showLoading("名片生成中...")
        // Capturing the view and writing the file run off the main thread so the loading view can
        // show; every UI update afterwards is posted back with runOnUiThread.
        Thread {
            val bitmap = ImageUtils.getViewBitmap(findViewById<FrameLayout>(R.id.fl_card))
            val db = CardDb()
            // The database record stores only the path returned by saveBitmapPNG, not the image
            // itself.
            db.setCardPath(ImageUtils.saveBitmapPNG(this@MakeCardNextActivity, bitmap))
            db.save()
            runOnUiThread {
                hideLoading()
                Toast.makeText(this@MakeCardNextActivity, "名片已生成，可以在我的名片里查看！", Toast.LENGTH_LONG).show()
                val intent = Intent()
                // The saved record is returned under "card", the key MyCardActivity reads with
                // getSerializableExtra.
                intent.putExtra("card", db)
                setResult(RESULT_OK, intent)
                finish()
            }
        }.start()
    }

    private fun addQrCode() {
        val intent = Intent(this, CreateQrCodeActivity::class.java)
        qrCodeLauncher.launch(intent)
    }

    private fun getCardModel(): Boolean {
        val cardModel = intent.getParcelableExtra<CardModel>("model")
        if (cardModel != null) {
            this.cardModel = cardModel
            return true
        }
        return false
    }

    private fun showCard() {
        val flCard = findViewById<FrameLayout>(R.id.fl_card)
        // A nonzero bgResources selects a bundled drawable. Zero falls back to decoding bgPath
        // from a file, for example a photo the user chose earlier.
        if (cardModel.bgResources != 0) {
            flCard.setBackgroundResource(cardModel.bgResources)
        } else {
            val bitmap = BitmapFactory.decodeFile(cardModel.bgPath)
            flCard.background = BitmapDrawable(resources, bitmap)
        }
        // Name, mobile and email are always set even when empty; the four optional fields below
        // collapse through setTextContent.
        findViewById<TextView>(R.id.tv_card_name).text = cardModel.name
        setTextContent(findViewById(R.id.tv_card_position), cardModel.position)
        findViewById<TextView>(R.id.tv_card_mobile).text = cardModel.mobile
        findViewById<TextView>(R.id.tv_card_email).text = cardModel.email
        setTextContent(findViewById(R.id.tv_card_company), cardModel.company)
        setTextContent(findViewById(R.id.tv_card_company_mobile), cardModel.companyMobile)
        setTextContent(findViewById(R.id.tv_card_company_website), cardModel.companyWebsite)
    }

    /**
     * An empty string hides the view with GONE, so the layout closes the gap instead of keeping
     * blank space.
     */
    private fun setTextContent(v: TextView, content: String) {
        if (!TextUtils.isEmpty(content)) {
            v.text = content
            v.visibility = View.VISIBLE
        } else {
            v.visibility = View.GONE
        }
    }

    /**
     * Left empty: this screen takes no action on this callback.
     */
    override fun adCloseCallBack() {
    }
}

/*
 * Shows one saved card image passed in under the "card" extra, and lets the user share it after a
 * video ad or delete it after confirming. init checks that the extra is present and that its file
 * still exists, and finishes early if either check fails. Sharing is split: the button only starts
 * the ad, and adCloseCallBack later shares the file through cardDb.
 */
package com.torbebex.zi.pian.activity

import android.app.Activity
import android.widget.Toast
import com.bumptech.glide.Glide
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.ad.AdActivity
import com.torbebex.zi.pian.entity.CardDb
import com.torbebex.zi.pian.util.FileUtils
import com.torbebex.zi.pian.util.ImageUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_card.*
import java.io.File

class CardActivity : AdActivity() {
    /**
     * Assigned only after both checks in init pass; adCloseCallBack reads it, so sharing relies on
     * init having got that far.
     */
    private lateinit var cardDb: CardDb
    override fun init() {
        topBar.setTitle("名片详情")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val card = intent.getSerializableExtra("card")
        if (card == null) {
            Toast.makeText(this, "名片有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        cardDb = card as CardDb
        // The record can outlive its image file, so the path is checked before Glide tries to load
        // it.
        if (!File(cardDb.cardPath).exists()) {
            Toast.makeText(this, "名片已被删除！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        Glide.with(this).load(cardDb.cardPath).into(iv_card)
        ib_card_share.setOnClickListener {

            // The file is not shared here; sharing happens in adCloseCallBack once the ad closes.
            showVideoAd()
        }
        ib_card_delete.setOnClickListener {
            QMUIDialog.MessageDialogBuilder(this@CardActivity)
                .setMessage("您确定要删除此名片？")
                .addAction(
                    "取消"
                ) { dialog, index -> dialog.dismiss() }
                .addAction(
                    "确定"
                ) { dialog, index ->
                    dialog.dismiss()
                    ImageUtils.deletePicture(this, cardDb.cardPath)
                    // RESULT_OK is set only on this delete path, so the caller can tell that a
                    // card was removed.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .show()
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_card
    }

    override fun adCloseCallBack() {

        FileUtils.shareFile(this, cardDb.cardPath)
    }
}

/*
 * Builds a business card's background and contact details, then hands them to the next screen.
 * `init` wires two mutually exclusive background sources into the shared `cardModel`: the
 * horizontal list of preset drawables and an album picture from the picker contract. Choosing
 * either one clears the other. The next button runs `checkNext`, which validates the input and
 * copies the edit texts into the model, then starts `MakeCardNextActivity`. An OK result from that
 * screen is passed back to this activity's caller.
 */
package com.torbebex.zi.pian.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.ad.AdActivity
import com.torbebex.zi.pian.adapter.CardBgAdapter
import com.torbebex.zi.pian.entity.CardModel
import com.torbebex.zi.pian.entity.PickerMediaParameter
import com.torbebex.zi.pian.entity.PickerMediaResult
import com.torbebex.zi.pian.view.PickerMediaContract

import kotlinx.android.synthetic.main.activity_make_card.*

import java.io.File

class MakeCardActivity : AdActivity() {
    /**
     * Shared state: a non-zero `bgResources` means a preset background and a non-empty `bgPath`
     * means an album image; each handler sets one and clears the other.
     */
    val cardModel = CardModel()
    private lateinit var cardBgAdapter: CardBgAdapter
    private var pickerMedia: ActivityResultLauncher<PickerMediaParameter?>? = null

    override fun getContentViewId(): Int = R.layout.activity_make_card

    override fun init() {
        topBar.setTitle("名片制作")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
        pickerMedia =
            registerForActivityResult(PickerMediaContract()) { result: PickerMediaResult ->
                if (result.isPicker) {
                    cardModel.bgPath = result.resultData[0].path
                    if (!TextUtils.isEmpty(cardModel.bgPath)) {
                        // Passing -1 instead of a list position, together with zeroing
                        // `bgResources`, makes the album image the background in place of any
                        // preset.
                        cardBgAdapter.updateCheck(-1)
                        cardModel.bgResources = 0
                        fl_card_bg.visibility = View.VISIBLE
                        Glide.with(this).load(cardModel.bgPath).into(iv_card_bg)
                    }
                }
            }
        val cardBgList = arrayListOf(
            R.mipmap.ic_card_bg1,
            R.mipmap.ic_card_bg2,
            R.mipmap.ic_card_bg3,
            R.mipmap.ic_card_bg4,
            R.mipmap.ic_card_bg5
        )
        cardBgAdapter = CardBgAdapter(cardBgList)
        // Choosing a preset empties `bgPath` and hides the album preview, so `checkNext` skips its
        // file-existence check.
        cardBgAdapter.setOnItemClickListener { _, _, position ->
            cardBgAdapter.updateCheck(position)
            cardModel.bgResources = cardBgAdapter.getItem(position)
            cardModel.bgPath = ""
            fl_card_bg.visibility = View.GONE
        }
        recycler_card_bg.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_card_bg.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_card_bg.adapter = cardBgAdapter

        tv_card_album_bg.setOnClickListener { pickerMedia?.launch(PickerMediaParameter().picture()) }
        // Tints the previewed album image with a translucent black overlay.
        iv_card_bg.setColorFilter(Color.parseColor("#66000000"))

        // The first preset is the default, so the background check passes even if the user never
        // taps a background.
        cardModel.bgResources = cardBgList.first()
        // Registered up front: launchers cannot be registered once the activity is started
        val nextLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only an OK result is forwarded and closes this screen; a cancel leaves the user here
            // to keep editing.
            if (it.resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, it.data)
                finish()
            }
        }
        ib_card_next.setOnClickListener {
            if (checkNext()) {
                val intent = Intent(this, MakeCardNextActivity::class.java)
                // `checkNext` has just copied the edit texts into `cardModel`, so the extra
                // carries the current input.
                intent.putExtra("model", cardModel)
                nextLauncher.launch(intent)
            }
        }
        getCardModel()
    }

    private fun getCardModel() {
        // Only the text fields are pre-filled; the background stays at the default preset.
        val model: CardModel? = intent.getParcelableExtra("cardModel")
        model?.run {
            et_card_name.setText(name)
            et_card_mobile.setText(mobile)
            et_card_email.setText(email)
            et_card_company.setText(company)
            et_card_company_mobile.setText(companyMobile)
            et_card_position.setText(position)
            et_card_company_website.setText(companyWebsite)
        }
    }

    /**
     * Checks run in order: background, file existence, then name, mobile and email, and it stops
     * at the first failure. For example, if name and mobile are filled but email is blank, the
     * first two are stored in `cardModel` and the method returns false.
     */
    internal fun checkNext(): Boolean {

        if (cardModel.bgResources == 0 && TextUtils.isEmpty(cardModel.bgPath)) {
            Toast.makeText(this, "请选择背景！", Toast.LENGTH_LONG).show()
            return false
        }
        // An album path can go stale if the file is removed after picking.
        if (!TextUtils.isEmpty(cardModel.bgPath) && !File(cardModel.bgPath).exists()) {
            Toast.makeText(this, "背景图片不存在！", Toast.LENGTH_LONG).show()
            return false
        }
        cardModel.name = et_card_name.text.toString()
        if (TextUtils.isEmpty(cardModel.name)) {
            Toast.makeText(this, "个人姓名不能为空！", Toast.LENGTH_LONG).show()
            return false
        }
        cardModel.mobile = et_card_mobile.text.toString()
        if (TextUtils.isEmpty(cardModel.mobile)) {
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_LONG).show()
            return false
        }
        cardModel.email = et_card_email.text.toString()
        if (TextUtils.isEmpty(cardModel.email)) {
            Toast.makeText(this, "邮箱地址不能为空！", Toast.LENGTH_LONG).show()
            return false
        }
        // These fields are optional and are stored even when empty.
        cardModel.company = et_card_company.text.toString()
        cardModel.companyMobile = et_card_company_mobile.text.toString()
        cardModel.position = et_card_position.text.toString()
        cardModel.companyWebsite = et_card_company_website.text.toString()
        return true
    }


}

/*
 * Drives the card-making screens under Robolectric with native graphics, so the saved PNGs hold
 * real pixels that the assertions can read. The first test walks the whole path. The home screen
 * starts card making, and the form and background choice travel in a CardModel extra to the second
 * screen. That screen gathers a QR code and a logo through result-returning activities, and its
 * result flows back to the first screen. Helpers start fully set-up activities, click and then run
 * the main looper so posted work finishes, and fake a picker result. The other tests cover form
 * validation and the QR code screen on its own.
 */
package com.torbebex.zi.pian

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbebex.zi.pian.activity.CreateQrCodeActivity
import com.torbebex.zi.pian.activity.LauncherActivity
import com.torbebex.zi.pian.activity.MakeCardActivity
import com.torbebex.zi.pian.activity.MakeCardNextActivity
import com.torbebex.zi.pian.entity.CardDb
import com.torbebex.zi.pian.entity.CardModel
import com.torbebex.zi.pian.entity.MediaModel
import com.torbebex.zi.pian.util.ImageUtils
import com.king.zxing.util.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MakeCardTest {
    /**
     * The four form fields in the order the tests fill and check them: name, mobile, email,
     * company. Zipping this list against a shorter one stops early.
     */
    private val form = listOf(R.id.et_card_name, R.id.et_card_mobile, R.id.et_card_email, R.id.et_card_company)

    /**
     * Builds the activity of type T with the given intent and runs it through setup, so it is
     * created, started and resumed before the caller touches its views.
     */
    private inline fun <reified T : Activity> start(i: Intent = Intent()) = Robolectric.buildActivity(T::class.java, i).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    /**
     * Idling the main looper after the click runs whatever the click posted, such as toasts or
     * started activities, before the caller asserts.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { ShadowLooper.idleMainLooper() }

    /**
     * Sends a down event at (x, y) and a single move to (x + dx, y + dy), with no up event. A drag
     * from (160, 95) by (120, 55) therefore ends at (280, 150).
     */
    private fun drag(v: View, x: Float, y: Float, dx: Float, dy: Float) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0))
    }

    /** Opens the picker from [id] and hands back a red picture file, as the picker returns it. */
    private fun pick(a: Activity, id: Int) = File(App.getContext().imgPath, "logo.png").also { file ->
        a.click(id)
        // A 40 by 30 solid red bitmap, written as PNG to logo.png in the app's image folder, so
        // later pixel checks can look for pure red.
        val red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { red.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries a list with a single MediaModel for that file under the key
        // PickerMediaOptions.
        val picks = Intent().putExtra("PickerMediaOptions", arrayListOf(MediaModel(file.path, file.name, 0, "")))
        // Answers the request the click just started, with result code 1000 and the pick list. The
        // file is returned so callers can delete it afterwards.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, 1000, picks)
    }

    @Test
    fun makesACardFromTheHomeScreenToASavedPng() {
        val launcher = start<LauncherActivity>()
        clickText(launcher.findViewById(R.id.tv_home_make), "制作名片")
        val make = start<MakeCardActivity>(shadowOf(launcher).nextStartedActivity)
        val strip = make.findViewById<RecyclerView>(R.id.recycler_card_bg)
        // Lists which of the first three strip items show their selection mark.
        val marked = { (0..2).filter { strip.getChildAt(it).findViewById<View>(R.id.iv_item1).isShown } }
        // Five backgrounds are offered and only the first is marked at the start, so the expected
        // list is the count 5 followed by index 0.
        assertEquals(listOf(5, 0), listOf(strip.adapter!!.itemCount) + marked())
        strip.getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(1), marked())
        // Fills name, mobile, email and company in form order.
        form.zip(listOf("张三", "13800000000", "zs@card.cn", "名片公司")) { id, s -> make.text(id).text = s }
        make.click(R.id.ib_card_next)
        val toNext = shadowOf(make).nextStartedActivityForResult.intent
        // Selecting the second strip item is what makes the model sent to the next screen carry
        // ic_card_bg2.
        assertEquals(R.mipmap.ic_card_bg2, toNext.getParcelableExtra<CardModel>("model")!!.bgResources)

        val next = start<MakeCardNextActivity>(toNext)
        val shown = listOf(R.id.tv_card_company, R.id.tv_card_position, R.id.tv_card_company_mobile, R.id.tv_card_company_website)
        // Of these four rows, only the company was filled in the form, so only its row is shown.
        assertEquals(listOf(true, false, false, false), shown.map { next.findViewById<View>(it).isShown })
        next.click(R.id.ll_card_add_qr_code)
        val toQr = shadowOf(next).nextStartedActivityForResult.intent
        val qr = start<CreateQrCodeActivity>(toQr)
        qr.text(R.id.et_qr_code).text = "zs@card.cn"
        clickText(qr.findViewById(R.id.topBar), "完成")
        // Hands the QR screen's own result code and intent back to the card screen, as the
        // platform would on return.
        shadowOf(next).receiveResult(toQr, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        pick(next, R.id.ll_card_add_logo)
        val stickers = next.findViewById<View>(R.id.sticker_view)
        // Moves the logo sticker from (160, 95) to (280, 150), the point where the saved PNG is
        // checked later.
        drag(stickers, 160f, 95f, 120f, 55f)
        next.click(R.id.ib_card_make)
        // Card making finishes asynchronously. This loop polls up to 100 times with 50 ms sleeps,
        // about five seconds, running the main looper each time until the activity is finishing.
        repeat(100) { if (!next.isFinishing) Thread.sleep(50).also { ShadowLooper.idleMainLooper() } }

        assertEquals(RESULT_OK, shadowOf(next).resultCode)
        val result = shadowOf(next).resultIntent
        val path = (result.getSerializableExtra("card") as CardDb).cardPath
        val png = BitmapFactory.decodeFile(path)
        val card = next.findViewById<View>(R.id.fl_card)
        // The saved PNG has exactly the size of the card view it was drawn from.
        assertEquals(listOf(card.width, card.height), listOf(png.width, png.height))
        // Pixel (280, 150) must be the logo's red, while (259, 150) must match the background at
        // (250, 150). The logo's left edge therefore lies to the right of x = 259.
        assertEquals(listOf(Color.RED, png.getPixel(250, 150)), listOf(png.getPixel(280, 150), png.getPixel(259, 150)))
        // Scans y = 95 from x 113 to 207. A drawn QR code shows both black and white pixels along
        // that row.
        val qrRow = (113..207).map { png.getPixel(it, 95) }
        assertTrue(Color.BLACK in qrRow && Color.WHITE in qrRow)
        // Drags back by (-100, -50) after saving. The check below expects the sticker pixel at
        // (280, 150) to stay red.
        drag(stickers, 280f, 150f, -100f, -50f)
        assertEquals(Color.RED, ImageUtils.getViewBitmap(stickers).getPixel(280, 150))
        // The card was also stored as a LitePal row with the same path.
        assertTrue(LitePal.findAll(CardDb::class.java).any { it.cardPath == path })

        // Delivering the second screen's result to the first makes it finish and pass the same
        // intent on as its own result.
        shadowOf(make).receiveResult(toNext, RESULT_OK, result)
        assertTrue(make.isFinishing)
        assertEquals(result, shadowOf(make).resultIntent)
    }

    @Test
    fun nextStopsOnEachEmptyFieldAndAGonePicture() {
        // A card model passed in under cardModel prefills the form, as the next assertion checks.
        val model = CardModel().apply { name = "李四"; mobile = "139"; email = "ls@c.cn"; company = "公司" }
        val make = start<MakeCardActivity>(Intent().putExtra("cardModel", model))
        assertEquals(listOf(model.name, model.mobile, model.email, model.company), form.map { make.text(it).text.toString() })
        // Zipping four fields with three messages stops after three pairs, so the company field is
        // never blanked. Each pass blanks one field, expects its toast, then restores the text.
        form.zip(listOf("个人姓名不能为空！", "手机号码不能为空！", "邮箱地址不能为空！")) { id, toast ->
            val filled = make.text(id).text.toString()
            make.text(id).text = ""
            make.click(R.id.ib_card_next)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            make.text(id).text = filled
        }
        // None of the blanked attempts started the next screen.
        assertNull(shadowOf(make).nextStartedActivityForResult)
        // Picks an album picture and deletes its file at once, so the background frame shows a
        // picture that no longer exists.
        pick(make, R.id.tv_card_album_bg).delete()
        assertTrue(make.findViewById<View>(R.id.fl_card_bg).isShown)
        make.click(R.id.ib_card_next)
        assertEquals("背景图片不存在！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(make).nextStartedActivityForResult)
    }

    @Test
    fun qrCodeCountsItsTextAndNeedsSome() {
        val qr = start<CreateQrCodeActivity>()
        // With empty text, pressing the top bar's finish action only shows a toast and sets no
        // result.
        clickText(qr.findViewById(R.id.topBar), "完成")
        assertEquals("请输入文本信息！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(qr).resultIntent)
        qr.text(R.id.et_qr_code).text = "名片"
        // Two typed characters give a count of 2 against a limit of 150.
        assertEquals("2/150", qr.text(R.id.tv_qr_code_length).text.toString())
        qr.click(R.id.ib_create_qr_code)
        // Pressing create shows a generated code in the image view.
        assertNotNull(qr.findViewById<ImageView>(R.id.iv_qr_code).drawable)
        qr.text(R.id.et_qr_code).text = "名片二"
        clickText(qr.findViewById(R.id.topBar), "完成")
        // The returned bitmap must equal a 200-pixel code made from the final text, not from the
        // text previewed earlier.
        assertTrue(CodeUtils.createQRCode("名片二", 200).sameAs(shadowOf(qr).resultIntent.getParcelableExtra<Bitmap>("qrCodeBitmap")))
    }
}

/*
 * Robolectric tests that bind each list adapter in a real RecyclerView and check the rows' texts,
 * images and marks. show builds an activity, puts a linear RecyclerView in it and idles the main
 * looper. This ensures the rows exist before row, text, image and res read them. res returns the
 * resource id that a row's drawable was created from.
 */
package com.torbebex.zi.pian

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbebex.zi.pian.adapter.*
import com.torbebex.zi.pian.entity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    private lateinit var list: RecyclerView

    private fun show(adapter: RecyclerView.Adapter<*>) {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // With no item animator, notify calls rebind the rows directly, so checks made after idle
        // see the new state.
        list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); itemAnimator = null; this.adapter = adapter }
        activity.setContentView(list)
        idle()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the !!
     * fails at once.
     */
    private fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
    private fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
    private fun image(i: Int, id: Int) = row(i).findViewById<ImageView>(id)
    private fun res(i: Int, id: Int) = shadowOf(image(i, id).drawable).createdFromResId

    @Test
    fun homeAdapterFillsDizhiFromDifang() {
        show(HomeAdapter(listOf(DataModel().apply { name = "n"; zhiye = "z"; dianhua = "h"; youjian = "y"; difang = "d" })))
        // Expects the dizhi view to show difang; the five ids pair with the five fields in order.
        assertEquals(listOf("n", "z", "h", "y", "d"), listOf(R.id.name, R.id.zhiye, R.id.dianhua, R.id.youjian, R.id.dizhi).map { text(0, it) })
    }

    @Test
    fun settingAdapterShowsTheImage() {
        show(SettingAdapter(listOf(R.mipmap.ic_card_bg1, R.mipmap.ic_card_bg2)))
        assertEquals(R.mipmap.ic_card_bg2, res(1, R.id.iv_item))
    }

    @Test
    fun tupianAdapterKeepsOnePick() {
        val adapter = TupianAdapter().apply { setList(listOf(MediaModel("/a", "a", 0, ""), MediaModel("/b", "b", 0, ""))) }
        show(adapter)
        assertEquals("b", text(1, R.id.name))
        assertEquals(R.mipmap.quesheng, res(0, R.id.img))
        // Taps row 1 and then row 0. After each tap the tapped row shows shipingbg2 and the other
        // row shows shipingbg1.
        for (pick in listOf(1, 0)) {
            row(pick).performClick()
            idle()
            assertEquals(R.mipmap.shipingbg2 to R.mipmap.shipingbg1, res(pick, R.id.gouxuan) to res(1 - pick, R.id.gouxuan))
        }
        // Only the last pick remains: checkList holds item 0, and imgs holds its path /a.
        assertEquals(listOf(adapter.getItem(0)), adapter.checkList)
        assertEquals(listOf("/a"), adapter.imgs)
    }

    @Test
    fun cardAdapterLoadsTheCard() {
        show(CardAdapter(listOf(CardDb().apply { cardPath = File("src/main/res/mipmap-xhdpi/ic_card_bg1.png").absolutePath })))
        // Glide loads off the main thread. The loop waits up to 500 rounds of 10 ms, idling the
        // looper each round, until the drawable appears.
        repeat(500) { if (image(0, R.id.iv_item).drawable == null) { Thread.sleep(10); idle() } }
        assertNotNull(image(0, R.id.iv_item).drawable)
    }

    @Test
    fun cardBgAdapterMovesTheMark() {
        val adapter = CardBgAdapter(listOf(R.mipmap.ic_card_bg1, R.mipmap.ic_card_bg2, R.mipmap.ic_card_bg3))
        show(adapter)
        val repainted = ArrayList<Int>()
        // Records the start of each changed range, which shows which rows the adapter repainted.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int) { repainted += start }
        })
        // The chosen row's image must carry this filter, and the other rows must not.
        val tint = PorterDuffColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP)
        fun assertMarked(vararg rows: Int) {
            assertEquals((0..2).map { it in rows }, (0..2).map { image(it, R.id.iv_item1).visibility == View.VISIBLE })
            assertEquals((0..2).map { it in rows }, (0..2).map { image(it, R.id.iv_item).colorFilter == tint })
        }
        assertMarked(0)
        // Choosing row 2 twice checks that a repeated pick repaints nothing more: the changed rows
        // stay 0 and 2.
        for (position in listOf(2, 2)) {
            adapter.updateCheck(position)
            idle()
            assertMarked(2)
            assertEquals(listOf(0, 2), repainted)
        }
        // Passing -1 chooses no row, so no mark shows anywhere.
        adapter.updateCheck(-1)
        idle()
        assertMarked()
    }

    @Test
    fun pickerMediaAdapterBindsRows() {
        val picked = MediaModel("/p", "p", 0, "")
        // Row 1 is in the picked list, so its box starts checked. Row 0 is an audio item with a
        // duration, so it gets the audio icon and shows 00:42.
        show(PickerMediaAdapter(listOf(MediaModel("/a", "a", 1, "00:42"), picked), 9, arrayListOf(picked)))
        assertEquals(R.drawable.icon_audio, res(0, R.id.qiv2_item))
        assertEquals("00:42", text(0, R.id.tv_item))
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.tv_item).visibility)
        assertEquals(listOf(false, true), (0..1).map { row(it).findViewById<CheckBox>(R.id.cb_item).isChecked })
    }
}

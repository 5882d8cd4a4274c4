/*
 * Exercises the media picker against a fake MediaStore provider whose row count comes from a
 * shared top-level variable. grid() waits for the picker to load that many rows and lays the list
 * out so view holders exist. tap() clicks positions and runs the main looper, and picks() reads
 * the adapter's checked paths. The tests cover choosing a card background from the album, the
 * storage permission flow, and the minimum and maximum selection limits.
 */
package com.torbebex.zi.pian

import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.Permission
import com.torbebex.zi.pian.activity.MakeCardActivity
import com.torbebex.zi.pian.activity.PickerMediaActivity
import com.torbebex.zi.pian.adapter.PickerMediaAdapter
import com.torbebex.zi.pian.entity.PickerMediaParameter
import com.torbebex.zi.pian.view.PickerMediaContract
import kotlinx.android.synthetic.main.activity_make_card.*
import kotlinx.android.synthetic.main.activity_picker_media.*
import kotlinx.android.synthetic.main.item_card_bg.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Row count the provider returns. Tests may raise it before starting a picker, and it is reset
 * before each test because it outlives the test instance.
 */
private var rows = 2

@RunWith(RobolectricTestRunner::class)
class PickerMediaTest {

    /** The device's MediaStore: [rows] pictures. */
    class Media : ContentProvider() {
        /**
         * Builds a cursor with whatever columns the caller asked for and fills each row with a
         * path /sdcard/i.jpg and a name i.jpg. With 2 rows, the picker sees /sdcard/0.jpg and
         * /sdcard/1.jpg.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { for (i in 0 until rows) addRow(arrayOf("/sdcard/$i.jpg", "$i.jpg")) }
        /**
         * Only query answers with data; the other operations return null or zero.
         */
        override fun onCreate() = true
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun supplyPictures() {
        rows = 2
        // Registers the provider under the media authority, where MediaStore queries go.
        Robolectric.setupContentProvider(Media::class.java, "media")
    }

    /**
     * Starts the picker with the intent its own contract builds for the given parameter.
     */
    private fun picker(p: PickerMediaParameter) = Robolectric.buildActivity(PickerMediaActivity::class.java, PickerMediaContract().createIntent(app, p)).setup().get()

    /** Waits for [rows] rows and lays them out. */
    private fun grid(a: PickerMediaActivity): RecyclerView {
        val rv = a.recycler_picker_media
        var t = 0
        // Loading is asynchronous. The loop polls up to 500 times at 10 ms, about five seconds,
        // running the main looper, and then requires the exact row count.
        while (rv.adapter!!.itemCount < rows && t++ < 500) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(rows, rv.adapter!!.itemCount)
        // Lays the list out at 1080 by 1920 so view holders exist for
        // findViewHolderForAdapterPosition.
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    private fun tap(rv: RecyclerView, vararg at: Int) = at.forEach {
        rv.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun picks(a: PickerMediaActivity) = (a.recycler_picker_media.adapter as PickerMediaAdapter).getCheckModels().map { it.path }

    private fun confirm(a: PickerMediaActivity) = clickText(a.window.decorView, "确定")

    private fun shows(root: View, text: String) {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // single() also fails if the text appears in no view or in more than one.
        assertEquals(text, (found.single() as TextView).text)
    }

    /**
     * Requires the latest dialog to be showing and returns its view tree for text checks.
     */
    private fun tip() = ShadowDialog.getLatestDialog().apply { assertTrue(isShowing) }.window!!.decorView

    @Test
    fun albumPictureBecomesTheCardBackground() {
        val make = Robolectric.buildActivity(MakeCardActivity::class.java).setup().get()
        // First backs out without a pick, then picks. Both results go to the same card screen.
        for (pick in listOf(false, true)) {
            make.tv_card_album_bg.performClick()
            val launch = shadowOf(make).nextStartedActivityForResult.intent
            val a = Robolectric.buildActivity(PickerMediaActivity::class.java, launch).setup().get()
            if (pick) {
                tap(grid(a), 1)
                confirm(a)
            } else a.onBackPressed()
            assertTrue(a.isFinishing)
            shadowOf(make).receiveResult(launch, shadowOf(a).resultCode, shadowOf(a).resultIntent)
            // Backing out leaves the background frame gone and the default resource ic_card_bg1.
            // Picking row 1 shows the frame, takes /sdcard/1.jpg and sets the resource to 0.
            assertEquals(if (pick) View.VISIBLE else View.GONE, make.fl_card_bg.visibility)
            assertEquals(if (pick) "/sdcard/1.jpg" else "", make.cardModel.bgPath)
            assertEquals(if (pick) 0 else R.mipmap.ic_card_bg1, make.cardModel.bgResources)
        }
        make.recycler_card_bg.layout(0, 0, 1080, 200)
        // After an album picture is chosen, none of the five built-in backgrounds keeps its mark.
        for (i in 0..4) assertEquals(View.INVISIBLE, make.recycler_card_bg.findViewHolderForAdapterPosition(i)!!.itemView.iv_item1.visibility)
    }

    @Test
    fun noStorageAccessThenGrantedOnReturnLoads() {
        // Sets the storage app-op to its default mode and denies the permission, so the picker
        // starts without storage access.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode("android:manage_external_storage", app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        shadowOf(app).denyPermissions(Permission.MANAGE_EXTERNAL_STORAGE)
        val a = picker(PickerMediaParameter())
        shows(a.empty_picker_media, "未授予访问存储权限，无法访问本地图片！")
        clickText(a.empty_picker_media, "去授权")
        val settings = shadowOf(a).nextStartedActivityForResult.intent
        // Nothing loads while access is missing.
        assertEquals(0, a.recycler_picker_media.adapter!!.itemCount)
        shadowOf(app).grantPermissions(Permission.MANAGE_EXTERNAL_STORAGE)
        // Returning from settings after the grant, with result code 0, is enough to reload the
        // pictures.
        shadowOf(a).receiveResult(settings, 0, null)
        assertEquals(View.VISIBLE, grid(a).visibility)
    }

    @Test
    fun picksKeepToMaxAndMin() {
        val one = picker(PickerMediaParameter())
        // With the default parameter, tapping 0 then 1 leaves only 1 checked, so a new tap
        // replaces the old choice.
        tap(grid(one), 0, 1)
        assertEquals(listOf("/sdcard/1.jpg"), picks(one))

        // A third row must exist before the second picker starts, since grid() waits for exactly
        // rows items.
        rows = 3
        val two = picker(PickerMediaParameter(1, 2, 2))
        val rv = grid(two)
        // Confirming with nothing, and then with one of the two required pictures, each shows its
        // tip instead of finishing.
        confirm(two)
        shows(tip(), "请选择图片")
        tap(rv, 0)
        confirm(two)
        shows(tip(), "最少2张图片")
        // Tapping 1 fills the second slot. Tapping 2 goes past the limit of two, so it shows a tip
        // and the picks stay at 0 and 1.
        tap(rv, 1, 2)
        shows(tip(), "最多2张图片")
        assertEquals(listOf("/sdcard/0.jpg", "/sdcard/1.jpg"), picks(two))
        assertFalse(two.isFinishing)
    }
}

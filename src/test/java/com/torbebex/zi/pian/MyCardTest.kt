/*
 * Checks the My cards list and the card detail screen against LitePal rows and real PNG files in
 * the app's image folder. card() writes a tiny PNG and saves its CardDb row, so each test controls
 * what the list loads. open() taps a list row and returns the intent it started, which a test
 * either inspects or uses to build the detail screen. Results from card making and from detail
 * deletions are fed back to the list by hand, and the list must add or drop items to match.
 */
package com.torbebex.zi.pian

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbebex.zi.pian.activity.CardActivity
import com.torbebex.zi.pian.activity.MakeCardActivity
import com.torbebex.zi.pian.activity.MyCardActivity
import com.torbebex.zi.pian.adapter.CardAdapter
import com.torbebex.zi.pian.entity.CardDb
import com.torbebex.zi.pian.util.ImageUtils
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyCardTest {

    /**
     * Saves a 4 by 2 empty bitmap as a PNG and stores a CardDb row pointing at it. Each call adds
     * one row.
     */
    private fun card() = CardDb().apply {
        cardPath = ImageUtils.saveBitmapPNG(App.getContext(), Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888))
        save()
    }

    private fun myCards() = Robolectric.buildActivity(MyCardActivity::class.java).setup().get()

    private fun details(intent: Intent) = Robolectric.buildActivity(CardActivity::class.java, intent).setup().get()

    private fun rows(my: Activity) = my.findViewById<RecyclerView>(R.id.recycler_card)

    private fun paths(my: Activity) = (rows(my).adapter as CardAdapter).data.map { it.cardPath }

    /** Taps row [i] of My cards and returns the intent it started. */
    private fun open(my: Activity, i: Int): Intent {
        // Advances the main looper clock by 100 ms and runs what is due, so pending list work
        // completes before a row is tapped.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        rows(my).getChildAt(i).performClick()
        return shadowOf(my).nextStartedActivity
    }

    @Test
    fun listsSavedCardsDropsGoneOnesAndAddsAMadeOne() {
        val saved = listOf(card(), card()).map { it.cardPath }
        // A row whose file was never written. The list must skip it and remove it from the
        // database, as the next two assertions show.
        CardDb().apply { cardPath = File(App.getContext().imgPath, "gone.png").path }.save()
        val my = myCards()
        assertEquals(saved, paths(my))
        assertEquals(saved, LitePal.findAll(CardDb::class.java).map { it.cardPath })
        // Cards are shown two per row.
        assertEquals(2, (rows(my).layoutManager as GridLayoutManager).spanCount)
        my.findViewById<View>(R.id.top_bar_right_image).performClick()
        val make = shadowOf(my).nextStartedActivity
        assertEquals(MakeCardActivity::class.java.name, make.component!!.className)
        val made = card()
        // Returns a made card under the key card, and it is appended after the two saved ones.
        shadowOf(my).receiveResult(make, Activity.RESULT_OK, Intent().putExtra("card", made))
        assertEquals(saved + made.cardPath, paths(my))
        // With cards present, the empty-state image stays gone.
        assertEquals(View.GONE, my.findViewById<View>(R.id.iv_card_empty).visibility)
        // Index 2 is the appended card, and tapping it passes that card on under card.
        val tap = open(my, 2)
        assertEquals(CardActivity::class.java.name, tap.component!!.className)
        assertEquals(made.cardPath, (tap.getSerializableExtra("card") as CardDb).cardPath)
    }

    @Test
    fun detailsShareTheFileAndDeleteLeavesTheList() {
        val saved = listOf(card(), card()).map { it.cardPath }
        val my = myCards()
        // Deletes the last card first, so after each deletion the list must equal the first i
        // saved paths.
        for (i in 1 downTo 0) {
            val tap = open(my, i)
            val details = details(tap)
            if (i == 1) {
                // Sharing wraps an ACTION_SEND for the image in a chooser, grants the receiver
                // read access and passes a content URI from the app's FileProvider.
                details.findViewById<View>(R.id.ib_card_share).performClick()
                val chooser = shadowOf(details).nextStartedActivity
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_SEND, send.action)
                assertTrue(send.type!!.startsWith("image/"))
                assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
                val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
                assertEquals("com.torbebex.zi.pian.fileprovider", uri.authority)
                // Querying that URI with no projection returns a row whose first column holds the
                // file's name, so the URI resolves to the shared PNG.
                details.contentResolver.query(uri, null, null, null, null)!!.use {
                    assertTrue(it.moveToFirst())
                    assertEquals(File(saved[1]).name, it.getString(0))
                }
            }
            details.findViewById<View>(R.id.ib_card_delete).performClick()
            // Confirming the dialog deletes the file and finishes the detail screen with
            // RESULT_OK. That result, with no data, makes the list drop the card.
            clickDialogText("确定")
            assertFalse(File(saved[i]).exists())
            assertTrue(details.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
            shadowOf(my).receiveResult(tap, Activity.RESULT_OK, null)
            assertEquals(saved.take(i), paths(my))
        }
        // Once both cards are gone, the empty-state image shows.
        assertEquals(View.VISIBLE, my.findViewById<View>(R.id.iv_card_empty).visibility)
    }

    @Test
    fun cancelKeepsTheCardAndBadCardsClose() {
        val kept = card()
        val details = details(Intent().putExtra("card", kept))
        details.findViewById<View>(R.id.ib_card_delete).performClick()
        // Cancelling the dialog keeps both the file and the screen open.
        clickDialogText("取消")
        assertTrue(File(kept.cardPath).exists())
        assertFalse(details.isFinishing)

        // Without a card extra, the detail screen shows a toast and finishes at once. With a card
        // whose file was deleted, it shows a different toast and also finishes.
        val noCard = details(Intent())
        assertEquals("名片有误！", ShadowToast.getTextOfLatestToast())
        assertTrue(noCard.isFinishing)
        File(kept.cardPath).delete()
        val gone = details(Intent().putExtra("card", kept))
        assertEquals("名片已被删除！", ShadowToast.getTextOfLatestToast())
        assertTrue(gone.isFinishing)
    }
}

/*
 * Checks the first screens: the start screen's agreement dialog and the launcher. Agreeing leads
 * to the launcher and is not asked again, while refusing closes the app. The launcher's buttons
 * each start a screen, and it holds the photograph fragment.
 */
package com.torbebex.zi.pian

import com.torbebex.zi.pian.activity.LauncherActivity
import com.torbebex.zi.pian.activity.MakeCardActivity
import com.torbebex.zi.pian.activity.MyCardActivity
import com.torbebex.zi.pian.activity.StartActivity
import com.torbebex.zi.pian.fragment.PhotographFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Test
    fun agreeingOpensTheLauncherAndIsRemembered() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // A first run shows the agreement dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        clickDialogText("同意")
        assertEquals(LauncherActivity::class.java.name, startedClass(start))
        assertTrue(start.isFinishing)

        // Clearing recorded dialogs lets the null check below prove that the second start shows
        // none, because the agreement was kept.
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        val landed = startedClass(again)
        assertEquals(LauncherActivity::class.java.name, landed)
        println("StartActivity landed on $landed")
    }

    @Test
    fun launcherOpensCardMakingAndMyCardsAndShowsPhotographing() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Each home button starts its own screen.
        clickText(launcher.findViewById(R.id.tv_home_make), "制作名片")
        assertEquals(MakeCardActivity::class.java.name, startedClass(launcher))
        clickText(launcher.findViewById(R.id.tv_home_my_card), "我的名片")
        assertEquals(MyCardActivity::class.java.name, startedClass(launcher))
        // The launcher holds one fragment, the photograph one, which is visible and marked visible
        // to the user.
        val photograph = launcher.supportFragmentManager.fragments.single() as PhotographFragment
        assertTrue(photograph.isVisible && photograph.userVisibleHint)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        clickDialogText("不同意")
        assertTrue(start.isFinishing)
        // Refusing starts nothing.
        assertNull(startedClass(start))
    }
}

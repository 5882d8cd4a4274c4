/*
 * Robolectric tests for the base activity, the base fragment activity and the base fragment.
 * Screen and Host record each setup step, and the _ViewBinding classes record binding. Together
 * they let the tests check the order: layout set, then views bound, then init run. assertDialogs
 * shows and hides a loading dialog, then times how long a tip stays open.
 */
package com.torbebex.zi.pian

import android.view.View
import butterknife.Unbinder
import com.torbebex.zi.pian.base.BaseActivity
import com.torbebex.zi.pian.base.BaseActivity.TIP_DURATION
import com.torbebex.zi.pian.base.BaseFragment
import com.torbebex.zi.pian.base.BaseFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BaseClassesTest {

    class Screen : BaseActivity() {
        val steps = ArrayList<String>()
        override fun getContentViewId() = R.layout.activity_start
        override fun setContentView(id: Int) { super.setContentView(id); steps += "layout" }
        override fun init() { steps += "init"; registerEventBus() }
        @Subscribe fun onEvent(event: String) {}
    }

    /** ButterKnife.bind finds it by its name. */
    class Screen_ViewBinding(target: Screen, view: View) : Unbinder {
        /**
         * Runs when ButterKnife.bind constructs the binding, so bind is recorded between layout
         * and init.
         */
        init { target.steps += "bind" }
        override fun unbind() {}
    }

    class Host : BaseFragmentActivity() {
        val steps = ArrayList<String>()
        override fun getContentViewId() = R.layout.activity_start
        override fun setContentView(id: Int) { super.setContentView(id); steps += "layout" }
        override fun init() { steps += "init" }
    }

    class Host_ViewBinding(target: Host, view: View) : Unbinder {
        init { target.steps += "bind" }
        override fun unbind() {}
    }

    class Part : BaseFragment() {
        var inits = 0
        var widgets = 0
        override fun getLayoutId() = R.layout.activity_start
        override fun init() { inits++ }
        override fun initKotlinWidget() { widgets++ }
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due.
     */
    private fun idle(ms: Int) = ShadowLooper.idleMainLooper(ms.toLong(), TimeUnit.MILLISECONDS)

    private fun assertDialogs(showLoading: () -> Unit, hideLoading: () -> Unit, showTip: () -> Unit) {
        showLoading()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        hideLoading()
        assertFalse(loading.isShowing)
        showTip()
        val tip = ShadowDialog.getLatestDialog()
        // One millisecond before TIP_DURATION the tip must still show; one more millisecond closes
        // it.
        idle(TIP_DURATION - 1)
        assertTrue(tip.isShowing)
        idle(1)
        assertFalse(tip.isShowing)
    }

    @Test
    fun baseActivity() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        assertEquals(listOf("layout", "bind", "init"), screen.steps)
        assertDialogs({ screen.showLoading("载入") }, screen::hideLoading, { screen.showNormalTip(screen.window.decorView, "提示") })
        assertTrue(EventBus.getDefault().isRegistered(screen))
        // Destroying the activity is expected to unregister it from EventBus.
        controller.destroy()
        assertFalse(EventBus.getDefault().isRegistered(screen))
    }

    @Test
    fun baseFragmentActivity() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        assertEquals(listOf("layout", "bind", "init"), host.steps)
        assertDialogs({ host.showLoading("载入") }, host::hideLoading, { host.showErrorTip(host.window.decorView, "失败") })
    }

    @Test
    fun baseFragmentRunsInitKotlinWidgetOnce() {
        val fragments = Robolectric.buildActivity(Host::class.java).setup().get().supportFragmentManager
        val part = Part()
        // Adding, detaching and reattaching creates the fragment's view twice. init is expected to
        // run each time, and initKotlinWidget only the first time.
        fragments.beginTransaction().add(android.R.id.content, part).commitNow()
        fragments.beginTransaction().detach(part).commitNow()
        fragments.beginTransaction().attach(part).commitNow()
        assertEquals(2 to 1, part.inits to part.widgets)
        assertDialogs({ part.showLoading("载入") }, part::hideLoading, { part.showSuccessTip(part.requireView(), "成功") })
    }
}

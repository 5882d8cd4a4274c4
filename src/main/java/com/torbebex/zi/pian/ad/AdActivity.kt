package com.torbebex.zi.pian.ad

import android.widget.FrameLayout
import com.torbebex.zi.pian.base.BaseActivity

/**
 * Stand-in for the ad network, which is not here: no ad shows, a video ad ends at once in
 * adCloseCallBack() and the banners stay empty.
 */
abstract class AdActivity : BaseActivity() {

    fun showVideoAd() {
        adCloseCallBack()
    }

    open fun adCloseCallBack() {
    }

    @Suppress("UNUSED_PARAMETER")
    fun showSecondPageAd_TwoBanner(bannerView: FrameLayout, bannerView2: FrameLayout) {
    }
}

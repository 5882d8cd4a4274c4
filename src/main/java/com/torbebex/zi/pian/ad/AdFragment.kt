package com.torbebex.zi.pian.ad

import com.torbebex.zi.pian.base.BaseFragment

/** Base of the fragments that would show ads; the ad network is not here. */
abstract class AdFragment : BaseFragment()

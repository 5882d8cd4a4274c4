package com.torbebex.zi.pian.activity

import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.base.BaseActivity
import com.torbebex.zi.pian.fragment.PhotographFragment
import kotlinx.android.synthetic.main.activity_launcher.*
import org.jetbrains.anko.startActivity

class LauncherActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_launcher

    override fun init() {
        tv_home_make.setOnClickListener { startActivity<MakeCardActivity>() }
        tv_home_my_card.setOnClickListener { startActivity<MyCardActivity>() }
        // After a recreation the fragment manager has already restored it
        val photograph = supportFragmentManager.findFragmentById(R.id.fl_home_photograph) as? PhotographFragment
            ?: PhotographFragment().also { supportFragmentManager.beginTransaction().add(R.id.fl_home_photograph, it).commit() }
        // Shown as a pager would show it, once its view exists
        fl_home_photograph.post { photograph.userVisibleHint = true }
    }
}

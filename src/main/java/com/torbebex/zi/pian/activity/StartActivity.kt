/*
 * Gates app start behind the privacy dialog: accepting it, or the dialog not being shown, opens
 * LauncherActivity and closes this screen, while declining only closes it.
 */
package com.torbebex.zi.pian.activity

import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.base.BaseActivity
import com.torbebex.zi.pian.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun init() {
        // When the privacy dialog is not shown, go straight to the launcher
        if(!PrivacyDialog.showPrivacy(this,object : PrivacyDialog.OnClickBottomListener{
            override fun onPositiveClick() {
                startActivity<LauncherActivity>()
                // Finishing after the launch removes this screen from the back stack, so Back
                // never returns to it.
                finish()
            }

            override fun onNegativeClick() {
                finish()
            }
        })){
            startActivity<LauncherActivity>()
            finish()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_start
    }

}

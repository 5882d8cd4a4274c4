/*
 * Shows a camera preview in the fl_camera container once the fragment becomes visible and camera
 * and storage permissions are granted. Tapping the shutter button takes a photo, and the saved
 * picture's path goes to ScanCardActivity under the "cardPath" extra. One Camera2Utils instance is
 * built on first visibility, reused on later visibility changes, and released in onDestroy.
 */
package com.torbebex.zi.pian.fragment

import android.Manifest
import android.content.Intent
import android.view.TextureView
import android.widget.FrameLayout
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.activity.ScanCardActivity
import com.torbebex.zi.pian.ad.AdFragment
import com.torbebex.zi.pian.base.BaseActivity
import com.torbebex.zi.pian.util.baidu.Camera2Utils
import com.torbebex.zi.pian.util.baidu.MyPermissionsUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class PhotographFragment : AdFragment() {

    /**
     * Throws if the fragment is detached or its host activity does not extend BaseActivity.
     */
    private val baseActivity get() = requireActivity() as BaseActivity

    private var camera2Utils: Camera2Utils? = null
    private var languageFrom = "auto"
    private var languageTo = "en"

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_photograph).setOnClickListener {
            // Does nothing until initCamera has run, because camera2Utils stays null until
            // permission is granted.
            camera2Utils?.photograph()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_photograph

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only becoming visible triggers the permission request; becoming hidden leaves the camera
        // running.
        if (isVisibleToUser) {
            MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    println("setUserVisibleHint")
                    initCamera()
                }
            }, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    private fun initCamera() {
        // Repeated visibility callbacks would otherwise build a second camera and texture view.
        if (camera2Utils != null) {
            return
        }
        val textureView = TextureView(requireContext())
        // Clearing the container first keeps exactly one TextureView hosting the preview.
        requireView().findViewById<FrameLayout>(R.id.fl_camera).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fl_camera).addView(textureView)
        camera2Utils = Camera2Utils(baseActivity, textureView)
        camera2Utils?.setTakePhotoListener(object : Camera2Utils.TakePhotoListener {
            override fun savePicture(picturePath: String) {
                val intent = Intent(context, ScanCardActivity::class.java)
                intent.putExtra("cardPath", picturePath)
                startActivity(intent)
            }
        })
        camera2Utils?.initCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        camera2Utils?.destroy()
        // Nulling the field lets a later initCamera call rebuild the camera instead of returning
        // early.
        camera2Utils = null
    }
}

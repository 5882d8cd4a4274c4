/*
 * Lets the user pick pictures, videos or audio files from local storage in a four-column grid and
 * returns the checked items to the caller. The launch intent supplies the media type, the min and
 * max counts, and any previously checked items, which go to the adapter. Nothing is loaded until
 * storage permission is granted. Without it an empty view offers a button to the system permission
 * page, and the permission is checked again on return. When the user confirms, the checked count
 * is tested against the minimum before the result goes back to the caller.
 */
package com.torbebex.zi.pian.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.ad.AdActivity
import com.torbebex.zi.pian.adapter.PickerMediaAdapter
import com.torbebex.zi.pian.entity.MediaModel
import com.torbebex.zi.pian.entity.PickerMediaParameter
import com.torbebex.zi.pian.util.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_picker_media.*
import java.util.ArrayList

class PickerMediaActivity : AdActivity() {

    private lateinit var pickerMediaParameter: PickerMediaParameter
    private lateinit var adapter: PickerMediaAdapter
    private lateinit var title: String

    override fun init() {

        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
            nextStep()
        }

        // Falls back to a default parameter when the caller passed none, so the lateinit field is
        // set before any later read.
        pickerMediaParameter = intent.getParcelableExtra("PickerMediaOptions") ?: PickerMediaParameter()

        // Type 1 means pictures, 2 videos, and any other value audio; loadData uses the same
        // mapping, so both must change together. title is reused in every tip and empty-state text
        // below.
        title = when (pickerMediaParameter.type) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }

        topBar.setTitle("选择$title")

        val oldCheckModels = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")

        // Earlier choices are handed to the three-argument constructor only when present; a null
        // or empty list uses the two-argument one.
        adapter = if (oldCheckModels.isNullOrEmpty()) PickerMediaAdapter(arrayListOf(), pickerMediaParameter.max) else PickerMediaAdapter(arrayListOf(), pickerMediaParameter.max, oldCheckModels)

        adapter.setListener(object : PickerMediaAdapter.Listener {
            override fun maxPickerPrompt() {
                val suffix = if (pickerMediaParameter.type == 1) {
                    "张"
                } else {
                    "个"
                }
                // With type 1, a max of 9 and title 图片, the tip reads 最多9张图片; other types use 个 as
                // the counter word.
                showNormalTip(topBar, "最多${pickerMediaParameter.max}$suffix$title")
            }
        })

        recycler_picker_media.layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
        recycler_picker_media.adapter = adapter
        (recycler_picker_media.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Loading only starts here when every requested permission is granted; a partial grant and
        // a denial both lead to the same empty state.
        XXPermissions.with(this@PickerMediaActivity).permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        loadData()
                    } else {
                        noPermission()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    noPermission()
                }
            })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_media
    }

    private fun noPermission() {
        // The action button opens the system permission page; turnSystemPermissionBack handles the
        // return from it.
        empty_picker_media.show(false, "未授予访问存储权限，无法访问本地$title！", "", "去授权") {
            XXPermissions.startPermissionActivity(this@PickerMediaActivity, Permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // Asks XXPermissions again instead of relying on the earlier callback. If the permission
        // is still missing, the denied empty state stays as it was.
        if (XXPermissions.isGranted(this@PickerMediaActivity, Permission.MANAGE_EXTERNAL_STORAGE)) {
            empty_picker_media.show(true, "正在加载...", null, null, null)
            loadData()
        }
    }

    private fun loadData() {

        // Mirrors the type-to-title mapping in init, so the loader always matches the title shown.
        when (pickerMediaParameter.type) {
            1 -> loadPic()
            2 -> loadVideo()
            else -> loadAudio()
        }
    }

    private fun loadPic() {
        MediaUtils.loadPictures(this@PickerMediaActivity, object : MediaUtils.LoadMediaCallback {
            override fun callback(datas: ArrayList<MediaModel>) {
                // The loaded list replaces the adapter data, and isEmpty then picks the view from
                // the resulting item count.
                adapter.setNewInstance(datas)
                isEmpty()
            }
        })
    }

    private fun loadVideo() {
        MediaUtils.loadVideos(this@PickerMediaActivity, object : MediaUtils.LoadMediaCallback {
            override fun callback(datas: ArrayList<MediaModel>) {
                adapter.setNewInstance(datas)
                isEmpty()
            }
        })
    }

    private fun loadAudio() {
        MediaUtils.loadAudios(this@PickerMediaActivity, object : MediaUtils.LoadMediaCallback {
            override fun callback(datas: ArrayList<MediaModel>) {
                adapter.setNewInstance(datas)
                isEmpty()
            }
        })
    }

    private fun isEmpty() {
        // The grid is made visible only in this branch; an empty result leaves the empty view
        // showing its "none" message.
        if (adapter.itemCount > 0) {
            empty_picker_media.hide()
            recycler_picker_media.visibility = View.VISIBLE
        } else {
            empty_picker_media.show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * The empty check runs before the minimum check. For example, with type 2, min 3 and two items
     * checked, the tip reads 最少3个视频 and the activity stays open.
     */
    private fun nextStep() {
        if (adapter.getCheckModels().isEmpty()) {
            showNormalTip(topBar, "请选择${title}")
            return
        }

        val size = adapter.getCheckModels().size

        if (size < pickerMediaParameter.min) {
            val suffix = if (pickerMediaParameter.type == 1) {
                "张"
            } else {
                "个"
            }
            showNormalTip(topBar, "最少${pickerMediaParameter.min}$suffix$title")
            return
        }

        val intent = Intent()
        // The checked models go back under the same key used for the incoming parameter, with
        // result code 1000. Callers must read the result with exactly these values.
        intent.putExtra("PickerMediaOptions", adapter.getCheckModels())
        setResult(1000, intent)
        finish()
    }
}

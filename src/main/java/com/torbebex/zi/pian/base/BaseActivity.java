/*
 * Base for the app's QMUI activities. onCreate runs in a fixed order: status bar mode, enter
 * animation, the pre-layout hook, the layout from getContentViewId, ButterKnife binding, then
 * init. Because of this order, init can use bound views. The class also offers loading and timed
 * tip dialogs, a hook for coming back from the permission settings page, and opt-in EventBus
 * registration that onDestroy undoes.
 */
package com.torbebex.zi.pian.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.torbebex.zi.pian.R;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    /**
     * Milliseconds a tip stays up before dismissTip runs; BaseFragment and BaseFragmentActivity
     * reuse it.
     */
    public static final int TIP_DURATION = 1000;

    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;
    /**
     * activity and mContext both point to this instance once onCreate sets them, and are null
     * before that.
     */
    public Activity activity ;

    protected Context mContext;

    protected abstract int getContentViewId();
    protected abstract void init();

    /**
     * Subclasses return true for a light status bar with dark text; the default is dark mode with
     * light text.
     */
    protected boolean isStatusTextBlack() {
        return false;
    }

    /**
     * Runs after status bar and animation setup but before setContentView, for subclass work that
     * must come before the layout exists.
     */
    protected void setContentViewBefore() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        mContext = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentViewBefore();
        setContentView(getContentViewId());
        // Binding must follow setContentView because ButterKnife looks up views in the content
        // just set.
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the system permission settings page
        if (requestCode == XXPermissions.REQUEST_CODE) {
            turnSystemPermissionBack();
        }
    }

    /**
     * The default only prints a line; subclasses override it to act on return from the settings
     * page.
     */
    protected void turnSystemPermissionBack(){
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }
    protected void registerEventBus() {
        // The isRegistered check makes repeat calls do nothing, since EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no event reaches the activity during teardown; the check
        // covers subclasses that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Both dialogs are cancelled and nulled so they do not outlive the window, and any delayed
        // dismissTip then finds null.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    public void showLoading(String msg) {
        hideLoading();
        // hideLoading only dismisses, so the old dialog is dropped here and a fresh one is built
        // on every call.
        loadingDialog = null;
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // After TIP_DURATION (1000 ms) the dismissal is posted through v and acts on whatever
        // tipDialog holds at that moment.
        v.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    public void showSuccessTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        v.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    public void showNormalTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        v.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    public void showNoIconTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        v.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    private void dismissTip() {
        // The checks let a late callback do nothing if the tip is already closed or onDestroy has
        // nulled it.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }



    /**
     * Same as showLoading, except create(false) makes the dialog not cancelable, so the back key
     * cannot close it and only hideLoading can.
     */
    public void showLoadingC(String msg) {
        hideLoading();
        loadingDialog = null;
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

}

/*
 * Base for QMUI fragment-hosting activities. onCreate plays the enter animation, sets the layout
 * from getContentViewId, binds ButterKnife, then calls init. It has no status bar or pre-layout
 * hooks and no EventBus handling. finish plays the back animation, and onDestroy cancels any open
 * dialog. Loading and tip helpers match the other bases, and tips close after
 * BaseActivity.TIP_DURATION.
 */
package com.torbebex.zi.pian.base;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.torbebex.zi.pian.R;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    protected abstract int getContentViewId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(getContentViewId());
        // Binding must follow setContentView so ButterKnife finds the views, and init relies on
        // those bound views.
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are cancelled and nulled after teardown so a delayed dismissTip finds null and
        // does nothing.
        super.onDestroy();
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
        // Called after super.finish so this pair replaces the default exit animation.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * Hides the loading dialog that is up before it builds the new one.
     */
    public void showLoading(String msg) {
        hideLoading();
        // The old dialog is dismissed by hideLoading, then dropped, and a new one is built.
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
        // After 1000 ms the posted Runnable dismisses the dialog tipDialog then holds, which is
        // the same behavior as the lambdas in the other bases.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissTip();
            }
        }, BaseActivity.TIP_DURATION);
    }

    public void showSuccessTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissTip();
            }
        }, BaseActivity.TIP_DURATION);
    }

    public void showNormalTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissTip();
            }
        }, BaseActivity.TIP_DURATION);
    }

    private void dismissTip() {
        // The checks make the delayed call a no-op when the tip has already gone.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }
}

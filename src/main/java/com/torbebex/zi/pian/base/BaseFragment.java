/*
 * Base for QMUI fragments. onCreateView inflates getLayoutId, binds ButterKnife to that view and
 * calls init before returning it. onViewCreated calls initKotlinWidget only for the first view the
 * instance creates. The class also provides loading and timed tip dialogs built on the host
 * activity, and opt-in EventBus registration that onDestroy removes.
 */
package com.torbebex.zi.pian.base;

import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;
    /**
     * Set to false after the first view, so a recreated view skips initKotlinWidget but still goes
     * through init.
     */
    private boolean isFirst = true;

    protected abstract int getLayoutId();


    //Override to set up Kotlin widgets; called once, after the view is first created.
    protected void initKotlinWidget() {
    }

    protected void init() {
    }

    @Override
    protected View onCreateView() {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied from a container.
        View v = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        ButterKnife.bind(this, v);
        // init runs on every onCreateView, after binding, so it must set up each fresh view from
        // scratch.
        init();
        return v;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        if (isFirst) {
            initKotlinWidget();
            isFirst = false;
        }
    }

    protected void registerEventBus() {
        // The check makes repeat calls do nothing, since EventBus throws on a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // The check covers fragments that never called registerEventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        // Both dialogs are cancelled and nulled so a pending dismissTip finds null and does
        // nothing.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Hides the loading dialog that is up before it builds the new one.
     */
    public void showLoading(String msg) {
        hideLoading();
        loadingDialog = null;
        // getActivity() supplies the context, so this must be called while the fragment is
        // attached.
        loadingDialog = new QMUITipDialog.Builder(getActivity())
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
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // The tip closes after BaseActivity.TIP_DURATION, 1000 ms, through whichever dialog
        // tipDialog holds then.
        v.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    public void showSuccessTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        v.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    public void showNormalTip(View v, String msg) {
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        v.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    private void dismissTip() {
        // Does nothing if the tip is already closed or was nulled in onDestroy.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

}

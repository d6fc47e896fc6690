package com.zalmerio.zero2hero.view.base.dialog;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalmerio.zero2hero.view.base.button.TextButton;

/**
 * Java face of BaseDialogKt, which carries the behaviour (blurred full-screen window, inflating
 * getLayoutId(), accept/cancel/dismiss handling, acceptListener). This class adds what the Java
 * dialogs use: the ButterKnife binding of the inflated view, the optional buttons, setListener
 * and the back-view close.
 */
public abstract class BaseDialog extends BaseDialogKt {

    /**
     * The accept and cancel callbacks, as the Java callers name them.
     */
    public interface OnAcceptListener extends DialogAcceptListener {
    }

    /**
     * Optional; null in layouts without these buttons.
     */
    protected TextButton acceptButton;
    protected TextButton cancelButton;

    private Unbinder unbinder;

    public void setListener(OnAcceptListener listener) {
        setAcceptListener(listener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // BaseDialogKt attaches its listeners first; the binding may replace them.
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * A tap on the back view (dismiss) counts as cancel unless a subclass closes differently.
     */
    public void onBackViewClicked() {
        onCancelClicked();
    }
}

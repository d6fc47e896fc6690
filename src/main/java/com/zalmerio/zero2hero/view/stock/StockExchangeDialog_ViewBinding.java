/*
 * Connects a StockExchangeDialog to its inflated view. The constructor stores the title, price,
 * input and button views in the dialog's fields and routes clicks on six views to the dialog's
 * handlers, and unbind clears both. Cancel and dismiss both call onCancel; the max and arrow views
 * get listeners but no dialog field. unbind may run only once.
 */
package com.zalmerio.zero2hero.view.stock;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog_ViewBinding;

public class StockExchangeDialog_ViewBinding extends BaseDialog_ViewBinding {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private StockExchangeDialog target;

    /**
     * One reference per clickable view, kept only so unbind can remove its listener.
     */
    private View acceptButtonRef;
    private View cancelButtonRef;
    private View dismissButtonRef;
    private View maxButtonRef;
    private View leftArrowRef;
    private View rightArrowRef;

    /**
     * All six click lookups are required, so a layout missing any of these ids makes the
     * constructor throw before the dialog can be used.
     */
    public StockExchangeDialog_ViewBinding(StockExchangeDialog target, View source) {
        super(target, source);
        this.target = target;

        View view;
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleLabel'", TextView.class);
        target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_value, "field 'priceLabel'", TextView.class);
        target.volumeTextField = Utils.findRequiredViewAsType(source, R.id.input, "field 'volumeTextField'", EditText.class);
        view = Utils.findRequiredView(source, R.id.accept_button, "field 'positiveButton' and method 'onAccept'");
        target.positiveButton = Utils.castView(view, R.id.accept_button, "field 'positiveButton'", TextButton.class);
        acceptButtonRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAccept();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button, "field 'negativeButton' and method 'onCancel'");
        target.negativeButton = Utils.castView(view, R.id.cancel_button, "field 'negativeButton'", TextButton.class);
        cancelButtonRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCancel();
            }
        });
        // The dismiss view is stored as a plain View, with no cast, and shares onCancel with the
        // cancel button.
        view = Utils.findRequiredView(source, R.id.dismiss, "field 'closeButton' and method 'onCancel'");
        target.closeButton = view;
        dismissButtonRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCancel();
            }
        });
        // Max and the arrows have no field on the dialog, so the description string names only the
        // method for the error message.
        view = Utils.findRequiredView(source, R.id.max_button, "method 'onMax'");
        maxButtonRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMax();
            }
        });
        view = Utils.findRequiredView(source, R.id.left_arrow, "method 'onLeft'");
        leftArrowRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLeft();
            }
        });
        view = Utils.findRequiredView(source, R.id.right_arrow, "method 'onRight'");
        rightArrowRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRight();
            }
        });
    }

    @Override
    public void unbind() {
        StockExchangeDialog target = this.target;
        // A second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleLabel = null;
        target.priceLabel = null;
        target.volumeTextField = null;
        target.positiveButton = null;
        target.negativeButton = null;
        target.closeButton = null;

        // The constructor set every reference, so each can be detached without a null check; this
        // drops the listeners' hold on the dialog.
        acceptButtonRef.setOnClickListener(null);
        acceptButtonRef = null;
        cancelButtonRef.setOnClickListener(null);
        cancelButtonRef = null;
        dismissButtonRef.setOnClickListener(null);
        dismissButtonRef = null;
        maxButtonRef.setOnClickListener(null);
        maxButtonRef = null;
        leftArrowRef.setOnClickListener(null);
        leftArrowRef = null;
        rightArrowRef.setOnClickListener(null);
        rightArrowRef = null;

        // The base dialog's bindings are released after this class has cleared its own.
        super.unbind();
    }
}

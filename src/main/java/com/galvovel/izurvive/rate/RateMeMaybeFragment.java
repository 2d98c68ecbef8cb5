/*
 * Shows a three-button rating prompt as an AlertDialog and forwards button presses and
 * cancellation to an RMMFragInterface. The icon, title, message and button labels come from
 * configure. configure must run before the dialog is created, because onCreateDialog reads these
 * fields directly. Nothing is written to the Bundle. Instead the fragment is retained across
 * configuration changes, so the configured fields and the listener survive a rotation.
 */
package com.galvovel.izurvive.rate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galvovel.izurvive.activity.BaseDialogFragment;

public class RateMeMaybeFragment extends BaseDialogFragment implements 
    DialogInterface.OnCancelListener,
    DialogInterface.OnClickListener {

    /**
     * Callbacks for the dialog's outcomes; onDismissed covers cancelling by back press or touching
     * outside, not a button press.
     */
    public interface RMMFragInterface {
        void onDismissed();
        void onPositiveClick();
        void onNeutralClick();
        void onNegativeClick();
    }

    private RMMFragInterface listener;

    private int titleResId;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;

    public void configure(int titleResId, String title, String message, String posText, String neuText, String negText, RMMFragInterface listener) {
        this.titleResId = titleResId;
        this.title = title;
        this.message = message;
        
        this.positiveText = posText;
        this.neutralText = neuText;
        this.negativeText = negText;

        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Zero means no icon was given; a non-zero value is used as the dialog's icon, not as a
        // title string.
        if (titleResId != 0)
            builder.setIcon(titleResId);
        builder.setTitle(title);
        builder.setMessage(message);

        // The fragment itself handles all three buttons, and onClick tells them apart by the
        // button constant it receives.
        builder.setPositiveButton(positiveText, this);
        builder.setNeutralButton(neutralText, this);
        builder.setNegativeButton(negativeText, this);

        builder.setOnCancelListener(this);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling before a listener is configured is ignored.
        if (listener != null)
            listener.onDismissed();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int val) {
        // Each button constant maps to one callback; any other value is ignored.
        switch (val) {
            case Dialog.BUTTON_POSITIVE:
                listener.onPositiveClick();
                break;
            case Dialog.BUTTON_NEUTRAL:
                listener.onNeutralClick();
                break;
            case Dialog.BUTTON_NEGATIVE:
                listener.onNegativeClick();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance the view is destroyed on rotation but the fragment lives on;
        // clearing the dismiss message stops the dialog's dismissal during teardown from removing
        // the fragment, so the dialog is created again afterwards.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}

/*
 * Shows a fixed version title and message with a single OK button.
 */
package com.galvovel.izurvive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.BaseDialogFragment;

public class VersionDialog extends BaseDialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_version_title);
        // The null listener on OK means the button only dismisses the dialog.
        builder.setMessage(R.string.dialog_version_message)
        .setPositiveButton(R.string.ok, null);

        return builder.create();
    }
}

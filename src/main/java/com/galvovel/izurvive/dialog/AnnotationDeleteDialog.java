/*
 * Asks the user to confirm deleting an annotation and reports the answer through onActivityResult
 * to the fragment set as its target. The annotation travels in the fragment arguments, so it is
 * still available when the dialog is recreated. Both buttons read the target fragment and request
 * code, so those must be set before the dialog is shown.
 */
package com.galvovel.izurvive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.BaseDialogFragment;
import com.galvovel.izurvive.model.Annotation;

public class AnnotationDeleteDialog extends BaseDialogFragment
{
    public static AnnotationDeleteDialog newInstance(Annotation annotation)
    {
        final AnnotationDeleteDialog deleteDialog = new AnnotationDeleteDialog();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("annotation", annotation);
        deleteDialog.setArguments(arguments);
        return deleteDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Annotation annotation = (Annotation) getArguments().getSerializable("annotation");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_marker_delete_title));
        builder.setMessage(getString(R.string.dialog_marker_delete_message, annotation.getName()));
        builder.setPositiveButton(getString(R.string.dialog_marker_delete_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // On confirm, the annotation is put on the host activity's own intent under
                // "data_marker", and that intent is handed to the target with RESULT_OK. The
                // target reads the annotation from there.
                getActivity().getIntent().putExtra("data_marker", annotation);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel reports RESULT_CANCELED with the same activity intent, so the target has
                // to check the result code rather than the extras.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
            }
        });

        final AlertDialog alertDialog = builder.create();
        return alertDialog;
    }
}

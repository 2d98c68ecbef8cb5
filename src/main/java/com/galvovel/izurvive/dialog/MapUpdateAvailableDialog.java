/*
 * Tells the user a map update is available; when the host is MainActivity, confirming opens the
 * map management screen, and cancelling only dismisses. showDialog adds the fragment with its own
 * transaction, so the caller can choose whether the commit may happen after the host's state was
 * saved.
 */
package com.galvovel.izurvive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.activity.BaseDialogFragment;
import com.galvovel.izurvive.activity.MainActivity;

import timber.log.Timber;

public class MapUpdateAvailableDialog extends BaseDialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_map_update_available_title);
        builder.setMessage(R.string.dialog_map_update_available_message)
                .setPositiveButton(R.string.dialog_map_update_available_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id)
                    {
                        // With another host activity, or none, the instanceof check fails and the
                        // click only closes the dialog.
                        if (getActivity() instanceof MainActivity)
                        {
                            ((MainActivity) getActivity()).showMapManagementScreen();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_map_update_available_cancel, null);

        return builder.create();
    }

    public void showDialog(FragmentManager manager, String tag, boolean commitAllowingStateLoss)
    {
        try
        {
            FragmentTransaction transaction = manager.beginTransaction();
            // Added without a container view, so the fragment appears only as a dialog window.
            transaction.add(this, tag);
            if (commitAllowingStateLoss)
            {
                // This commit does not throw once state is saved. However, the added fragment is
                // not part of that saved state and can be missing after the activity is recreated.
                transaction.commitAllowingStateLoss();
            }
            else
            {
                transaction.commit();
            }
        }
        catch (IllegalStateException e)
        {
            // Reached when a plain commit happens after state was saved. The toast repeats the
            // title so the update notice is not lost, and it is skipped when no app context
            // exists.
            Timber.e(e, "Error when showing map-update-available-dialog");
            if (App.getAppContext() != null)
            {
                Toast.makeText(App.getAppContext(), R.string.dialog_map_update_available_title, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}

/*
 * Tells the user a group is required and, on confirmation, sends a MainActivity host to its
 * profile screen. Showing is guarded, so a failed fragment commit ends in a log entry and a toast
 * instead of a crash. Each start of the dialog is reported as an "Add Group" screen view.
 */
package com.galvovel.izurvive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.activity.BaseDialogFragment;
import com.galvovel.izurvive.activity.MainActivity;

import timber.log.Timber;

public class GroupAddDialog extends BaseDialogFragment
{
    @Override
    public void show(FragmentManager manager, String tag)
    {
        // super.show commits a fragment transaction, which throws IllegalStateException once the
        // host's state is saved. The toast reuses the dialog title so the user still sees the
        // message.
        try
        {
            super.show(manager, tag);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e, "Error when showing Group-Add-Dialog");
            Toast.makeText(App.getAppContext(), R.string.dialog_group_required_title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs on every start, including when the app returns from the background, so one
        // showing can send several screen views.
        Tracker tracker = App.getTracker();
        tracker.setScreenName("Add Group");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_group_required_title);
        // The negative button has no listener, so it only dismisses the dialog.
        builder.setMessage(R.string.dialog_group_required_message)
        .setPositiveButton(R.string.dialog_group_required_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,
                                int id)
            {
                onRequiredConfirmed();
            }
        })
        .setNegativeButton(R.string.dialog_group_required_cancel, null);

        return builder.create();
    }

    private void onRequiredConfirmed()
    {
        // The click can arrive after the fragment is detached, when getActivity returns null. With
        // any other host activity type, confirming does nothing.
        if (getActivity() == null)
        {
            return;
        }
        if (getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).showProfileScreen();
        }
    }
}

/*
 * Shows the user's editable username and a list of the groups held in Cache, with a button to
 * create or join a group. onCreateView binds the views and builds the adapter. onResume reloads
 * the groups from Cache and shows the button after a short delay, and onPause saves the typed
 * username. Two request codes tie the flows together: 9000 comes back from NewGroupActivity and
 * offers to share the new group, and 9100 comes back from the colour dialog and refreshes the
 * list. A CompositeDisposable created with the view collects the list-change and button-delay
 * subscriptions and is disposed in onDestroyView.
 */
package com.galvovel.izurvive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.bus.BusProvider;
import com.galvovel.izurvive.bus.GroupVisibilityChangedEvent;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.dialog.GroupColorDialog;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.network.RequestManager;
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerViewAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ProfileFragment extends BaseFragment {
    @BindView(R.id.toolbar_actionbar)
    protected Toolbar mActionBarToolbar;
    @BindView(R.id.username_hint)
    protected TextView mUsernameHint;
    @BindView(R.id.username)
    protected EditText mUsername;
    @BindView(R.id.groups_recycler_view)
    protected RecyclerView mGroupsRecyclerView;
    @BindView(R.id.profile_no_groups_textview)
    protected TextView noGroupsTv;
    @BindView(R.id.fab)
    protected FloatingActionButton mFab;

    /**
     * Created in onCreateView and disposed in onDestroyView. It holds the empty-list watcher and
     * every onResume button timer.
     */
    private CompositeDisposable disposables;
    private Unbinder butterKnifeUnbinder;

    private GroupsAdapter groupsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        // Kept for onDestroyView. The toolbar set-up below casts the host to AppCompatActivity,
        // and the null title leaves the toolbar showing only the menu icon.
        butterKnifeUnbinder = ButterKnife.bind(this, view);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mActionBarToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle((CharSequence) null);

        // A fresh container is needed for each view, because a disposed CompositeDisposable
        // immediately disposes anything added to it afterwards.
        disposables = new CompositeDisposable();

        mUsername.setText(App.getUsername());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mGroupsRecyclerView.setLayoutManager(mLayoutManager);

        groupsAdapter = new GroupsAdapter(getActivity(), Cache.getInstance().getGroups());
        // dataChanges emits the adapter once on subscription and again after each notify call.
        // Because it is subscribed before setAdapter, the empty-list label is correct from the
        // first frame.
        disposables.add(RxRecyclerViewAdapter.dataChanges(groupsAdapter)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<GroupsAdapter>() {
                            @Override
                            public void accept(GroupsAdapter adapter) {
                                // For example, 0 groups shows the label and 3 groups hides it.
                                noGroupsTv.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                            }
                        })
        );
        mGroupsRecyclerView.setAdapter(groupsAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no stored username, the field is focused and the keyboard is requested so the user
        // is prompted to enter one first.
        if (TextUtils.isEmpty(App.getUsername())) {
            mUsername.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mUsername, InputMethodManager.SHOW_IMPLICIT);
        }

        // Report screen view hit
        Tracker t = App.getTracker();
        t.setScreenName("Profile");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cache may have changed while the fragment was paused, so the list is reloaded, and
        // notifyDataSetChanged also re-runs the empty-label check.
        groupsAdapter.setGroups(Cache.getInstance().getGroups());
        groupsAdapter.notifyDataSetChanged();

        // The 200 ms wait runs on the io scheduler and the show runs on the main thread. Each
        // resume adds one timer to disposables, and all of them are cancelled if the view is
        // destroyed first.
        disposables.add(
                Observable.timer(200, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                mFab.show();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Timber.e(throwable, "Error when showing FloatingActionButton.");
                            }
                        })
        );
    }

    @Override
    public void onPause() {
        super.onPause();

        // setUsername returns false when it refuses the text. The toast appears only when the save
        // is refused and a username is still stored, so a user who has never set one is not warned
        // on every pause.
        if (!App.setUsername(mUsername.getEditableText().toString().trim()) && !TextUtils.isEmpty(App.getUsername())) {
            Toast.makeText(getActivity(), getString(R.string.message_username_requirements), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 9000 is the request code used by openNewGroup. The result carries the group and a flag
        // telling whether it was created or joined.
        if(requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            final Group group = (Group) data.getSerializableExtra("intent_group");

            boolean shouldCreate = data.getBooleanExtra("intent_group_has_been_created", false);

            // The flag picks the message: created when true, joined when false or absent.
            final String message = shouldCreate ? getString(R.string.message_group_created, group.getName()) : getString(R.string.message_group_joined, group.getName());

            // The Snackbar is delayed 500 ms and posted on the main thread. Its action shares the
            // group through shareGroup, which uses the application context.
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            Snackbar.make(mGroupsRecyclerView, message, Snackbar.LENGTH_LONG)
                                    .setActionTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_action_text))
                                    .setAction(R.string.dialog_group_share_ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareGroup(App.getAppContext(), group);
                                        }
                                    }).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Timber.e(throwable, "Error when showing Snackbar for sharing.");
                        }
                    });
        }
        else if (requestCode == 9100 && resultCode == Activity.RESULT_OK) {
            groupsAdapter.setGroups(Cache.getInstance().getGroups());
            groupsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing first stops the timers and the data-change subscription before unbind nulls
        // the views they touch.
        if (disposables != null)
            disposables.dispose();

        butterKnifeUnbinder.unbind();
    }

    @SuppressWarnings("unused")
    @OnFocusChange(R.id.username)
    protected void onUsernameFocusChange(View view, boolean hasFocus) {
        if (mUsername != null) {
            // The hint turns white while the field has focus and returns to the secondary text
            // colour otherwise.
            int hintColorRes = hasFocus ? R.color.white : R.color.secondary_text_default_material_dark;
            mUsernameHint.setTextColor(ContextCompat.getColor(view.getContext(), hintColorRes));
        }

        // Losing focus hides the keyboard for the field's window.
        if (!hasFocus) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("unused")
    @OnEditorAction(R.id.username)
    protected boolean onUsernameEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the Done action is handled. Returning false below leaves the event unconsumed, so
        // the default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mUsername.clearFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // When the name is refused, the field is reset to the stored name so it never shows an
            // unsaved value.
            if (!App.setUsername(mUsername.getEditableText().toString().trim())) {
                mUsername.setText(App.getUsername());
                Toast.makeText(getActivity(), getString(R.string.message_username_requirements), Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.fab)
    protected void openNewGroup() {
        // checkInternetOrToast shows the given message when offline, and the button then does
        // nothing.
        if (!App.checkInternetOrToast(getString(R.string.message_internet_offline_group_add)))
            return;

        if (!TextUtils.isEmpty(App.getUsername())) {
            // Request code 9000 is matched in onActivityResult to show the created or joined
            // Snackbar.
            startActivityForResult(new Intent(getActivity(), NewGroupActivity.class), 9000);
        } else {
            Toast.makeText(getContext(), R.string.message_username_required, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inner class so that row actions can reach the fragment, its fragment manager and getContext.
     */
    public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {

        /**
         * The list comes from Cache and is replaced by setGroups. Row deletion removes entries
         * from it directly.
         */
        private List<Group> groups;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.group_color)
            public TextView groupColor;
            @BindView(R.id.group_name)
            public TextView groupName;
            @BindView(R.id.group_password)
            public TextView groupPassword;
            @BindView(R.id.more)
            public ImageButton more;
            @BindView(R.id.visibility)
            public CheckBox visibility;

            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }

        public GroupsAdapter(Context context, List<Group> groups) {
            this.context = context;
            this.groups = groups;
        }

        /**
         * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
         */
        public void setGroups(List<Group> groups) {
            this.groups = groups;
        }

        @Override
        public GroupsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_group_row, parent, false);
            return new GroupsAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Group group = groups.get(position);

            holder.groupName.setText(group.getName());
            holder.groupPassword.setText(group.getPassword());
            // The badge shows the first letter of the name in upper case, so the name must have at
            // least one character.
            holder.groupColor.setText(group.getName().substring(0, 1).toUpperCase(Locale.getDefault()));
            // The badge text is white on dark group colours and black on light ones, and the badge
            // background takes the group's colour code.
            if (group.getColor().isDarkColor())
                holder.groupColor.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            else
                holder.groupColor.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            ((GradientDrawable) holder.groupColor.getBackground()).setColor(group.getColor().getColorCode());

            // More
            final PopupMenu menu = new PopupMenu(context, holder.more);
            // A new popup is built for each bind so it captures this row's group.
            menu.getMenuInflater().inflate(R.menu.group, menu.getMenu());
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId())
                    {
                        case R.id.menu_share:
                            ProfileFragment.shareGroup(App.getAppContext(), group);
                            break;
                        case R.id.menu_color:
                            // The dialog gets this fragment as its target with code 9100, so its
                            // result reaches onActivityResult and refreshes the list.
                            DialogFragment dialog = GroupColorDialog.newInstance(group);
                            dialog.setTargetFragment(ProfileFragment.this, 9100);
                            dialog.show(getFragmentManager().beginTransaction(), "group_color_picker");
                            break;
                        case R.id.menu_delete:
                            // Offline, the toast is shown and the group is left in place.
                            if (!App.checkInternetOrToast(context.getString(R.string.message_internet_offline_group_delete)))
                                break;

                            // Analytics
                            App.getTracker().send(new HitBuilders.EventBuilder().setCategory("Groups").setAction("Leave").build());
                            // The Groupnumber event records the group count from Cache before this
                            // group is removed.
                            App.getTracker().send(new HitBuilders.EventBuilder().setCategory("Groups").setAction("Groupnumber").setLabel("Number of Groups").setValue(Cache.getInstance().getGroups().size()).build());

                            // The row is removed and redrawn first, then the group's annotations
                            // are deleted through RequestManager, and the group is dropped from
                            // Cache last.
                            groups.remove(group);
                            notifyDataSetChanged();

                            RequestManager.deleteGroupAnnotations(context, group);

                            Cache.getInstance().removeGroup(group);
                            break;
                    }
                    // Returning false reports the menu click as not consumed.
                    return false;
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.show();
                }
            });

            // Visibility
            holder.visibility.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(context, R.color.theme_accent_1), PorterDuff.Mode.SRC_ATOP);
            // The old listener is cleared before setChecked. Otherwise, on a recycled row it would
            // fire for the previous group with this group's state.
            holder.visibility.setOnCheckedChangeListener(null);
            holder.visibility.setChecked(group.isVisible());
            holder.visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Analytics
                    App.getTracker().send(new HitBuilders.EventBuilder().setCategory("Groups").setAction("Group Filter").setValue((isChecked ? 1 : 0)).build());

                    // Cache stores the new visibility, and the bus event tells other subscribers
                    // that group visibility changed.
                    Cache.getInstance().setGroupVisible(group, isChecked);
                    BusProvider.getBus().post(new GroupVisibilityChangedEvent());

                    String msg = isChecked ?
                            App.getAppContext().getString(R.string.message_group_visible, group.getName()) :
                            App.getAppContext().getString(R.string.message_group_invisible, group.getName());

                    Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public long getItemId(int position) {
            // Each item's id is taken from its group's hashCode.
            return groups.get(position).hashCode();
        }
    }

    /**
     * Records a share event and opens the system share sheet. The subject contains the app name,
     * and the body contains the app name, group name, group password and current username.
     */
    public static void shareGroup(Context context, Group group) {
        App.getTracker().send(new HitBuilders.EventBuilder().setCategory("Groups").setAction("Share").build());

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.text_group_share_subject, context.getString(R.string.app_name)));
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.text_group_share_body, context.getString(R.string.app_name), group.getName(), group.getPassword(), App.getUsername()));
        // NEW_TASK is required because callers pass the application context, which cannot start an
        // activity without it.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }
}

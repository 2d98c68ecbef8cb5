/*
 * Connects a ProfileFragment to its layout. It fills the six view fields, routes editor actions
 * and focus changes of the username field to the fragment's handlers, and routes clicks on the
 * floating button to openNewGroup. The username and button views are kept in this binding so
 * unbind can detach their listeners after nulling the fragment's fields. unbind may run once; a
 * second call throws.
 */
package com.galvovel.izurvive.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  private View usernameView;

  private View fabView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.mUsernameHint = Utils.findRequiredViewAsType(source, R.id.username_hint, "field 'mUsernameHint'", TextView.class);
    // One lookup serves the field and both handlers, and castView then checks that the view is an
    // EditText.
    view = Utils.findRequiredView(source, R.id.username, "field 'mUsername', method 'onUsernameEditorAction', and method 'onUsernameFocusChange'");
    target.mUsername = Utils.castView(view, R.id.username, "field 'mUsername'", EditText.class);
    usernameView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The fragment's return value is passed back unchanged, so its false result leaves the
        // action unconsumed.
        return target.onUsernameEditorAction(v, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onUsernameFocusChange(v, hasFocus);
      }
    });
    target.mGroupsRecyclerView = Utils.findRequiredViewAsType(source, R.id.groups_recycler_view, "field 'mGroupsRecyclerView'", RecyclerView.class);
    target.noGroupsTv = Utils.findRequiredViewAsType(source, R.id.profile_no_groups_textview, "field 'noGroupsTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'openNewGroup'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    fabView = view;
    // Debouncing ignores a quick second tap, so the new-group screen is not launched twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openNewGroup();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.mUsernameHint = null;
    target.mUsername = null;
    target.mGroupsRecyclerView = null;
    target.noGroupsTv = null;
    target.mFab = null;

    ((TextView) usernameView).setOnEditorActionListener(null);
    // Both username listeners and the button listener are removed so none can call into the
    // fragment after its fields are nulled.
    usernameView.setOnFocusChangeListener(null);
    usernameView = null;
    fabView.setOnClickListener(null);
    fabView = null;
  }
}

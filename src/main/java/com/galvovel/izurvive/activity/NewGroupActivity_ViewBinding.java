/*
 * Binds the activity's view fields by looking up each id in the given root view and casting it to
 * the field's type, then sets them back to null on unbind. Every lookup is required: a missing id
 * or wrong type fails with the quoted field name in the message. The binding holds the activity
 * until unbind, which can run only once.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.widget.ContentLoadingProgressBar;

public class NewGroupActivity_ViewBinding implements Unbinder
{
  private NewGroupActivity target;

  /**
   * source is the view tree searched for every id.
   */
  public NewGroupActivity_ViewBinding(NewGroupActivity target, View source)
  {
    this.target = target;

    // mHeaderBar is a plain View, so no cast is needed and findRequiredView is enough.
    target.mHeaderBar = Utils.findRequiredView(source, R.id.headerBar, "field 'mHeaderBar'");
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mCreateButton = Utils.findRequiredViewAsType(source, R.id.create, "field 'mCreateButton'", Button.class);
    target.mJoinButton = Utils.findRequiredViewAsType(source, R.id.join, "field 'mJoinButton'", Button.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ContentLoadingProgressBar.class);
    target.mGroupNameEt = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupNameEt'", EditText.class);
    target.mGroupNameErrorTv = Utils.findRequiredViewAsType(source, R.id.group_name_error, "field 'mGroupNameErrorTv'", TextView.class);
    target.mGroupPasswordEt = Utils.findRequiredViewAsType(source, R.id.group_password, "field 'mGroupPasswordEt'", EditText.class);
    target.mGroupPasswordErrorTv = Utils.findRequiredViewAsType(source, R.id.group_password_error, "field 'mGroupPasswordErrorTv'", TextView.class);
    target.colorRecyclerView = Utils.findRequiredViewAsType(source, R.id.color_recycler_view, "field 'colorRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind()
  {
    NewGroupActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first drops the binding's hold on the activity; the local copy is
    // used to null its fields.
    this.target = null;

    target.mHeaderBar = null;
    target.mActionBarToolbar = null;
    target.mToolbarTitle = null;
    target.mCreateButton = null;
    target.mJoinButton = null;
    target.mProgressBar = null;
    target.mGroupNameEt = null;
    target.mGroupNameErrorTv = null;
    target.mGroupPasswordEt = null;
    target.mGroupPasswordErrorTv = null;
    target.colorRecyclerView = null;
  }
}

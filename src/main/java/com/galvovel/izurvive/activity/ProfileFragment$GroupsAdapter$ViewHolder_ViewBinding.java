/*
 * Fills the five view fields of one group row holder from the row's view and clears them again on
 * unbind. There are no listeners here, so unbind only nulls the holder's fields and drops its own
 * reference to the holder.
 */
package com.galvovel.izurvive.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class ProfileFragment$GroupsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileFragment.GroupsAdapter.ViewHolder target;

  public ProfileFragment$GroupsAdapter$ViewHolder_ViewBinding(ProfileFragment.GroupsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.groupColor = Utils.findRequiredViewAsType(source, R.id.group_color, "field 'groupColor'", TextView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.groupPassword = Utils.findRequiredViewAsType(source, R.id.group_password, "field 'groupPassword'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageButton.class);
    target.visibility = Utils.findRequiredViewAsType(source, R.id.visibility, "field 'visibility'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ProfileFragment.GroupsAdapter.ViewHolder target = this.target;
    // The binding is single-use: a second unbind throws because the target was nulled by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupColor = null;
    target.groupName = null;
    target.groupPassword = null;
    target.more = null;
    target.visibility = null;
  }
}

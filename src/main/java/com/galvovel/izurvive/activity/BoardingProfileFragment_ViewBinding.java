/*
 * Binds the profile fragment's username EditText from an inflated layout and clears it on unbind;
 * unbind works only once after construction.
 */
package com.galvovel.izurvive.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class BoardingProfileFragment_ViewBinding implements Unbinder {
  private BoardingProfileFragment target;

  public BoardingProfileFragment_ViewBinding(BoardingProfileFragment target, View source) {
    this.target = target;

    target.usernameEt = Utils.findRequiredViewAsType(source, R.id.username_edit_text, "field 'usernameEt'", EditText.class);
  }

  @Override
  public void unbind() {
    BoardingProfileFragment target = this.target;
    // A second unbind finds target already null and fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameEt = null;
  }
}

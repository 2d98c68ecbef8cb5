/*
 * Connects a NewMarkerDialogFragment to its layout. Each required id is looked up in the source
 * view and stored in the fragment's fields, and the positive and negative buttons are wired to
 * submitMarker and cancel. The two button views are kept in fields of this binding so unbind can
 * later detach their click listeners. unbind clears every view field and the listeners, and it may
 * run once per binding; a second call throws.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class NewMarkerDialogFragment_ViewBinding implements Unbinder {
  private NewMarkerDialogFragment target;

  /**
   * Held only so unbind can remove the click listener that the constructor sets on this view.
   */
  private View positiveButtonView;

  private View negativeButtonView;

  public NewMarkerDialogFragment_ViewBinding(final NewMarkerDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing from the
    // source view or the view has a different type, so a layout change shows up at bind time
    // instead of as a later null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'toolbar'", Toolbar.class);
    target.groupSpinner = Utils.findRequiredViewAsType(source, R.id.group_spinner, "field 'groupSpinner'", Spinner.class);
    target.markerNameEt = Utils.findRequiredViewAsType(source, R.id.marker_name, "field 'markerNameEt'", EditText.class);
    target.markerNameErrorTv = Utils.findRequiredViewAsType(source, R.id.marker_name_error, "field 'markerNameErrorTv'", TextView.class);
    target.markerTypeRecyclerView = Utils.findRequiredViewAsType(source, R.id.marker_type_recycler_view, "field 'markerTypeRecyclerView'", RecyclerView.class);
    target.markerSkinRecyclerView = Utils.findRequiredViewAsType(source, R.id.marker_skin_recycler_view, "field 'markerSkinRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.positive_button, "method 'submitMarker'");
    positiveButtonView = view;
    // DebouncingOnClickListener ignores a second click that arrives in quick succession, so a
    // double tap does not submit the marker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitMarker();
      }
    });
    view = Utils.findRequiredView(source, R.id.negative_button, "method 'cancel'");
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    NewMarkerDialogFragment target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.groupSpinner = null;
    target.markerNameEt = null;
    target.markerNameErrorTv = null;
    target.markerTypeRecyclerView = null;
    target.markerSkinRecyclerView = null;

    // Listeners are cleared before the references are dropped so the button can no longer call
    // back into a fragment whose fields are now null.
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
  }
}

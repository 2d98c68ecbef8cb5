/*
 * Binds the views of the group color dialog layout to GroupColorDialog's fields and routes taps on
 * its two buttons to positiveClick and negativeClick. The constructor does all lookups up front.
 * unbind reverses them once, clearing the fields and the button listeners so the dialog no longer
 * holds the views.
 */
package com.galvovel.izurvive.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class GroupColorDialog_ViewBinding implements Unbinder {
  private GroupColorDialog dialog;

  /**
   * Kept only so that unbind can remove their click listeners.
   */
  private View positiveButton;
  private View negativeButton;

  public GroupColorDialog_ViewBinding(final GroupColorDialog dialog, View view) {
    this.dialog = dialog;

    // findRequiredView throws if the id is absent from the layout, and castView throws if the view
    // has the wrong type. Either message names the quoted field.
    View topPanelView = Utils.findRequiredView(view, R.id.top_panel, "field 'topPanel'");
    dialog.topPanel = topPanelView;
    View alertTitleView = Utils.findRequiredView(view, R.id.title, "field 'alertTitle'");
    dialog.alertTitle = Utils.castView(alertTitleView, R.id.title, "field 'alertTitle'", TextView.class);
    View alertSubTitleView = Utils.findRequiredView(view, R.id.subtitle, "field 'alertSubTitle'");
    dialog.alertSubTitle = Utils.castView(alertSubTitleView, R.id.subtitle, "field 'alertSubTitle'", TextView.class);
    View colorRecyclerViewView = Utils.findRequiredView(view, R.id.color_recycler_view, "field 'colorRecyclerView'");
    dialog.colorRecyclerView = Utils.castView(colorRecyclerViewView, R.id.color_recycler_view, "field 'colorRecyclerView'", RecyclerView.class);

    View view1;
    view1 = Utils.findRequiredView(view, R.id.positive_button, "method 'positiveClick'");
    positiveButton = view1;
    // DebouncingOnClickListener ignores a further tap that arrives in quick succession, so one
    // burst of taps cannot confirm twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        dialog.positiveClick();
      }
    });

    view1 = Utils.findRequiredView(view, R.id.negative_button, "method 'negativeClick'");
    negativeButton = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        dialog.negativeClick();
      }
    });
  }

  @Override
  public void unbind() {
    GroupColorDialog dialog = this.dialog;
    // A second unbind throws, so each binding can be cleared exactly once.
    if (dialog == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.dialog = null;

    dialog.topPanel = null;
    dialog.alertTitle = null;
    dialog.alertSubTitle = null;
    dialog.colorRecyclerView = null;

    positiveButton.setOnClickListener(null);
    positiveButton = null;
    negativeButton.setOnClickListener(null);
    negativeButton = null;
  }
}

/*
 * Fills the card, thumbnail, three text labels, three action buttons and progress bar of a
 * map-list row holder from its row view, and nulls them again on unbind. No listeners are
 * installed here; the adapter sets them each time it binds a row. A binding can be cleared only
 * once.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class MapManagementFragment$MapAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MapManagementFragment.MapAdapter.ViewHolder target;

  /**
   * Every view is required, so a row layout that lacks any of these ids, or gives one of them a
   * different view type, fails when the holder is constructed.
   */
  public MapManagementFragment$MapAdapter$ViewHolder_ViewBinding(MapManagementFragment.MapAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.mapImageView = Utils.findRequiredViewAsType(source, R.id.mapImageView, "field 'mapImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.typeTextView = Utils.findRequiredViewAsType(source, R.id.type, "field 'typeTextView'", TextView.class);
    target.sizeTextView = Utils.findRequiredViewAsType(source, R.id.size, "field 'sizeTextView'", TextView.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download, "field 'downloadButton'", Button.class);
    target.updateButton = Utils.findRequiredViewAsType(source, R.id.updateButton, "field 'updateButton'", Button.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.deleteButton, "field 'deleteButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MapManagementFragment.MapAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, and throwing exposes the double unbind instead of
    // ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.mapImageView = null;
    target.titleTextView = null;
    target.typeTextView = null;
    target.sizeTextView = null;
    target.downloadButton = null;
    target.updateButton = null;
    target.deleteButton = null;
    target.progressBar = null;
  }
}

/*
 * Binds one game row for ButterKnife. The constructor finds the row's icon and title views by id
 * and stores them on the holder, and fails if either is missing or of the wrong type. unbind
 * clears both fields.
 */
package com.galvovel.izurvive.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class MainActivity$NavGamesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity.NavGamesAdapter.ViewHolder target;

  public MainActivity$NavGamesAdapter$ViewHolder_ViewBinding(MainActivity.NavGamesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iconIv = Utils.findRequiredViewAsType(source, R.id.nav_game_icon_iv, "field 'iconIv'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.nav_game_title_tv, "field 'titleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity.NavGamesAdapter.ViewHolder target = this.target;
    // Only the first unbind succeeds, because the target is nulled right after, so a repeat call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconIv = null;
    target.titleTv = null;
  }
}

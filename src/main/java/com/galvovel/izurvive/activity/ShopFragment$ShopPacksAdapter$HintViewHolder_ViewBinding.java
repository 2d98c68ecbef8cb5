/*
 * Assigns the OK button of the ad-removal hint row to its holder field, and clears that field on
 * unbind.
 */
package com.galvovel.izurvive.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class ShopFragment$ShopPacksAdapter$HintViewHolder_ViewBinding implements Unbinder {
  private ShopFragment.ShopPacksAdapter.HintViewHolder target;

  public ShopFragment$ShopPacksAdapter$HintViewHolder_ViewBinding(
      ShopFragment.ShopPacksAdapter.HintViewHolder target, View source) {
    this.target = target;

    // Throws if the view is missing or of another type; the quoted field name goes into that error
    // message.
    target.adRemovalHintOkBtn = Utils.findRequiredViewAsType(source, R.id.ad_removal_hint_ok_button, "field 'adRemovalHintOkBtn'", Button.class);
  }

  @Override
  public void unbind() {
    ShopFragment.ShopPacksAdapter.HintViewHolder target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adRemovalHintOkBtn = null;
  }
}

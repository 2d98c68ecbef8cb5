/*
 * Attaches ShopPackDetailActivity's annotated fields to views found in the given hierarchy. Each
 * required lookup fails with an error naming the field if the id is missing or has the wrong type.
 * Purchase-button clicks are routed through a debouncing listener to purchasePack. unbind nulls
 * every field, detaches that listener, and throws if called a second time.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class ShopPackDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private ShopPackDetailActivity target;

  /**
   * Kept separately so unbind can still remove the click listener after the activity's own field
   * has been nulled.
   */
  private View purchaseButtonView;

  public ShopPackDetailActivity_ViewBinding(final ShopPackDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.adRemovalHintTv = Utils.findRequiredViewAsType(source, R.id.ad_removal_hint_tv, "field 'adRemovalHintTv'", TextView.class);
    target.packDescriptionTv = Utils.findRequiredViewAsType(source, R.id.pack_description_textview, "field 'packDescriptionTv'", TextView.class);
    target.skuLoadedProgressIndicator = Utils.findRequiredViewAsType(source, R.id.sku_loaded_progress_indicator, "field 'skuLoadedProgressIndicator'", ProgressBar.class);
    // One lookup serves both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.purchase_button, "field 'purchaseButton' and method 'purchasePack'");
    target.purchaseButton = Utils.castView(view, R.id.purchase_button, "field 'purchaseButton'", Button.class);
    purchaseButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap does not start several
    // purchases.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.purchasePack();
      }
    });
    // The list order matches indices 0 to 3, which bindPack relies on to pair tiles with skin
    // types.
    target.packSkinIvList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.pack_skin0_imageview, "field 'packSkinIvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.pack_skin1_imageview, "field 'packSkinIvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.pack_skin2_imageview, "field 'packSkinIvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.pack_skin3_imageview, "field 'packSkinIvList'", TextView.class));
  }

  @Override
  public void unbind() {
    ShopPackDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.adRemovalHintTv = null;
    target.packDescriptionTv = null;
    target.skuLoadedProgressIndicator = null;
    target.purchaseButton = null;
    target.packSkinIvList = null;

    // Clearing the listener drops the anonymous listener's reference to the activity.
    purchaseButtonView.setOnClickListener(null);
    purchaseButtonView = null;
  }
}

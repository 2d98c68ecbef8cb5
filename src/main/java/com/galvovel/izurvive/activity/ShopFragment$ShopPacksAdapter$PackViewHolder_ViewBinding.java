/*
 * Looks up each view of a skin-pack row and assigns it to the matching PackViewHolder field: the
 * card, title, description, owned and promoted markers, and four skin image views. unbind nulls
 * all of them so the holder stops referencing the row's views, and it may be called only once.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class ShopFragment$ShopPacksAdapter$PackViewHolder_ViewBinding implements Unbinder {
  private ShopFragment.ShopPacksAdapter.PackViewHolder target;

  public ShopFragment$ShopPacksAdapter$PackViewHolder_ViewBinding(
      ShopFragment.ShopPacksAdapter.PackViewHolder target, View source) {
    this.target = target;

    target.packContainerCv = Utils.findRequiredViewAsType(source, R.id.pack_container_cardview, "field 'packContainerCv'", CardView.class);
    target.packTitleTv = Utils.findRequiredViewAsType(source, R.id.pack_title_textview, "field 'packTitleTv'", TextView.class);
    target.packDescriptionTv = Utils.findRequiredViewAsType(source, R.id.pack_description_textview, "field 'packDescriptionTv'", TextView.class);
    // The two marker views are taken as plain View, since only their visibility is changed.
    target.packUnlockedView = Utils.findRequiredView(source, R.id.pack_unlocked_view, "field 'packUnlockedView'");
    target.packPromotedView = Utils.findRequiredView(source, R.id.pack_promoted_view, "field 'packPromotedView'");
    // List order skin0 to skin3 defines the skin slots: bindPackViewHolder fills slot i with the
    // pack's i-th skin type and picks a color from the same index.
    target.packSkinIvList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.pack_skin0_imageview, "field 'packSkinIvList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.pack_skin1_imageview, "field 'packSkinIvList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.pack_skin2_imageview, "field 'packSkinIvList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.pack_skin3_imageview, "field 'packSkinIvList'", ImageView.class));
  }

  @Override
  public void unbind() {
    ShopFragment.ShopPacksAdapter.PackViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.packContainerCv = null;
    target.packTitleTv = null;
    target.packDescriptionTv = null;
    target.packUnlockedView = null;
    target.packPromotedView = null;
    target.packSkinIvList = null;
  }
}

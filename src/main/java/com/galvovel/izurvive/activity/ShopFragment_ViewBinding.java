/*
 * Looks up the toolbar and the pack RecyclerView in the inflated shop layout and assigns them to
 * ShopFragment's fields. unbind nulls both fields and may be called only once.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class ShopFragment_ViewBinding implements Unbinder {
  private ShopFragment target;

  public ShopFragment_ViewBinding(ShopFragment target, View source) {
    this.target = target;

    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.packsRecyclerView = Utils.findRequiredViewAsType(source, R.id.shop_packs_recyclerview, "field 'packsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShopFragment target = this.target;
    // Repeated unbinding throws, so onDestroyView must call it exactly once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.packsRecyclerView = null;
  }
}

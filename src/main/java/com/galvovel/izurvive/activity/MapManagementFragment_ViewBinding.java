/*
 * Assigns the toolbar, tab strip and pager of a MapManagementFragment from its inflated layout,
 * and nulls them again on unbind, which can run only once. These lookups run when the fragment
 * binds in onCreateView and are undone when it unbinds in onDestroyView.
 */
package com.galvovel.izurvive.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class MapManagementFragment_ViewBinding implements Unbinder {
  private MapManagementFragment target;

  public MapManagementFragment_ViewBinding(MapManagementFragment target, View source) {
    this.target = target;

    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MapManagementFragment target = this.target;
    // A second unbind throws here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}

/*
 * Looks up every view a MapFragment needs under a source view and assigns each one to the
 * fragment's fields. It also wires the download-map button so that a click calls openMapManagement
 * on the fragment. The constructor does all lookups at once, and the Utils helpers fail if a
 * required view is missing or has the wrong type. unbind reverses this by nulling every field and
 * detaching the click listener, and it can run only once per binding.
 */
package com.galvovel.izurvive.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.pelvafen.fabtoolbar.widget.FABToolbarLayout;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.widget.DistanceDisplayViewNew;
import com.mopub.mobileads.MoPubView;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  /**
   * Kept only so that unbind can remove the listener it installed, since the fragment's own
   * downloadMapFab field is nulled before that happens.
   */
  private View downloadMapFabView;

  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainer'", ViewGroup.class);
    target.pathFabToolbarLayout = Utils.findRequiredViewAsType(source, R.id.path_fab_toolbar_layout, "field 'pathFabToolbarLayout'", FABToolbarLayout.class);
    target.pathFab = Utils.findRequiredViewAsType(source, R.id.path_fab, "field 'pathFab'", FloatingActionButton.class);
    target.pubgPlanePathFab = Utils.findRequiredViewAsType(source, R.id.pubg_plane_path_fab, "field 'pubgPlanePathFab'", FloatingActionButton.class);
    // The distance display is bound to the path_toolbar id, not to an id matching its field name.
    target.distanceDisplayViewNew = Utils.findRequiredViewAsType(source, R.id.path_toolbar, "field 'distanceDisplayViewNew'", DistanceDisplayViewNew.class);
    target.adsRemovalBtn = Utils.findRequiredViewAsType(source, R.id.ads_removal, "field 'adsRemovalBtn'", ImageButton.class);
    target.annotationDragView = Utils.findRequiredViewAsType(source, R.id.annotation_drag, "field 'annotationDragView'", ImageView.class);
    target.locationSearchRecyclerView = Utils.findRequiredViewAsType(source, R.id.location_search_recycler_view, "field 'locationSearchRecyclerView'", RecyclerView.class);
    // Fetched as a plain View first, so one reference serves both the typed field and the click
    // listener; the description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.download_map_fab, "field 'downloadMapFab' and method 'openMapManagement'");
    target.downloadMapFab = Utils.castView(view, R.id.download_map_fab, "field 'downloadMapFab'", FloatingActionButton.class);
    downloadMapFabView = view;
    // The debouncing listener drops a repeated click that arrives while one is still being
    // handled, so a quick double tap opens map management once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openMapManagement();
      }
    });
    target.downloadMapTextView = Utils.findRequiredViewAsType(source, R.id.download_map_textview, "field 'downloadMapTextView'", TextView.class);
    target.downloadingMapViewGroup = Utils.findRequiredViewAsType(source, R.id.downloading_map_viewgroup, "field 'downloadingMapViewGroup'", ViewGroup.class);
    // Bound without a type check, so shopBannerView stays a plain View.
    target.shopBannerView = Utils.findRequiredView(source, R.id.shop_banner_notification_view, "field 'shopBannerView'");
    target.shopBannerTitleTv = Utils.findRequiredViewAsType(source, R.id.shop_banner_title_tv, "field 'shopBannerTitleTv'", TextView.class);
    target.shopBannerSubtitleTv = Utils.findRequiredViewAsType(source, R.id.shop_banner_subtitle_tv, "field 'shopBannerSubtitleTv'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adview, "field 'adView'", MoPubView.class);
  }

  @Override
  public void unbind() {
    MapFragment target = this.target;
    // Reading and clearing target first makes a second call throw instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.mapContainer = null;
    target.pathFabToolbarLayout = null;
    target.pathFab = null;
    target.pubgPlanePathFab = null;
    target.distanceDisplayViewNew = null;
    target.adsRemovalBtn = null;
    target.annotationDragView = null;
    target.locationSearchRecyclerView = null;
    target.downloadMapFab = null;
    target.downloadMapTextView = null;
    target.downloadingMapViewGroup = null;
    target.shopBannerView = null;
    target.shopBannerTitleTv = null;
    target.shopBannerSubtitleTv = null;
    target.adView = null;

    // The listener captures target, so clearing it removes the reference from the button back to
    // the fragment that this binding created.
    downloadMapFabView.setOnClickListener(null);
    downloadMapFabView = null;
  }
}

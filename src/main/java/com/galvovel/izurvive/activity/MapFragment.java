/*
 * Shows an offline tile map read from a downloaded map file, the user's markers fetched per group
 * from a server, optional loot overlays, a location search list, a filter drawer, and ad and shop
 * banners. onCreateView binds views and builds the path presenters and the filter fragment.
 * onResume either runs refreshMapState or swaps in a newer current map, and both routes end in
 * showMap. showMap builds a fresh BoundedMapView with its overlays and sets mapReady, which gates
 * marker reloads, annotation refreshes and loot redraws. onStart starts the ad-visibility stream
 * and a 30-second marker refresh timer, and onStop disposes both. Zoom and center are captured
 * when instance state is saved, restored in onCreate and reapplied by the next showMap.
 */
package com.galvovel.izurvive.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.pelvafen.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.adapter.LocationSearchAdapter;
import com.galvovel.izurvive.bus.BusProvider;
import com.galvovel.izurvive.bus.GroupVisibilityChangedEvent;
import com.galvovel.izurvive.bus.LootVisibilityChangedEvent;
import com.galvovel.izurvive.data.AnnotationManagement;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.data.LootMapData;
import com.galvovel.izurvive.data.LootMapHelper;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.data.MapManagementListener;
import com.galvovel.izurvive.data.PackManager;
import com.galvovel.izurvive.data.ShopMarketingManager;
import com.galvovel.izurvive.dialog.AnnotationDeleteDialog;
import com.galvovel.izurvive.dialog.GroupAddDialog;
import com.galvovel.izurvive.dialog.VersionDialog;
import com.galvovel.izurvive.exception.MapCorruptException;
import com.galvovel.izurvive.exception.NotMountedException;
import com.galvovel.izurvive.map.AnnotationGestureCallback;
import com.galvovel.izurvive.map.AnnotationOverlayItem;
import com.galvovel.izurvive.map.BoundedMapView;
import com.galvovel.izurvive.map.CustomPathOverlay;
import com.galvovel.izurvive.map.LootMap;
import com.galvovel.izurvive.map.MBOfflineTilesFileArchive;
import com.galvovel.izurvive.map.PathPresenter;
import com.galvovel.izurvive.map.PlanePathOverlay;
import com.galvovel.izurvive.map.PlanePathPresenter;
import com.galvovel.izurvive.map.SearchLocationController;
import com.galvovel.izurvive.map.TapDetectorOverlay;
import com.galvovel.izurvive.map.TapDetectorReceiver;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.Location;
import com.galvovel.izurvive.model.Map;
import com.galvovel.izurvive.model.SearchLocation;
import com.galvovel.izurvive.model.SkinPack;
import com.galvovel.izurvive.network.RequestManager;
import com.galvovel.izurvive.network.RequestManagerCallback;
import com.galvovel.izurvive.util.Optional;
import com.galvovel.izurvive.util.StorageUtils;
import com.galvovel.izurvive.widget.DistanceDisplayViewNew;
import com.mopub.mobileads.MoPubView;
import com.squareup.otto.Subscribe;

import icepick.Icepick;
import icepick.State;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

import timber.log.Timber;

/**
 * Serves as the callback for map download events, marker taps, plain map taps, and the results of
 * annotation loading and the version check.
 */
public class MapFragment extends BaseFragment implements MapManagementListener, AnnotationGestureCallback, TapDetectorReceiver, RequestManagerCallback {
    /**
     * Replaced by a new view on every successful showMap; null before the first map is shown and
     * after onDestroyView.
     */
    private BoundedMapView mapView;
    /**
     * Becomes true only as the last step of showMap and false again in onDestroyView;
     * reloadMarkers, refreshAnnotations and redrawLoot do nothing while it is false.
     */
    private boolean mapReady = false;
    /**
     * The map most recently passed to showMap. A call with an equal map returns early, so it is
     * cleared whenever the same map must be built again.
     */
    private Map currentMap;
    private Unbinder unbinder;
    /**
     * True from the start of a fetch until onAnnotationsLoaded or onLoadFailed. The animation
     * listener reads it to decide whether to spin the reload icon for another cycle.
     */
    private boolean reloading = false;
    /**
     * Inflated once per view and placed as the action view of the reload menu item while a reload
     * runs.
     */
    private ImageView reloadIcon;
    private MenuItem reloadMenuItem;
    private Animation reloadAnimation;
    private SearchLocationController searchLocationController;
    private LootMap lootMap;
    /**
     * Created anew by each showMap for the new map view; it does not exist until a map has been
     * shown.
     */
    public AnnotationManagement annotationManagement;
    /**
     * Reset to an empty instance by showMap and replaced with the loaded data when the
     * asynchronous loot load finishes.
     */
    private LootMapData lootMapData = new LootMapData();
    private PackManager packManager = App.getPackManager();
    private ShopMarketingManager shopMarketingManager = App.getShopMarketingManager();
    private FilterFragment filterFragment;
    private LocationSearchAdapter locationSearchAdapter;
    private PathPresenter pathPresenter;
    private PlanePathPresenter planePathPresenter;
    /**
     * A fresh composite is made in every onStart, because RxJava disposes anything added to an
     * already disposed composite at once.
     */
    private CompositeDisposable disposables;

    /**
     * Boxed so null can mean that no zoom was saved; showMap then keeps the map view's default
     * zoom.
     */
    @State
    protected Integer mapZoomLevel;

    /**
     * When null, showMap centers on the middle of the map's bounds instead.
     */
    @State
    protected GeoPoint mapCenter;

    /**
     * These views are bound in onCreateView and released in onDestroyView, so they are valid only
     * while the view exists.
     */
    @BindView(R.id.map_container)
    protected ViewGroup mapContainer;
    @BindView(R.id.downloading_map_viewgroup)
    protected ViewGroup downloadingMapViewGroup;
    @BindView(R.id.ads_removal)
    protected ImageButton adsRemovalBtn;
    @BindView(R.id.adview)
    protected MoPubView adView;
    @BindView(R.id.shop_banner_notification_view)
    protected View shopBannerView;
    @BindView(R.id.shop_banner_title_tv)
    protected TextView shopBannerTitleTv;
    @BindView(R.id.shop_banner_subtitle_tv)
    protected TextView shopBannerSubtitleTv;
    @BindView(R.id.toolbar_actionbar)
    protected Toolbar mActionBarToolbar;
    @BindView(R.id.download_map_fab)
    protected FloatingActionButton downloadMapFab;
    @BindView(R.id.download_map_textview)
    protected TextView downloadMapTextView;
    @BindView(R.id.location_search_recycler_view)
    protected RecyclerView locationSearchRecyclerView;
    @BindView(R.id.path_toolbar)
    protected DistanceDisplayViewNew distanceDisplayViewNew;
    @BindView(R.id.path_fab)
    protected FloatingActionButton pathFab;
    @BindView(R.id.path_fab_toolbar_layout)
    protected FABToolbarLayout pathFabToolbarLayout;
    @BindView(R.id.pubg_plane_path_fab)
    protected FloatingActionButton pubgPlanePathFab;
    @BindView(R.id.annotation_drag)
    protected ImageView annotationDragView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any view or map is built, so the first showMap already sees the saved
        // zoom and center.
        Icepick.restoreInstanceState(this, savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment, container, false);
        // The unbinder is kept so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mActionBarToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(MapManagement.getCurrentMapName());

        // Inflated without a parent because it is only ever attached as a menu item's action view.
        reloadIcon = (ImageView) inflater.inflate(R.layout.reload_icon, null);
        reloadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.reload_rotation);
        // The listener restarts the animation at the end of each cycle for as long as a reload is
        // running.
        reloadAnimation.setAnimationListener(animationListener);

        // The ads-removal button opens the shop only when there are packs to offer; its visibility
        // is set later by the ad stream in onStart.
        if (packManager.hasPacks()) {
            adsRemovalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showShopScreen();
                }
            });
        }

        // Built once per view; showMap binds them to the overlays of each new map.
        pathPresenter = new PathPresenter(distanceDisplayViewNew, pathFab, pathFabToolbarLayout);
        planePathPresenter = new PlanePathPresenter(pubgPlanePathFab);

        locationSearchAdapter = new LocationSearchAdapter(getContext());
        locationSearchRecyclerView.setAdapter(locationSearchAdapter);
        locationSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final DrawerLayout drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer);
        final FrameLayout filterFrame = (FrameLayout) view.findViewById(R.id.filter_frame);
        // Locking the right drawer closed stops it from being swiped open; it opens only through
        // the filter menu item.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only the filter drawer is handled. It is unlocked while open so it can be swiped
                // shut, and each opening is sent as a screen view.
                if (drawerView.equals(filterFrame)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                    Tracker tracker = App.getTracker();
                    tracker.setScreenName("Lootmap Filter");
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView.equals(filterFrame)) {
                    // Locked again on close, so a swipe cannot reopen it.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // The child fragment manager ties the filter fragment's lifetime to this fragment.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        filterFragment = new FilterFragment();
        fragmentTransaction.replace(R.id.filter_frame, filterFragment);
        fragmentTransaction.commit();

        adView.setAdUnitId(getString(R.string.mopub_banner_unit_id));
        return view;
    }

    /**
     * Chooses the preferred downloaded map, updates the download button and progress views, and
     * shows the map when one is found. It is called from onResume and onMapDownloaded while no map
     * is ready.
     */
    public void refreshMapState() {
        try {
            Map foundMap = MapManagement.findPreferredMap();

            // With no map and no download running, the download button is not shown at once. It
            // appears only if the same state still holds 200 ms later.
            if (foundMap == null && !MapManagement.isDownloading()) { // don't have map and not downloading
                Observable
                        .timer(200, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<Long>() {
                                    @Override
                                    public void accept(Long tick) throws Exception {
                                        // if still have no map after 200ms, show the download-button
                                        if (MapManagement.getCurrentMap() == null && !MapManagement.isDownloading()) {
                                            downloadMapFab.show();
                                            downloadMapTextView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable error) throws Exception {
                                        Timber.e(error, "Error when checking for current map downloads.");
                                    }
                                }
                        );
            } else {
                // A map exists or a download is running, so any download prompt is hidden at once.
                downloadMapFab.hide();
                downloadMapTextView.setVisibility(View.GONE);
            }

            // show progress-bar when map is downloading
            downloadingMapViewGroup.setVisibility((foundMap == null && MapManagement.isDownloading()) ? View.VISIBLE : View.GONE);

            // The map is made current before showMap, so the title and the option menu's
            // MapManagement checks refer to it.
            if (foundMap != null) {
                MapManagement.setCurrentMap(foundMap);
                showMap(foundMap);
            }

        } catch (NotMountedException e) {
            // When storage is not mounted, only a toast is shown and none of the views above are
            // changed.
            Toast.makeText(getActivity(), getString(R.string.message_sdcard_need_mounted), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the bus handlers run only while the
        // fragment is started.
        BusProvider.getBus().register(this);
        // The result comes back through onVersionTooLow when the app is too old.
        RequestManager.validateAppVersion(this);
        Tracker tracker = App.getTracker();
        tracker.setScreenName("Map");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        disposables = new CompositeDisposable();

        // Ads are shown only when nothing has been bought and a map is present. For example,
        // purchased = false and hasMap = true gives true, so the ad becomes visible and is loaded.
        // combineLatest emits only after both sources have emitted.
        disposables.add(Observable.combineLatest(
                packManager.observeAnyPurchased(),
                MapManagement.observeCurrentMap().map(new Function<Optional<Map>, Boolean>() {
                    @Override
                    public Boolean apply(Optional<Map> mapOptional) throws Exception {
                        return mapOptional.isPresent();
                    }
                }),
                new BiFunction<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean purchased, Boolean hasMap) {
                        return !purchased && hasMap;
                    }
                }
        ).distinctUntilChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean shouldShowMediationSdks) throws Exception {
                if (!shouldShowMediationSdks) {
                    adsRemovalBtn.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                } else {
                    // Even when ads are shown, the removal button appears only when packs exist,
                    // matching the click listener set in onCreateView.
                    if (packManager.hasPacks()) {
                        adsRemovalBtn.setVisibility(View.VISIBLE);
                    }
                    adView.setVisibility(View.VISIBLE);
                    adView.loadAd();
                }
            }
        }));

        /**
         * Refresh markers in Map all 30 seconds.
         */
        disposables.add(
                Observable
                        .interval(0, 30000L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<Long>() {
                                    @Override
                                    public void accept(Long tick) {
                                        // The interval fires first at zero delay, so a refresh is
                                        // tried right after start. The network is checked here so
                                        // that offline ticks never reach reloadMarkers and its
                                        // checkInternetOrToast call.
                                        if (mapReady && App.isNetworkAvailable()) {
                                            reloadMarkers(false);
                                        }
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Timber.e(throwable, "Error when refreshing markers.");
                                    }
                                }
                        )
        );

        // A new-pack banner takes precedence over the general nudge. Each is marked as shown
        // before it is displayed, and both open the shop when tapped.
        final SkinPack bannerPack = shopMarketingManager.getBannerPack();
        if (bannerPack != null) {
            shopMarketingManager.markBannerShown();
            shopBannerView.setVisibility(View.VISIBLE);
            shopBannerTitleTv.setText(getString(R.string.shop_banner_new_pack_title, bannerPack.getTitle()));
            shopBannerSubtitleTv.setText(getString(R.string.shop_banner_new_pack_subtitle));

            Animation shopBannerAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shop_banner_animation);
            shopBannerView.startAnimation(shopBannerAnim);
            shopBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showShopScreen();
                }
            });
        } else if (shopMarketingManager.shouldShowNudge()) {
            shopMarketingManager.markNudgeShown();
            shopBannerView.setVisibility(View.VISIBLE);
            shopBannerTitleTv.setText(getString(R.string.shop_banner_nudge_title));
            shopBannerSubtitleTv.setText(getString(R.string.shop_banner_nudge_subtitle));

            Animation shopBannerAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shop_banner_animation);
            shopBannerView.startAnimation(shopBannerAnim);
            shopBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showShopScreen();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match the target codes set by the dialogs: 100 for a new marker from
        // onTap or gotoLocation, and 200 for a deletion from onAnnotationTap. The marker comes
        // back in the "data_marker" extra.
        switch (requestCode) {
            case 100:
                // DialogInterface.BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK,
                // which the delete case checks.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    Annotation annotation = (Annotation) data.getSerializableExtra("data_marker");
                    addAnnotation(annotation);
                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    Annotation annotation = (Annotation) data.getSerializableExtra("data_marker");
                    annotationManagement.removeAnnotation(annotation);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(this);
        // Stops the ad stream and the 30-second timer. onStart builds a new composite for the next
        // start.
        disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        // The map references are dropped and mapReady is cleared so a recreated view goes through
        // refreshMapState. Clearing currentMap keeps showMap from returning early when the same
        // map must be built into the new view.
        if (mapView != null) {
            mapView.destroyDrawingCache();
        }
        mapView = null;
        lootMapData = null;
        mapReady = false;
        currentMap = null;

        // Done before unbinding, while adView still points at the bound view.
        adView.destroy();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Download events are received only between onResume and onPause.
        MapManagement.addListener(this);
        if (!mapReady) {
            refreshMapState();
        } else {
            // if new map downloaded then currentMap != newMap
            if (!MapManagement.isCurrentMap(currentMap)) {
                showMap(MapManagement.getCurrentMap());
            }
        }
        // Checked again because the branch above may have just made the map ready; annotations and
        // loot are then brought up to date with any changes made while paused.
        if (mapReady) {
            refreshAnnotations();
            redrawLoot();
        }
    }

    @Override
    public void onPause() {
        try {
            // A second removal can throw IllegalArgumentException; it is logged and ignored so the
            // pause continues.
            MapManagement.removeListener(this);
        } catch (java.lang.IllegalArgumentException e) {
            Timber.w("Receiver is already unregistered");
        }

        // Annotations are persisted on every pause.
        Cache.getInstance().saveAnnotations();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The live zoom and center are copied into the saved fields before Icepick writes them.
        // Without a map view both become null, so the next showMap falls back to the bounds
        // center.
        if (mapView != null) {
            mapZoomLevel = mapView.getZoomLevel();
            //noinspection SuspiciousMethodCalls
            mapCenter = (GeoPoint) mapView.getMapCenter();
        } else {
            mapZoomLevel = null;
            mapCenter = null;
        }
        super.onSaveInstanceState(outState);
        // Must run after the fields are set, or the previous values would be written.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onMapDownloaded(Map downloadedMap, boolean preferredMap) {
        // show or hide download fab
        if (downloadedMap == null && !MapManagement.isDownloading()) {
            downloadMapFab.show();
            downloadMapTextView.setVisibility(View.VISIBLE);
        } else {
            downloadMapFab.hide();
            downloadMapTextView.setVisibility(View.GONE);
        }

        // hide/show progress view for download
        downloadingMapViewGroup.setVisibility((downloadedMap == null && MapManagement.isDownloading()) ? View.VISIBLE : View.GONE);

        if (preferredMap) {
            updateActionBarTitle();
        }
        // Only a fragment with no map ready reacts here. When a map is already shown, a newly
        // current map is picked up in onResume through the isCurrentMap check.
        if (!mapReady) {
            refreshMapState();
            // update options menu for the new map state
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDownloadStarted(Map mapInDownload) {
        // ... not used right now
    }

    @Override
    public void onMapDownloadFailed(Map mapToDownload, boolean existingMapAvailable) {
        // ... not used right now
    }

    @Override
    public void onMapDeleted() {
        // ... not used right now
    }

    /**
     * Builds a new map view for newMap from its tile archive, with the path, plane-path, tap and
     * annotation layers, and starts the loot load. It is synchronized so two calls cannot build
     * views at the same time. mapReady is set only when every step succeeds.
     */
    public synchronized void showMap(Map newMap) {
        if (newMap == null || newMap.equals(currentMap)) {
            return;
        }
        // Assigned before the checks below, so a later call with the same map returns at the first
        // check even when this call stops early, unless its archive could not be opened.
        currentMap = newMap;

        // Same mounted-storage message as refreshMapState. The map view and mapReady keep their
        // previous state.
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(getActivity(), getString(R.string.message_sdcard_need_mounted), Toast.LENGTH_LONG).show();
            return;
        }

        File mapFile = newMap.getFile();

        MBOfflineTilesFileArchive archive;
        try {
            archive = MBOfflineTilesFileArchive.open(mapFile);
        } catch (SQLiteException e) {
            // If the archive cannot be opened, the method returns and mapReady keeps its old
            // value; a later call tries this map again.
            Timber.e(e, "Map file %s cannot be opened", mapFile);
            currentMap = null;
            return;
        }

        // Used when the zoom range cannot be read. The map is still shown with these limits, and
        // the failure is logged as a corrupt map.
        int minZoom = 0;
        int maxZoom = 5;

        try {
            minZoom = archive.getMinZoom();
            maxZoom = archive.getMaxZoom();
        } catch (SQLiteException e) {
            // The hash only enriches the log entry and stays empty when hashing fails.
            String mapHash = "";
            try {
                mapHash = newMap.getHashLocal(true);
            } catch (NoSuchAlgorithmException | FileNotFoundException e2) {
                Timber.e(e, "Error while creating local hash");
            }

            Timber.e(
                    new MapCorruptException("Could not open map-database", e),
                    "Error opening map with uid: %s and hash: %s", newMap.getUid(), mapHash
            );
        }

        // Screen density is clamped to the range 1.0 to 1.8 and scales the tile size. Density 3.0
        // gives 1.8 and (int)(256 × 1.8) = 460 px; density 0.75 gives 1.0 and 256 px; density 1.5
        // gives 384 px.
        double pixelScale = Math.max(Math.min(getResources().getDisplayMetrics().density, 1.8), 1.0);
        final XYTileSource source = new XYTileSource("mbtiles",
                minZoom, maxZoom, (int) (256 * pixelScale), ".jpeg", new String[]{"http://example.org/"});
        MapTileModuleProviderBase moduleProvider;

        final SimpleRegisterReceiver receiver = new SimpleRegisterReceiver(getActivity());

        final IArchiveFile[] files = { archive };

        // The only tile module reads from the opened archive, and the map view is also told not to
        // use a data connection.
        moduleProvider = new MapTileFileArchiveProvider(receiver, source, files);
        final MapTileProviderArray tileProvider = new MapTileProviderArray(source, null, new MapTileModuleProviderBase[]{moduleProvider});

        // replace old map
        if (mapView != null) {
            mapView.removeAllViews();
            mapContainer.removeView(mapView);
        }

        final BoundingBox bounds = newMap.getWrappedBoundingBox();
        mapView = new BoundedMapView(getActivity().getBaseContext(), tileProvider, archive);
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(false);
        mapView.setUseDataConnection(false);
        // With repetition off and the scroll area limited to the map's bounds, the user cannot pan
        // off the map.
        mapView.setHorizontalMapRepetitionEnabled(false);
        mapView.setVerticalMapRepetitionEnabled(false);

        mapView.setBackgroundResource(R.color.map_background);

        mapView.setScrollableAreaLimitDouble(bounds);
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 draws the map beneath the container's other children, such as the buttons and
        // the drag image.
        mapContainer.addView(mapView, 0);

        mapView.setKeepScreenOn(true);
        // The saved zoom and center from the last state save are reapplied, so a rebuilt view
        // keeps the user's position.
        if (mapZoomLevel != null) {
            mapView.getController().setZoom(mapZoomLevel);
        }
        if (mapCenter != null) {
            mapView.getController().setCenter(mapCenter);
        } else {
            mapView.getController().setCenter(bounds.getCenter());
        }

        // Replaces any previous instance, whose map view has just been removed.
        annotationManagement = new AnnotationManagement(mapView, getActivity(), annotationDragView);

        // Overlays are added in this order: the tap detector, the measured path, then the plane
        // path.
        TapDetectorOverlay tapDetectorOverlay = new TapDetectorOverlay(getActivity(), this);
        mapView.getOverlays().add(tapDetectorOverlay);

        // The path overlay gets the map's pixel-to-meter and running and sprinting speed ratios,
        // and its dark-theme flag.
        CustomPathOverlay pathOverlay = new CustomPathOverlay(getActivity(), mapView, BoundedMapView.getPixelScale(),
                newMap.getPixelToMeterRatio(),
                newMap.getMeterToSecondRunRatio(),
                newMap.getMeterToSecondSprintRatio(),
                newMap.isThemeDark());
        mapView.getOverlays().add(pathOverlay);

        PlanePathOverlay planePathOverlay = new PlanePathOverlay(mapView, newMap.getPlanePathParams());

        mapView.getOverlays().add(planePathOverlay);
        // The presenters made in onCreateView now drive the overlays of this map.
        pathPresenter.bindPath(newMap, pathOverlay);

        planePathPresenter.bindPlanePath(newMap, planePathOverlay);

        // Annotations from the cache are drawn into the new view right away, before any network
        // reload.
        annotationManagement.refreshAnnotations(this);

        // Starts empty, so redrawLoot and the filters do not use a previous map's data before the
        // load finishes.
        lootMapData = new LootMapData();
        if (newMap.supportsLoot()) {
            // Loading runs on the io scheduler and the result is delivered on the main thread,
            // where views may be touched.
            LootMapHelper.loadLootMapData(getContext(), newMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LootMapData>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                        @Override
                        public void onNext(LootMapData lootMapData) {
                            onLootMapLoaded(lootMapData);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Error while update loot-map");
                        }

                        @Override
                        public void onComplete() {

                        }

                        // The view may have been destroyed before the load finished. In that case
                        // only the data is stored, and no LootMap is built or sent to the filter
                        // fragment.
                        private void onLootMapLoaded(LootMapData newLootMapData) {
                            lootMapData = newLootMapData;
                            if (mapView != null && newLootMapData != null) {
                                lootMap = new LootMap(mapView, newLootMapData);
                                filterFragment.updateLootData(newLootMapData);
                            }
                        }
                    });
        }
        // Tied to the new map view; gotoLocation uses it to mark a searched point.
        searchLocationController = new SearchLocationController(mapView);
        // Set last, so any early return above leaves mapReady as it was.
        mapReady = true;
    }

    /**
     * Fetches all annotations again when a map is ready, the device is online, a refresh is needed
     * and groups exist. A user-requested reload with no groups opens the group dialog; the timer
     * path just returns.
     */
    public void reloadMarkers(boolean explicitUserRequest) {
        if (!mapReady || !App.checkInternetOrToast(getString(R.string.message_internet_offline_marker_reload))) {
            return;
        }

        if (!annotationManagement.getRefreshNeeded()) {
            return;
        }

        if (!Cache.getInstance().hasGroups()) {
            if (explicitUserRequest) {
                showGroupAddDialog();
            }
            return;
        }

        // reloadMenuItem exists only after the options menu has been created. Otherwise
        // onCreateOptionsMenu starts the spinner later by reading reloading.
        if (reloadMenuItem != null) {
            reloadIcon.startAnimation(reloadAnimation);
            MenuItemCompat.setActionView(reloadMenuItem, reloadIcon);
        }

        reloading = true;
        // The cache is emptied before fetching, and the results are added back through
        // onAnnotationsLoaded.
        Cache.getInstance().clearAnnotations();

        RequestManager.fetchAllAnnotations(this);

        // after an explicit reload, tell the user when all groups are hidden
        if (explicitUserRequest) {
            // Only reached with at least one group, because of the hasGroups check above. The flag
            // stays true only if no group is visible.
            boolean allGroupsAreHidden = true;
            for (Group group : Cache.getInstance().getGroups()) {
                if (group.isVisible()) {
                    allGroupsAreHidden = false;
                    break;
                }
            }
            if (allGroupsAreHidden) {
                Toast.makeText(App.getAppContext(), getString(R.string.message_reload_group_all_filtered), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAnnotationsLoaded(Group group, Set<Annotation> annotations) {
        Cache.getInstance().addAnnotations(group, annotations);
        annotationManagement.refreshAnnotations(this);
        reloading = false;
    }

    @Override
    public void onLoadFailed() {
        // Clears reloading here too, so the spinner stops even when the fetch fails.
        reloading = false;
    }

    @Override
    public boolean onTap(GeoPoint geoPoint) {
        if (pathPresenter.tryAddPoint(geoPoint)) {
            return true;
        }

        // getString and getActivity need an attached fragment, so a tap on a detached fragment is
        // just consumed.
        if (!isAdded()) return true;

        if (!App.checkInternetOrToast(getString(R.string.message_internet_offline_marker_add))) {
            return true;
        }

        if (Cache.getInstance().hasGroups()) {
            try {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                NewMarkerDialogFragment markerDialogFragment = NewMarkerDialogFragment.newInstance(geoPoint, currentMap);
                markerDialogFragment.setTargetFragment(this, 100);
                markerDialogFragment.show(fm, "fragment_annotation_add_dialog");
            } catch (IllegalStateException e) {
                Timber.e(e, "Error when opening MarkerDialogFragment");
            }
        } else {
            showGroupAddDialog();
        }
        return true;
    }

    public void showGroupAddDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        GroupAddDialog groupAddDialog = new GroupAddDialog();
        groupAddDialog.show(fm, "fragment_group_add_dialog");
    }

    /**
     * Sends two analytics events, one for the marker type and one for its skin, then stores and
     * redraws the marker. The user is warned when the marker's group is hidden by the filter.
     */
    public void addAnnotation(Annotation annotation) {
        Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Markers")
                .setAction("Add")
                .setLabel(annotation.getType().getName())
                .build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Markers")
                .setAction("Use skin")
                .setLabel(annotation.getSkinType().getDrawableIdentifier())
                .build());
        annotationManagement.addAnnotation(annotation);
        refreshAnnotations();
        if (!annotation.getGroup().isVisible()) {
            Toast.makeText(App.getAppContext(), getString(R.string.message_marker_add_group_filtered), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onAnnotationTap(final AnnotationOverlayItem item) {
        if (App.checkInternetOrToast(getString(R.string.message_internet_offline_marker_delete))) {
            App.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Markers")
                    .setAction("Delete")
                    .build());
            if (item.getAnnotation().userHasRights()) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                AnnotationDeleteDialog markerDialogFragment = AnnotationDeleteDialog.newInstance(item.getAnnotation());
                markerDialogFragment.setTargetFragment(this, 200);
                markerDialogFragment.show(fm, "fragment_annotation_delete_dialog");
            } else {
                Toast.makeText(App.getAppContext(), getString(R.string.message_marker_delete_no_permission), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.map, menu);

        // Kept so reloadMarkers and the animation listener can set and clear the spinner action
        // view.
        reloadMenuItem = menu.findItem(R.id.menu_reload);
        reloadMenuItem.setVisible(true);
        // The menu can be recreated while a reload is running; the spinner is then put back.
        if (reloading) {
            reloadIcon.startAnimation(reloadAnimation);
            MenuItemCompat.setActionView(reloadMenuItem, reloadIcon);
        }

        final MenuItem searchItem = menu.findItem(R.id.menu_search);

        final SearchView searchView = (SearchView) searchItem.getActionView();

        String searchHint = App.getAppContext().getString(R.string.text_location_search_hint);
        // The hint is set only when the string is non-empty.
        if (!TextUtils.isEmpty(searchHint)) {
            searchView.setQueryHint(searchHint);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit to the SearchView's default handling. Each text
                // change filters the adapter instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                locationSearchAdapter.getFilter().filter(newText);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding search shows the result list with a slide-up and hides every other
                // menu item; collapsing reverses both and hides the keyboard.
                locationSearchRecyclerView.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
                locationSearchRecyclerView.startAnimation(anim);
                setOtherItemsVisible(menu, searchItem, false);
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
                locationSearchRecyclerView.startAnimation(anim);
                locationSearchRecyclerView.setVisibility(View.GONE);
                setOtherItemsVisible(menu, searchItem, true);
                return true; // Return true to collapse action view
            }
        });

        locationSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden as soon as the result list starts to move.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        locationSearchAdapter.setOnItemClickListener(new LocationSearchAdapter.OnLocationItemClickListener() {
            @Override
            public void onLocationClick(Location location) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                // Collapsing first runs the collapse listener, which hides the list and restores
                // the other items, before the map moves.
                searchItem.collapseActionView();
                gotoLocation(searchView, location);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem filterItem = menu.findItem(R.id.menu_filter);
        if (filterItem != null) {
            filterItem.setVisible(MapManagement.getCurrentMap() != null && MapManagement.getCurrentMap().supportsLoot());
        } else {
            Timber.d(new NullPointerException("filterItem null"), "FilterItem is null when preparing options menu.");
        }

        MenuItem reloadItem = menu.findItem(R.id.menu_reload);
        if (reloadItem  != null) {
            reloadItem.setVisible(MapManagement.getCurrentMap() != null);
        } else {
            Timber.d(new NullPointerException("reloadItem null"), "ReloadItem is null when preparing options menu.");
        }

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            searchItem.setVisible(MapManagement.getCurrentMap() != null && MapManagement.getCurrentMap().supportsLocations());
        } else {
            Timber.d(new NullPointerException("searchItem null"), "SearchItem is null when preparing options menu.");
        }


        // The search adapter is reloaded with the current map's locations on every menu
        // preparation, so it follows map changes.
        if (MapManagement.getCurrentMap() != null && MapManagement.getCurrentMap().supportsLocations() && locationSearchAdapter != null){
            locationSearchAdapter.setData(MapManagement.getCurrentMap().getLocations(),
                    MapManagement.getCurrentMap().getLocationParams());
        }
    }

    /**
     * Items are compared by identity, so only the exact item passed in keeps its visibility.
     */
    private void setOtherItemsVisible(Menu menu, MenuItem currItem, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != currItem) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Zooms to level 5 and centers on the location. A SearchLocation is also marked on the map and
     * paired with a snackbar that offers to add a marker there; the mark is cleared when the
     * snackbar is dismissed. Any other location puts its English name into the query.
     */
    public void gotoLocation(SearchView searchView, Location location) {
        if (mapView != null && location.getCoordinate() != null) {
            mapView.getController().setZoom(5);
            Tracker tracker = App.getTracker();
            if (location instanceof SearchLocation){
                if (searchLocationController != null){
                    searchLocationController.setSearchLocation(location.getCoordinate());
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Locations")
                            .setAction("goto search")
                            .build());
                }
                Snackbar.make(mapContainer, R.string.message_marker_add_question, Snackbar.LENGTH_LONG)
                        .setActionTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_action_text))
                        .setAction(R.string.message_marker_add, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The snackbar can outlive the fragment's attachment, so the add
                                // flow runs only while the fragment is attached.
                                if (isAdded()){
                                    if (App.checkInternetOrToast(getString(R.string.message_internet_offline_marker_add))) {
                                        if (Cache.getInstance().hasGroups()) {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            NewMarkerDialogFragment markerDialogFragment = NewMarkerDialogFragment.newInstance(location.getCoordinate(), currentMap);
                                            markerDialogFragment.setTargetFragment(MapFragment.this, 100);
                                            markerDialogFragment.show(fm, "fragment_annotation_add_dialog");
                                        } else {
                                            showGroupAddDialog();
                                        }
                                    }
                                }

                            }
                        })
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                                // The search mark is cleared on every dismissal, including after
                                // the add action, and the map is redrawn without it.
                                searchLocationController.setSearchLocation(null);
                                if (mapView != null){
                                    mapView.invalidate();
                                }
                            }
                        })
                        .show();
            } else {
                searchView.setQuery(location.getNameEN(), false);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Locations")
                        .setAction("goto")
                        .setLabel(location.getNameEN())
                        .build());
            }

            searchView.clearFocus();
            // Done after either branch, so both kinds of location end centered.
            mapView.centerOnPoint(location.getCoordinate());
        }
    }


    @OnClick(R.id.open_download_screen_btn)
    public void openMapManagement(){
        ((MainActivity) getActivity()).showMapManagementScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer);
        switch (item.getItemId()) {
            case R.id.menu_reload:
                // A manual reload passes true, so with no groups the user gets the group dialog
                // instead of nothing.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                App.getTracker().send(new HitBuilders.EventBuilder().setCategory("General").setAction("Manual Reload").build());
                reloadMarkers(true);
                return true;
            case R.id.menu_filter:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                return true;
            case R.id.menu_search:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                return false;
            default:
                return false;
        }
    }

    /**
     * Delivered only between onStart and onStop, while this fragment is registered on the bus.
     */
    @Subscribe
    public void onLootVisibilityChanged(LootVisibilityChangedEvent event) {
        redrawLoot();
    }

    @Subscribe
    public void onGroupVisibilityChanged(GroupVisibilityChangedEvent event) {
        refreshAnnotations();
    }

    public void redrawLoot() {
        // lootMap exists only after a loot load for a supported map has finished with a live view.
        if (mapReady && mapView != null && lootMap != null) {
            lootMap.updateVisibility(mapView, lootMapData);
        }
    }

    public void refreshAnnotations() {
        // annotationManagement is created by showMap, so the mapReady check keeps this from
        // running before the first map.
        if (mapReady) {
            annotationManagement.refreshAnnotations(this);
        }
    }

    @Override
    public void onVersionTooLow() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        VersionDialog versionDialog = new VersionDialog();
        versionDialog.show(fm, "fragment_version_dialog");
    }

    public void updateActionBarTitle() {
        // The name comes from MapManagement, so it is correct only after the current map has been
        // set there.
        String mapName = MapManagement.getCurrentMapName();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mapName);
    }

    /**
     * Drives the reload spinner one cycle at a time. The spinner stops only when a cycle ends
     * after reloading has become false.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // нечего здесь делать
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (reloading) {
                reloadIcon.startAnimation(reloadAnimation);
            } else {
                reloadIcon.clearAnimation();
                // Removing the action view brings back the plain reload icon of the menu item.
                MenuItemCompat.setActionView(reloadMenuItem, null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}

/*
 * Shows the maps in tabs, with one tab and one grid per map kind, and lets the user open,
 * download, update or delete each map. onCreateView groups MapManagement's list by kind and builds
 * a pager whose pages each own a MapAdapter, recorded in mapAdapters by page position. While
 * resumed, the fragment is registered as a MapManagement listener and polls download progress
 * every second, passing the same snapshot to every adapter so that rows with progress entries
 * redraw. Each row works out its buttons and click behaviour from availability, download state and
 * version only when it is bound, so a change reaches a row only through a rebind notification.
 */
package com.galvovel.izurvive.activity;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.data.MapManagementListener;
import com.galvovel.izurvive.exception.NotMountedException;
import com.galvovel.izurvive.model.DownloadProgress;
import com.galvovel.izurvive.model.Map;
import com.galvovel.izurvive.widget.RecyclerView.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Receives MapManagement callbacks only between onResume and onPause, where it adds itself as a
 * listener and then removes itself.
 */
public class MapManagementFragment extends BaseFragment
    implements MapManagementListener {
  private Unbinder viewUnbinder;
  private CompositeDisposable disposables;
  /**
   * Keyed by pager position and filled as the pager creates pages; cleared on each onCreateView so
   * adapters of an earlier view are dropped.
   */
  private HashMap<Integer, MapAdapter> mapAdapters = new HashMap<>();
  @BindView(R.id.toolbar_actionbar)
  protected Toolbar mActionBarToolbar;
  @BindView(R.id.tabLayout)
  protected TabLayout mTabLayout;
  @BindView(R.id.viewPager)
  protected ViewPager mViewPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.map_management_fragment, container, false);
    // Held so onDestroyView can release the bound views.
    viewUnbinder = ButterKnife.bind(this, view);

    ((AppCompatActivity) getActivity()).setSupportActionBar(mActionBarToolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navdrawer_item_maps);

    List<Map> maps = MapManagement.getMaps();
    // Kinds keep the order in which they first appear. For maps of kinds A, B, A, the tabs are A
    // then B, and tab A holds two maps.
    final java.util.Map<String, List<Map>> mapsByKind = new HashMap<>();
    final List<String> kinds = new ArrayList<>();
    for (Map map : maps) {
      String kind = map.getKindName();
      if (!mapsByKind.containsKey(kind)) {
        mapsByKind.put(kind, new ArrayList<Map>());
        kinds.add(kind);
      }
      mapsByKind.get(kind).add(map);
    }
    mapAdapters.clear();

    // Read once and captured by the page adapter, so every page uses the same column count.
    final int columns = getResources().getInteger(R.integer.maps_columns);

    // Setting the offscreen limit to the number of kinds keeps every page the pager has created,
    // so pages are not torn down as the user swipes.
    mViewPager.setOffscreenPageLimit(kinds.size());
    // 8 dp converted to pixels with the system density, for example 16 px at density 2.0.
    mViewPager.setPageMargin((int) (Resources.getSystem().getDisplayMetrics().density * 8));
    mViewPager.setAdapter(new PagerAdapter() {
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.recyclerview_maps, container, false);
        RecyclerView gridView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        gridView.addItemDecoration(new SpaceItemDecoration(getContext()));
        gridView.setHasFixedSize(true);
        gridView.setItemAnimator(null);
        gridView.setLayoutManager(new GridLayoutManager(container.getContext(), columns));
        // Each page starts with an empty progress map; the one-second poll supplies real progress
        // later.
        gridView.setAdapter(new MapAdapter(mapsByKind.get(kinds.get(position)), new HashMap<Map, DownloadProgress>()));
        // Replaces any adapter stored earlier for this position.
        mapAdapters.put(position, ((MapAdapter) gridView.getAdapter()));

        container.addView(layout, 0);
        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity.
        return layout;
      }

      @Override
      public int getCount() {
        return kinds.size();
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return kinds.get(position);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }
    });

    mTabLayout.setupWithViewPager(mViewPager);
    // With one kind or none the tab strip adds nothing, so it is hidden.
    if (mTabLayout.getTabCount() <= 1) {
      mTabLayout.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    MapManagement.addListener(this);

    // Rows read availability only when they are bound, so rebinding every row on resume picks up
    // changes made while the fragment was paused.
    for (MapAdapter adapter : mapAdapters.values()) {
      adapter.notifyDataSetChanged();
    }

    // Poll the download progress once per second on the main thread
    disposables = new CompositeDisposable();
    // The first tick fires one second after subscribing, not at once. An error only gets logged
    // and ends the stream until the next onResume creates a new one.
    disposables.add(Observable.interval(1000L, TimeUnit.MILLISECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Long>() {
              @Override
              public void accept(Long value) {
                updateDownloadProgress();
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) {
                Timber.e(throwable, "Error when updating download progress.");
              }
            })
          );
  }

  @Override
  public void onStart() {
    super.onStart();
    Tracker t = App.getTracker();
    t.setScreenName("Maps Manager");
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the poll so no updates reach the adapters while paused; the null check covers a pause
    // with no preceding resume.
    if (disposables != null) disposables.dispose();
    MapManagement.removeListener(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulls the toolbar, tabs and pager, while the adapters in mapAdapters stay until the next
    // onCreateView clears them.
    viewUnbinder.unbind();
  }

  /**
   * Every adapter gets the same snapshot, and each one redraws only the rows for maps listed in
   * it.
   */
  public void updateDownloadProgress() {
    java.util.Map<Map, DownloadProgress> downloadProgress = MapManagement.getDownloadProgress();
    for (MapAdapter adapter : mapAdapters.values()) {
      adapter.setDownloadProgress(downloadProgress);
    }
  }

  /**
   * An adapter that does not list the map ignores it, so only the page holding the map redraws.
   */
  public void refreshMap(Map map) {
    for (MapAdapter adapter : mapAdapters.values()) {
      adapter.notifyMapChanged(map);
    }
  }

  public void refreshAllMapAdapters() {
    for (MapAdapter adapter : mapAdapters.values()) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onMapDeleted() {}

  @Override
  public void onMapDownloaded(Map map, boolean showContentOnCompletion) {
    refreshMap(map);
  }

  @Override
  public void onDownloadStarted(Map map) {
    // Pushes progress right away instead of waiting for the next poll tick, so a newly started
    // map's row can redraw sooner.
    updateDownloadProgress();
  }

  @Override
  public void onMapDownloadFailed(Map map, boolean showErrorMessage) {
    refreshMap(map);
  }

  /**
   * Does nothing when the fragment is detached. Inside MainActivity it switches to the map screen,
   * and inside BoardingActivity it starts MainActivity and finishes the current activity.
   */
  private void returnToMainActivity() {
    if (getActivity() == null) return;
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).showMapScreen();
    }
    if (getActivity() instanceof BoardingActivity) {
      startActivity(new Intent(getActivity(), MainActivity.class));
      getActivity().finish();
    }
  }

  /**
   * Lists one kind's maps and holds the latest progress snapshot it was given, while each row is
   * rebuilt from MapManagement state every time it is bound.
   */
  public class MapAdapter extends RecyclerView.Adapter<MapAdapter.ViewHolder> {
    private List<Map> maps;
    private java.util.Map<Map, DownloadProgress> downloadProgressByMap;

    public class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.card_view)
      public CardView cardView;
      @BindView(R.id.mapImageView)
      public ImageView mapImageView;
      @BindView(R.id.title)
      public TextView titleTextView;
      @BindView(R.id.type)
      public TextView typeTextView;
      @BindView(R.id.size)
      public TextView sizeTextView;
      @BindView(R.id.download)
      public Button downloadButton;
      @BindView(R.id.updateButton)
      public Button updateButton;
      @BindView(R.id.deleteButton)
      public Button deleteButton;
      @BindView(R.id.progress)
      public ProgressBar progressBar;

      public ViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
      }
    }

    /**
     * A disabled map is kept only when it is already available. If storage is not mounted,
     * availability cannot be checked, so disabled maps are dropped and all others are kept.
     */
    public MapAdapter(List<Map> maps, java.util.Map<Map, DownloadProgress> downloadProgressByMap) {
      List<Map> mapsWithFilter = new ArrayList<>();
      for (Map map : maps) {
        try {
          if (!map.isDisabled() || MapManagement.isMapAvailable(map))
            mapsWithFilter.add(map);
        } catch (NotMountedException e) {
          if (!map.isDisabled())
            mapsWithFilter.add(map);
        }
      }

      this.maps = mapsWithFilter;
      this.downloadProgressByMap = downloadProgressByMap;
    }

    @Override
    public MapAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maps_row, parent, false);
      MapAdapter.ViewHolder holder = new MapAdapter.ViewHolder(view);
      return holder;
    }

    @Override
    public void onBindViewHolder(final MapAdapter.ViewHolder holder, int position) {
      final Map map = maps.get(position);
      // Looks up the thumbnail drawable by name at run time, and an unknown name yields 0.
      final int mapResourceId =
          App.getAppContext().getResources().getIdentifier(
              map.getThumbnailDrawableName(),
              "drawable",
              App.getAppContext().getPackageName()
          );
      holder.mapImageView.setImageResource(mapResourceId);
      holder.titleTextView.setText(map.getName());
      holder.typeTextView.setText(map.getTypeStringResourceID());
      // Size uses the default locale's digit grouping, for example 1234 becomes "1,234 MB" in an
      // English locale.
      holder.sizeTextView.setText(NumberFormat.getNumberInstance().format(map.getSize()) + " MB");

      // These flags are captured when the row is bound, and the click handlers below act on them
      // until the row is bound again.
      final boolean downloading = MapManagement.isMapDownloading(map);
      final boolean needUpdate = !map.isLatestVersion(false);
      boolean mapAvailableLogical;
      try {
        mapAvailableLogical = MapManagement.isMapAvailable(map);
      } catch (NotMountedException e) {
        Timber.d(e, "Error when checking map availability");
        // Unmounted storage counts as not available, so the row falls through to the downloading
        // or download state.
        mapAvailableLogical = false;
      }
      final boolean available = mapAvailableLogical;
      holder.cardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // An available map is opened even while a download runs. Otherwise a downloading map
          // shows a notice, and any other map pulses its download button.
          if (available) {
            MapManagement.setCurrentMap(map);
            returnToMainActivity();
          } else if (downloading) {
            Snackbar
                .make(view, getString(R.string.message_map_still_downloading, map.getName()), Snackbar.LENGTH_SHORT)
                .show();
          } else {
            // Pulse the download button to hint that the map has to be downloaded first
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.start();
            // Runs once forward and once back between the two colours; ArgbEvaluator blends each
            // channel separately, and DARKEN applies the result as a tint on the button
            // background.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0xFFFFFFFF, 0xFFB0B0B0);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setRepeatCount(1);
            valueAnimator.setEvaluator(new ArgbEvaluator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animator) {
                holder.downloadButton.getBackground().setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.DARKEN);
              }
            });
            AnimatorSet.Builder colorSetBuilder = animatorSet.play(valueAnimator);

            // The z property exists only from Lollipop on, so older devices get the colour pulse
            // alone.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              Resources resources = getContext().getResources();
              float maxElevation = resources.getDimension(R.dimen.map_download_button_animation_elevation);
              ObjectAnimator elevationAnimation = ObjectAnimator.ofFloat(
                  holder.downloadButton,
                  "z",
                  new float[] {0, maxElevation}
              );
              elevationAnimation.setRepeatMode(ValueAnimator.REVERSE);
              elevationAnimation.setRepeatCount(1);
              colorSetBuilder.with(elevationAnimation);
            }

            animatorSet.start();
            return;

          }
        }
      });

      holder.downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            MapManagement.startDownload(map);
          } catch (NotMountedException e) {
            Toast.makeText(getActivity(), getString(R.string.message_sdcard_need_mounted), Toast.LENGTH_LONG).show();
          }
        }
      });

      holder.updateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            MapManagement.updateMap(map);
          } catch (NotMountedException e) {
            Toast.makeText(getActivity(), getString(R.string.message_sdcard_need_mounted), Toast.LENGTH_LONG).show();
          }
        }
      });

      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            MapManagement.removeMap(map);
            // Rebinding this row re-reads availability, which moves it to the download state.
            notifyItemChanged(holder.getAdapterPosition());
            Toast.makeText(getActivity(), getString(R.string.message_map_deleted, map.getName()), Toast.LENGTH_SHORT).show();
          } catch (NotMountedException e) {
            Toast.makeText(getActivity(), getString(R.string.message_sdcard_need_mounted), Toast.LENGTH_LONG).show();
          }
        }
      });

      // The three branches cover every case, and the last test always holds when it is reached.
      // INVISIBLE keeps a view's space, while GONE removes it from the layout.
      if (available) {
        holder.downloadButton.setVisibility(View.INVISIBLE);
        holder.updateButton.setVisibility(needUpdate ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
      } else if (downloading) {
        holder.downloadButton.setVisibility(View.INVISIBLE);
        holder.updateButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.INVISIBLE);
        DownloadProgress progress = downloadProgressByMap.get(map);
        // Both counts must be positive for a determinate bar. With 5 of 20 bytes done, max becomes
        // 20 and progress 5; otherwise the bar spins indeterminately.
        if (progress != null && progress.getBytesDownloaded() > 0 && progress.getBytesTotal() > 0) {
          holder.progressBar.setMax((int)progress.getBytesTotal());
          holder.progressBar.setProgress((int)progress.getBytesDownloaded());
          holder.progressBar.setIndeterminate(false);
        } else {
          holder.progressBar.setMax(0);
          holder.progressBar.setProgress(0);
          holder.progressBar.setIndeterminate(true);
        }
        holder.progressBar.setVisibility(View.VISIBLE);
      } else if (!available) {
        int downloadButtonVisibility;
        // A disabled map has a row only if it was available when the adapter was built, and once
        // it is no longer available it offers no download.
        if (map.isDisabled()) {
          downloadButtonVisibility = View.GONE;
        } else {
          downloadButtonVisibility = View.VISIBLE;
        }
        holder.downloadButton.setVisibility(downloadButtonVisibility);
        holder.updateButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public int getItemCount() {
      return maps.size();
    }

    /**
     * Replaces the snapshot instead of merging it, and redraws only maps present in the new one,
     * so a map missing from it keeps its old row until another rebind.
     */
    public void setDownloadProgress(java.util.Map<Map, DownloadProgress> downloadProgressByMap) {
      this.downloadProgressByMap = downloadProgressByMap;
      for (Map map : this.downloadProgressByMap.keySet()) {
        notifyMapChanged(map);
      }
    }

    public void notifyMapChanged(Map map) {
      final int index = maps.indexOf(map);
      if (index != -1) {
        // Posted to the main looper so callers on any thread can use it, while the index is fixed
        // at the moment of the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            notifyItemChanged(index);
          }
        });
      }
    }
  }
}

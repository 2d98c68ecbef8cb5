/*
 * Hosts the main screen: a navigation drawer whose items swap fragments into one content frame,
 * plus a header that expands into a list of games to launch or open on the web. Navigation runs
 * through switchContent, which can show a MoPub interstitial before the map. replaceContent then
 * commits the transaction and records currentFragment. Rx subscriptions made in onCreate keep the
 * drawer's map title, the interstitial and the shop badge in step with the selected map and
 * purchases, and onDestroy disposes them. Map management listeners are attached only between
 * onStart and onStop.
 */
package com.galvovel.izurvive.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.data.AdManager;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.data.MapManagementListener;
import com.galvovel.izurvive.data.MapManagementUpdateListener;
import com.galvovel.izurvive.data.PackManager;
import com.galvovel.izurvive.data.ShopMarketingManager;
import com.galvovel.izurvive.dialog.MapUpdateAvailableDialog;
import com.galvovel.izurvive.exception.NotMountedException;
import com.galvovel.izurvive.model.GameItem;
import com.galvovel.izurvive.model.Map;
import com.galvovel.izurvive.rate.RateMeMaybe;
import com.galvovel.izurvive.util.Optional;
import com.galvovel.izurvive.widget.BadgeView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class MainActivity extends PurchaseActivity implements MapManagementListener, MapManagementUpdateListener {
	private static final String DIALOG_MAP_UPDATE_AVAILABLE_TAG = "map_update_available_dialog_fragment_tag";

	/**
	 * Manager references are fetched once, at construction, so they exist before onCreate uses
	 * them.
	 */
	private AdManager adManager = AdManager.getInstance();
	private PackManager packManager = App.getPackManager();
	private ShopMarketingManager shopMarketingManager = App.getShopMarketingManager();

	@BindView(R.id.drawer_layout) protected DrawerLayout mDrawerLayout;
	@BindView(R.id.nav_view) protected NavigationView mNavigationView;
	protected RecyclerView gameList;
	protected ImageButton expandButton;
	/**
	 * Fragment last handed to replaceContent, or the one restored from content_frame. Back
	 * handling, update notices and the fade-out all branch on its type.
	 */
	private Fragment currentFragment;

	/**
	 * True while the header shows the game list in place of the menu groups; changed only through
	 * setNavExpanded.
	 */
	private boolean navExpanded = false;
	/**
	 * Delays drawer-triggered fragment swaps until the drawer has had time to close.
	 */
	private Handler handler;
	/**
	 * Non-null only while the ad gate in onCreate says ads should load. Each change of that gate
	 * destroys it and then replaces it or clears it.
	 */
	private MoPubInterstitial interstitial;

	/**
	 * Collects every subscription made in onCreate so onDestroy can end them with one call.
	 */
	private CompositeDisposable disposables;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		ButterKnife.bind(this);

		// Header 0 is the header declared with the NavigationView. The game list added below
		// becomes a later header, so these lookups don't see it.
		final View selectorView = ButterKnife.findById(mNavigationView.getHeaderView(0), R.id.nav_header_selector_content);
		expandButton = ButterKnife.findById(mNavigationView.getHeaderView(0), R.id.nav_header_selector_action);
		selectorView.setOnClickListener(toggleListener);
		expandButton.setOnClickListener(toggleListener);

		// Hide wiki if not present
		if (TextUtils.isEmpty(getString(R.string.wiki_url))) {
			mNavigationView.getMenu().removeItem(R.id.nav_wiki);
		}
		// Same rule as the wiki: an empty configured URL drops the entry, so its fragment can't be
		// reached from the drawer.
		if (TextUtils.isEmpty(getString(R.string.community_url))) {
			mNavigationView.getMenu().removeItem(R.id.nav_communities);
		}
		// Without packs the shop entry is removed, which is why the badge setup further down sits
		// behind the same check.
		if (!packManager.hasPacks()) {
			mNavigationView.getMenu().removeItem(R.id.nav_shop);
		}

		// Seven fixed entries. An icon id of -1 means the entry has no icon, and a null package
		// means the entry can only open its web URL.
		final List<GameItem> games = Arrays.asList(
				new GameItem(
						getString(R.string.game_dayz_arma3),
						R.drawable.ic_app_logo_dayz,
						"com.galvovel.izurvive",
						"https://www.survivalmap.example/?nodonate=true"),
				new GameItem(
						getString(R.string.game_h1z1),
						R.drawable.ic_app_logo_h1z1,
						"com.galvovel.h1z1map",
						"https://battleroyale.gamewiki.example/?nodonate=true"),
				new GameItem(
						getString(R.string.game_conanexiles),
						R.drawable.ic_app_logo_conanexiles,
						"com.galvovel.ginfo.conanexiles",
						"https://barbarian.gamewiki.example/?nodonate=true"),
				new GameItem(
						getString(R.string.game_pubattlegrounds),
						R.drawable.ic_app_logo_pubg,
						"com.galvovel.ginfo.pubg",
						"https://shooter.gamewiki.example/?nodonate=true"),
				new GameItem(
						getString(R.string.game_overwatch),
						R.drawable.ic_app_logo_overwatch,
						"com.galvovel.ginfo.overwatch",
						"https://heroes.gamewiki.example/?nodonate=true"),
				new GameItem(
						getString(R.string.game_fortnite),
						-1,
						null,
						"https://builder.gamewiki.example/?nodonate=true"),
				new GameItem(
						getString(R.string.game_citadel),
						-1,
						null,
						"https://fortress.gamewiki.example/?nodonate=true")
		);
		// Put the currently running app first
		Collections.sort(games, new Comparator<GameItem>() {
			@Override
			public int compare(final GameItem lhs, final GameItem rhs) {
				final Boolean lhsCurrent = getPackageName().equals(lhs.getPackageName());
				final Boolean rhsCurrent = getPackageName()
						.equals(rhs.getPackageName());
				// Each flag is true when that side's package is this app's. rhs.compareTo(lhs)
				// ranks true first: with lhs current and rhs not, false.compareTo(true) is -1, so
				// lhs sorts ahead.
				final int comparison = rhsCurrent.compareTo(lhsCurrent);
				if (comparison != 0) {
					return comparison;
				}
				return 1;
			}
		});

		// Inflate header
		gameList = (RecyclerView) LayoutInflater.from(this)
				.inflate(R.layout.nav_header_games, mNavigationView, false);
		mNavigationView.addHeaderView(gameList);
		// The drawer listener collapses the game list each time the drawer closes.
		mDrawerLayout.addDrawerListener(drawerListener);
		NavGamesAdapter adapter = new NavGamesAdapter(games);
		gameList.setLayoutManager(new LinearLayoutManager(this));
		gameList.setAdapter(adapter);

		// Created on the main thread in onCreate, so posted swaps also run on the UI thread.
		handler = new Handler();
		mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(final MenuItem menuItem) {
				mDrawerLayout.closeDrawers();
				// Re-selecting the checked item only closes the drawer, so the visible screen
				// isn't rebuilt.
				if (menuItem.isChecked()) {
					return true;
				}

				Fragment fragment = null;
				switch (menuItem.getItemId()) {
					case R.id.nav_map:
						fragment = new MapFragment();
						break;
					case R.id.nav_maps:
						fragment = new MapManagementFragment();
						break;
					case R.id.nav_wiki:
						fragment = new WikiFragment();
						break;
					case R.id.nav_profile:
						fragment = new ProfileFragment();
						break;
					case R.id.nav_communities:
						fragment = new CommunityFragment();
						break;
					case R.id.nav_shop:
						fragment = new ShopFragment();
						break;
					case R.id.nav_attributions:
						// Start activity and return
						startActivity(new Intent(MainActivity.this, AttributionActivity.class));
						// Returning here skips the fragment branch, so the checked menu item stays
						// as it was.
						return true;
					case R.id.nav_contact:
						// Sends a feedback event, then opens an email composer with a preset
						// recipient and a subject built from the app name.
						App.getTracker().send(new HitBuilders.EventBuilder()
								.setCategory("General")
								.setAction("Send Feedback")
								.build());
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("mailto:"));
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_feedback_subject, getString(R.string.app_name)));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// If no app handles mailto, startActivity is skipped instead of throwing
						// ActivityNotFoundException.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
						return true;
					default:
				}

				// Only fragment items get checked and swapped; an unknown id falls through and
				// changes nothing.
				if (fragment != null) {
					menuItem.setChecked(true);
					final Fragment finalFragment = fragment;
					// The swap waits 250 ms while the old view fades over 150 ms, so the fade and
					// the drawer close finish before the content changes.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							switchContent(finalFragment);
						}
					}, 250);

					// With no current fragment, or one that has no view yet, the swap happens
					// without a fade.
					if (currentFragment != null && currentFragment.getView() != null) {
						// run an animation on the view we want to hide ...
						final AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
						alphaOut.setDuration(150);
						alphaOut.setFillAfter(true); // remain faded out after the end
						currentFragment.getView().startAnimation(alphaOut);
					}

				}
				return true;
			}
		});

		// A fresh start shows the map and checks its item. After recreation the framework restores
		// the fragment in content_frame, so only the reference needs recovering.
		if (savedInstanceState == null) {
			switchContent(new MapFragment());
			mNavigationView.getMenu().findItem(R.id.nav_map)
					.setChecked(true);
		} else {
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}

		disposables = new CompositeDisposable();

		// Set map name in drawer
		disposables.add(
				MapManagement.observeCurrentMap()
						.map(new Function<Optional<Map>, String>() {
							@Override
							public String apply(final Optional<Map> selectedMapOptional) {
								// An empty Optional means no map is selected, and the item then
								// shows the placeholder title.
								if (selectedMapOptional.isPresent()) {
									return selectedMapOptional.get().getName();
								}
								return App
										.getAppContext().getString(R.string.navdrawer_item_map_none);
							}
						})
						.subscribe(new Consumer<String>() {
							@Override
							public void accept(String text) {
								mNavigationView
										.getMenu().findItem(R.id.nav_map).setTitle(text);
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) {
								Timber.e(throwable, "Error during setting map title in drawer.");
							}
						})
		);

		// Load interstitial
		disposables.add(
				Observable.combineLatest(
						packManager.observeAnyPurchased(),
						MapManagement.observeCurrentMap()
								.map(new Function<Optional<Map>, Boolean>() {
									@Override
									public Boolean apply(Optional<Map> optionalMap) {
										return optionalMap.isPresent();
									}
								}),
						new BiFunction<Boolean, Boolean, Boolean>() {
							@Override
							public Boolean apply(Boolean isAnyPackPurchased, Boolean isMapSelected) {
								// Ads load only if no pack is purchased and a map is selected. For
								// example, no purchase with a map chosen gives !false && true =
								// true; after any purchase the result is false whatever the map.
								return !isAnyPackPurchased && isMapSelected;
							}
						})
						.distinctUntilChanged()
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<Boolean>() {
							@Override
							public void accept(Boolean shouldLoad) {
								// Upstream distinctUntilChanged means this runs only when the gate
								// flips, so switching maps while it stays true keeps the same ad.
								// Any existing ad is destroyed before the new state takes over.
								if (interstitial != null) {
									interstitial.destroy();
								}
								if (shouldLoad) {
									// A fresh interstitial is built for each true emission and
									// starts loading right away.
									interstitial = new MoPubInterstitial(MainActivity.this, getString(R.string.mopub_interstitial_unit_id));
									interstitial.setKeywords("m_age:24,m_gender:m");
									loadInterstitial();
								} else {
									interstitial = null;
								}
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) {
								Timber.e(throwable, "Error during setup of MopubInterstitial");
							}
						})
		);

		// Set up shop badge
		if (packManager.hasPacks()) {
			// The shop item's action view is a BadgeView. The item exists only when packs exist,
			// matching the check above.
			final BadgeView badge = (BadgeView) MenuItemCompat.getActionView(
					mNavigationView.getMenu().findItem(R.id.nav_shop));
			disposables.add(
					shopMarketingManager.observeBadgeVisible()
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Consumer<Boolean>() {
								@Override
								public void accept(Boolean visible) {
									// When the badge should not show, its text is set to null.
									badge.setText(visible ? getString(R.string.text_shop_new_pack_badge) : null);
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) {
									Timber.e(throwable, "Error during setup of shop badge.");
								}
							})
			);
		}

		// Runs on every creation, including recreation after a configuration change.
		runPendingActions();
	}

	/**
	 * Sets the rate prompt's thresholds and texts, then lets RateMeMaybe decide whether to show
	 * the prompt.
	 */
	public void runPendingActions() {
		final RateMeMaybe rateMeMaybe = new RateMeMaybe(this);
		rateMeMaybe.setPromptMinimums(10, 7, 10, 7);
		rateMeMaybe.setDialogTitle(getString(R.string.dialog_rate_title, getString(R.string.app_name)));
		rateMeMaybe.setDialogMessage(getString(R.string.dialog_rate_message, getString(R.string.app_name)));
		rateMeMaybe.setPositiveButtonText(getString(R.string.dialog_rate_positive, getString(R.string.app_name)));
		rateMeMaybe.setNegativeButtonText(getString(R.string.dialog_rate_negative));
		rateMeMaybe.setNeutralButtonText(getString(R.string.dialog_rate_neutral));
		rateMeMaybe.maybeShowPrompt();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Picks the preferred map on each start. A NotMountedException is only printed, and the
		// current map is left unchanged.
		try {
			final Map map = MapManagement.findPreferredMap();
			if (map != null) {
				MapManagement.setCurrentMap(map);
			}
		} catch (final NotMountedException e) {
			e.printStackTrace();
		}

		// Registered here and removed in onStop, so map callbacks reach this activity only while
		// it is started.
		MapManagement.addListener(this);
		MapManagement.setUpdateListener(this);
		MapManagement.checkForUpdates();
	}

	@Override
	public void onStop() {
		super.onStop();
		MapManagement.removeListener(this);
		MapManagement.removeUpdateListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (interstitial != null) {
			interstitial.destroy();
		}
		mDrawerLayout.removeDrawerListener(this.drawerListener);
		MapManagement.resetUpdateCheck();

		// Ends the map title, ad gate and badge subscriptions, so none of them touch views after
		// destruction.
		disposables.dispose();
	}

	/**
	 * The public show methods mark their menu item and switch at once, with no drawer delay or
	 * fade.
	 */
	public void showMapScreen() {
		mNavigationView.getMenu().findItem(R.id.nav_map).setChecked(true);
		switchContent(new MapFragment());
	}

	public void showProfileScreen() {
		mNavigationView.getMenu().findItem(R.id.nav_profile).setChecked(true);
		switchContent(new ProfileFragment());
	}

	public void showMapManagementScreen() {
		mNavigationView.getMenu().findItem(R.id.nav_maps).setChecked(true);
		switchContent(new MapManagementFragment());
	}

	public void showShopScreen() {
		mNavigationView.getMenu().findItem(R.id.nav_shop).setChecked(true);
		switchContent(new ShopFragment());
	}

	private void switchContent(final Fragment fragment) {
		Timber.d("Switch main content to %s",
				fragment.getClass().getName());

		// Only a switch to the map can be preceded by an interstitial, and only when an ad is due
		// and one is already loaded. Every other case replaces the content directly.
		if (fragment instanceof MapFragment && adManager.isAdDue() && interstitial != null && interstitial.isReady()) {
			showInterstitialThen(fragment);
		} else {
			replaceContent(fragment);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				// Opens the drawer from the start edge, which is the left in left-to-right layouts
				// and the right in right-to-left ones.
				mDrawerLayout.openDrawer(GravityCompat.START);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// On the map screen, back uses the default handling. If that throws IllegalStateException,
		// the error is logged and the activity finishes instead.
		if (currentFragment instanceof MapFragment) {
			try {
				super.onBackPressed();
			} catch (IllegalStateException e) {
				Timber.d(e, "Error when pressing back with MapFragment active");
				finish();
			}
		} else if (hasBackStackEntries()) {
			try {
				super.onBackPressed();
			} catch (IllegalStateException e) {
				Timber.d(e, "Error when pressing back with present backStack");
				finish();
			}
		} else {
			// Any other screen returns to the map rather than leaving the app.
			switchContent(new MapFragment());
			mNavigationView.getMenu().findItem(R.id.nav_map).setChecked(true);
		}
	}

	public boolean hasBackStackEntries() {
		return getSupportFragmentManager().getBackStackEntryCount() > 0;
	}

	@Override
	public void onMapUpdatesAvailable() {
		// Posted to the UI thread because every branch shows a toast, touches a fragment or opens
		// a dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The map management screen gets a toast and refreshed lists instead of a dialog.
				if (currentFragment instanceof MapManagementFragment) {
					// Show toast and refresh fragment list
					Toast.makeText(App.getAppContext(),
							R.string.dialog_map_update_available_title,
							Toast.LENGTH_LONG).show();
					((MapManagementFragment) currentFragment).refreshAllMapAdapters();
				} else {
					// A finishing activity should not host a new dialog, so only the toast is
					// given there.
					if (MainActivity.this == null || MainActivity.this.isFinishing()) {
						Toast.makeText(App.getAppContext(),
								R.string.dialog_map_update_available_title,
								Toast.LENGTH_LONG).show();
						return;
					}
					final FragmentManager fragmentManager
							= MainActivity.this.getSupportFragmentManager();
					new MapUpdateAvailableDialog()
							.showDialog(fragmentManager, DIALOG_MAP_UPDATE_AVAILABLE_TAG, true);
				}
			}
		});
	}

	/**
	 * The download and delete callbacks are required by the listener interfaces but need no
	 * reaction here.
	 */
	@Override
	public void onDownloadStarted(final Map map) {

	}

	@Override
	public void onMapDownloaded(
			@NonNull final Map map,
			final boolean manualDownload) {
	}

	@Override
	public void onMapDeleted() {

	}

	@Override
	public void onMapDownloadFailed(
			@NonNull final Map map,
			final boolean manualDownload) {
	}

	private void loadInterstitial() {
		// Clearing the listener before loading means a later load failure can't call
		// replaceContent for an old target set by showInterstitialThen.
		if (interstitial != null) {
			interstitial.setInterstitialAdListener(null);
			interstitial.load();
		}
	}

	/**
	 * Both a shown ad and a failed one call recordAdShown and then replace the content, so
	 * navigation goes on either way. Dismissing the ad starts loading the next one. Callers must
	 * make sure the interstitial is non-null and ready.
	 */
	private void showInterstitialThen(final Fragment targetFragment) {
		interstitial.setInterstitialAdListener(
				new MoPubInterstitial.InterstitialAdListener() {
					@Override
					public void onInterstitialLoaded(MoPubInterstitial interstitial) {

					}

					@Override
					public void onInterstitialFailed(
							MoPubInterstitial interstitial,
							MoPubErrorCode errorCode) {
						adManager.recordAdShown();
						replaceContent(targetFragment);
					}

					@Override
					public void onInterstitialShown(MoPubInterstitial interstitial) {
						adManager.recordAdShown();
						replaceContent(targetFragment);
					}

					@Override
					public void onInterstitialClicked(MoPubInterstitial interstitial) {

					}

					@Override
					public void onInterstitialDismissed(MoPubInterstitial interstitial) {
						loadInterstitial();
					}
				}
		);
		interstitial.show();
	}

	private void replaceContent(Fragment targetFragment) {
		// The transaction is skipped when the target has the same class as the current fragment,
		// so going from map to map doesn't rebuild the screen. commitAllowingStateLoss lets
		// delayed and ad-callback swaps commit after state is saved without throwing.
		if (currentFragment == null || !currentFragment.getClass().equals(targetFragment.getClass())) {
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				// The fade-in applies only when something is being replaced. The first fragment
				// appears without animation, and the outgoing fragment gets no exit animation.
				ft.setCustomAnimations(R.anim.abc_fade_in, 0);
			}
			ft.replace(R.id.content_frame, targetFragment).commitAllowingStateLoss();
		}
		currentFragment = targetFragment;
	}

	/**
	 * Field initializers run at construction, so both listeners exist before onCreate attaches
	 * them.
	 */
	protected View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setNavExpanded(!navExpanded);
		}
	};

	protected DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerOpened(View drawerView) {

		}

		@Override
		public void onDrawerClosed(View drawerView) {
			// Closing the drawer collapses the game list, so the drawer reopens showing the menu.
			setNavExpanded(false);
		}

		@Override
		public void onDrawerStateChanged(int newState) {

		}
	};

	/**
	 * Expanding hides both menu groups and shows the game list with an up arrow; collapsing
	 * reverses all three. Only expanding sends a tracking event.
	 */
	public void setNavExpanded(boolean expand) {
		navExpanded = expand;
		mNavigationView.getMenu().setGroupVisible(R.id.nav_main_group, !navExpanded);
		mNavigationView.getMenu().setGroupVisible(R.id.nav_sub_group, !navExpanded);
		expandButton.setImageResource(
				navExpanded ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
		gameList.setVisibility(navExpanded ? View.VISIBLE : View.GONE);
		if (expand) {
			App.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Marketing")
					.setAction("open app switcher")
					.build());
		}
	}

	/**
	 * Adapter over the fixed game list. Each row shows an icon and a title, and a click opens the
	 * game's app, its store page or its website.
	 */
	public class NavGamesAdapter extends RecyclerView.Adapter<NavGamesAdapter.ViewHolder> {
		private List<GameItem> games = Collections.emptyList();

		public class ViewHolder extends RecyclerView.ViewHolder {
			@BindView(R.id.nav_game_icon_iv) public ImageView iconIv;
			@BindView(R.id.nav_game_title_tv)
			protected TextView titleTv;
			public View rootView;

			public ViewHolder(View v) {
				super(v);
				// ButterKnife.bind fills iconIv and titleTv through the generated binding.
				// rootView keeps the row so the click listener can be attached in
				// onBindViewHolder.
				ButterKnife.bind(this, v);
				rootView = v;
			}

		}

		public NavGamesAdapter(List<GameItem> games) {
			this.games = games;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.nav_game_layout, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final GameItem game = games.get(position);
			// An id of -1 clears the image, so a recycled row doesn't keep the previous game's
			// icon.
			if (game.getIconId() != -1) {
				holder.iconIv.setImageResource(game.getIconId());
			} else {
				holder.iconIv.setImageDrawable(null);
			}
			holder.titleTv.setText(game.getTitle());

			// The listener is replaced on each bind and captures the game at this position.
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(
						final View clickedView) {
					// The tracking label is the package name when there is one, otherwise the web
					// URL.
					if (!TextUtils.isEmpty(game.getPackageName())) {
						App.getTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Marketing")
								.setAction("open app")
								.setLabel(game.getPackageName())
								.build());
					} else {
						App.getTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Marketing")
								.setAction("open app")
								.setLabel(game.getWebUrl())
								.build());
					}
					// This app's own entry only collapses the list. Another package is launched or
					// sent to the store, and entries without a package open their website.
					if (getPackageName().equals(game.getPackageName())) {
						// collapse the game list
						setNavExpanded(false);
					} else if (!TextUtils.isEmpty(game.getPackageName())) {
						Intent intent = getPackageManager()
								.getLaunchIntentForPackage(game.getPackageName());

						// If the app is not installed, the store app's market URI is tried. If
						// nothing resolves that, the store's web page is opened instead.
						if (intent == null) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName()));
							if (intent.resolveActivity(getPackageManager()) == null) {
								// Market not installed: open playstore in browser
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + game.getPackageName()));
							}
						}
						startActivity(intent);
					} else {
						// open website
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getWebUrl()));
						startActivity(intent);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return games.size();
		}
	}
}

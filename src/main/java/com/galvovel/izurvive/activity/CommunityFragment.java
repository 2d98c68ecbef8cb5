/*
 * Shows a community web page inside the fragment, with its toolbar set as the activity's action
 * bar. The page URL depends on PackManager's purchase stream: each Boolean it emits rebuilds the
 * URL and reloads the WebView, adding na=true when any pack was bought. The subscription lives in
 * a CompositeDisposable that onDestroyView disposes before the WebView is destroyed and unbound.
 * onStart reports a screen view to analytics each time the fragment starts.
 */
package com.galvovel.izurvive.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.data.PackManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CommunityFragment extends BaseFragment {

  @BindView(R.id.toolbar_actionbar)
  protected Toolbar mActionBarToolbar;
  @BindView(R.id.webView)
  protected WebView mWebView;

  private PackManager packManager = App.getPackManager();
  private CompositeDisposable disposables;
  private Unbinder unbinder;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.community_fragment, container, false);

    unbinder = ButterKnife.bind(this, view);

    // Set the support action bar
    ((AppCompatActivity) getActivity()).setSupportActionBar(mActionBarToolbar);

    // The cast assumes the host activity is an AppCompatActivity; the action bar returned is the
    // toolbar set just above.
    final android.support.v7.app.ActionBar actionBar =
        ((AppCompatActivity) getActivity()).getSupportActionBar();

    actionBar.setDisplayHomeAsUpEnabled(true);

    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_24dp);

    actionBar.setTitle(R.string.navdrawer_item_communities);

    mWebView.getSettings().setJavaScriptEnabled(true);

    disposables = new CompositeDisposable();
    // Work is subscribed on the io scheduler and results are delivered on the main thread, since
    // loadUrl must run on the UI thread.
    disposables.add(packManager.observeAnyPurchased()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(final Boolean hasPurchased) {
            final Uri.Builder uri =
                Uri.parse(getString(R.string.community_url)).buildUpon();
            if(hasPurchased) {
              // With hasPurchased true, a base URL without a query becomes base?na=true; a false
              // value loads the base URL unchanged.
              uri.appendQueryParameter("na", "true");
            }
            mWebView.loadUrl(uri.build().toString());
          }
        }));
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Get the tracker
    final Tracker tracker = App.getTracker();

    // Set the name for the view
    tracker.setScreenName("Communities");

    // Send the hit
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onPause() {
    super.onPause();
    // WebView.onPause and onResume exist from API level 11, so older devices skip these calls.
    if(Build.VERSION.SDK_INT >= 11) {
      mWebView.onPause();
    }
  }

  @Override
  public void onResume() {
    if(Build.VERSION.SDK_INT >= 11) {
      mWebView.onResume();
    }
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    // Disposed first so a pending emission cannot call loadUrl on the WebView that is destroyed
    // next.
    disposables.dispose();
    if(mWebView != null) {
      mWebView.destroy();
      mWebView = null;
    }
    unbinder.unbind();
    super.onDestroyView();
  }
}

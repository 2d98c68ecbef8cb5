/*
 * Shows the wiki page in a WebView under the fragment's own toolbar. The URL comes from a string
 * resource and is reloaded on each emission of packManager.observeAnyPurchased, with na=true
 * appended when it reports true. The subscription is created in onCreateView and torn down in
 * onDestroyView, together with the WebView and the view bindings. A screen view goes to the
 * analytics tracker on each start.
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

public class WikiFragment extends BaseFragment {

    @BindView(R.id.toolbar_actionbar) protected Toolbar mActionBarToolbar;
    @BindView(R.id.webView) protected WebView mWebView;

    private CompositeDisposable disposables;
    private Unbinder unbinder;
    private PackManager packManager = App.getPackManager();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wiki_fragment, container, false);
        // The returned unbinder is kept so onDestroyView can release these view fields.
        unbinder = ButterKnife.bind(this, view);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mActionBarToolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navdrawer_item_wiki);

        mWebView.getSettings().setJavaScriptEnabled(true);

        disposables = new CompositeDisposable();
        // Each emission triggers a full page reload, not just the first one.
        disposables.add(packManager.observeAnyPurchased()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isPurchased) {
                        Uri.Builder builder = Uri.parse(getString(R.string.wiki_url)).buildUpon();
                        if (isPurchased) {
                            // The flag is appended to any query the resource URL already has.
                            builder.appendQueryParameter("na", "true");
                        }
                        mWebView.loadUrl(builder.build().toString());
                    }
                }));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = App.getTracker();
        t.setScreenName("Wiki");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist only from API level 11, hence the version checks.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            // The WebView is resumed before super.onResume runs.
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops a late emission from calling loadUrl on a destroyed or null
        // WebView.
        disposables.dispose();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        // Unbinding nulls the bound fields; the WebView was already destroyed above.
        unbinder.unbind();
        super.onDestroyView();
    }
}

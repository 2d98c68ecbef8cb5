/*
 * Connects WikiFragment's toolbar and WebView fields to views in the given hierarchy, failing on a
 * missing or wrong-typed id. unbind nulls both fields and throws if it is called again.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class WikiFragment_ViewBinding implements Unbinder {
  private WikiFragment target;

  public WikiFragment_ViewBinding(WikiFragment target, View source) {
    this.target = target;

    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    WikiFragment target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.mWebView = null;
  }
}

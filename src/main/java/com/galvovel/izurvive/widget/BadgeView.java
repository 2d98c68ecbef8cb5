/*
 * A FrameLayout badge that inflates view_badge into itself and binds its text view with
 * ButterKnife. Every constructor calls init, so badgeTv is set however the view is created.
 */
package com.galvovel.izurvive.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvovel.h1z1map.R;

public class BadgeView extends FrameLayout {

    /**
     * ButterKnife.bind fills this in during init; it is null before that.
     */
    @BindView(R.id.badge_tv)
    protected TextView badgeTv;

    public BadgeView(Context context) {
        super(context);
        init(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeView(Context context, AttributeSet attrs, int attrRes) {
        super(context, attrs, attrRes);
        init(context);
    }

    @TargetApi(21)
    public BadgeView(Context context, AttributeSet attrs, int attrRes, int defStyleRes) {
        super(context, attrs, attrRes, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        // Inflating with this view as the root attaches the layout's views as children before
        // binding, so bind can find badge_tv.
        LayoutInflater.from(context).inflate(R.layout.view_badge, this);
        ButterKnife.bind(this);
    }

    public void setText(String text) {
        // Null or empty text hides the badge with INVISIBLE, which keeps its layout space, so an
        // empty badge does not shift the views around it.
        setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        badgeTv.setText(text);
    }

}

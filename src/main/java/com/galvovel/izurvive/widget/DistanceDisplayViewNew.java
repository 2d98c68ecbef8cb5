/*
 * A horizontal bar that shows a distance in metres, run and sprint durations, and a close button.
 * initView inflates distance_display_view into this layout, binds the child views and creates a
 * locale-aware number formatter. Every constructor calls initView, so the views exist before
 * updateValues is called. Durations are read as seconds and shown as hours and rounded minutes.
 */
package com.galvovel.izurvive.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvovel.h1z1map.R;

import java.text.NumberFormat;

public class DistanceDisplayViewNew extends LinearLayout {

    @BindView(R.id.distance_tv)
    protected TextView distanceTv;

    @BindView(R.id.duration_run_tv)
    protected TextView durationRunTv;

    @BindView(R.id.duration_sprint_tv)
    protected TextView durationSprintTv;

    @BindView(R.id.close_btn)
    protected ImageButton closeBtn;

    /**
     * A default-locale formatter, so grouping separators follow the device locale.
     */
    private NumberFormat formatter;

    public DistanceDisplayViewNew(Context context) {
        super(context);
        initView();
    }

    public DistanceDisplayViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DistanceDisplayViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.distance_display_view, this);
        ButterKnife.bind(this);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        formatter = NumberFormat.getInstance();
    }

    public void updateValues(double distance, long runDuration, long sprintDuration) {
        // Rounds to whole metres before formatting; for example, 1234.6 becomes 1235 and shows as
        // "1,235m" in an English locale.
        distanceTv.setText(formatter.format(Math.round(distance)) + "m");
        durationRunTv.setText(formatDuration(runDuration));
        durationSprintTv.setText(formatDuration(sprintDuration));
    }

    public void setRunDurationEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so a hidden duration gives up its space to the other views.
        durationRunTv.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setSprintDurationEnabled(boolean enabled) {
        durationSprintTv.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }

    private String formatDuration(long duration) {
        // For example, with 3725 seconds hours is 1, secondsLeft is 125, and 125/60 rounds to 2,
        // giving "1h 2min".
        long hours = duration / 3600;
        String result = "";

        // The hour part appears only for at least one full hour; shorter durations show minutes
        // alone.
        if (hours > 0)
            result = hours + "h ";

        long secondsLeft = duration % 3600;
        // Rounding to the nearest minute can give 60: 3599 seconds shows as "60min" with no hour
        // part.
        long minutes = Math.round(secondsLeft / 60f);

        result += minutes + "min";
        return result;
    }
}

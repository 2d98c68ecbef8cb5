/*
 * Keeps a launch counter, the start of the counting period and two flags in private shared
 * preferences. On each maybeShowPrompt it compares them against either the first-prompt or the
 * next-prompt minimums. The dialog fragment reports the user's choice back through the four
 * callbacks: rating or declining sets the stop flag, and the neutral button or a dismissal marks
 * the prompt as shown and restarts the count. The setters belong before maybeShowPrompt, since the
 * fragment is configured with the texts held at that moment.
 */
package com.galvovel.izurvive.rate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Asks for a rating once the app has been launched often enough over enough days. "Later" starts
 * the count again with the next-prompt minimums; "never" and rating stop it for good.
 */
public class RateMeMaybe implements RateMeMaybeFragment.RMMFragInterface {
    private static final String PREFERENCES = "rate_me_maybe";
    private static final String LAUNCHES = "launch_count";
    private static final String SINCE = "count_since";
    private static final String PROMPTED = "prompted_before";
    private static final String STOPPED = "dont_show_again";
    /**
     * Milliseconds in a day. As a long it makes minDays * DAY a long product: 30 days is
     * 2,592,000,000 ms, which is past Integer.MAX_VALUE.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final FragmentActivity activity;
    private final SharedPreferences preferences;
    /**
     * All four minimums start at 0, which shows the prompt on every counted launch until
     * setPromptMinimums is called.
     */
    private int minLaunchesInitial;
    private int minDaysInitial;
    private int minLaunchesNext;
    private int minDaysNext;
    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private String negativeText;

    public RateMeMaybe(FragmentActivity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFERENCES, FragmentActivity.MODE_PRIVATE);
    }

    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        minLaunchesInitial = minLaunchesUntilInitialPrompt;
        minDaysInitial = minDaysUntilInitialPrompt;
        minLaunchesNext = minLaunchesUntilNextPrompt;
        minDaysNext = minDaysUntilNextPrompt;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDialogMessage(String message) {
        this.message = message;
    }

    public void setPositiveButtonText(String text) {
        positiveText = text;
    }

    public void setNeutralButtonText(String text) {
        neutralText = text;
    }

    public void setNegativeButtonText(String text) {
        negativeText = text;
    }

    /**
     * Counts this launch and shows the prompt when the minimums are met.
     */
    public void maybeShowPrompt() {
        if (preferences.getBoolean(STOPPED, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // This launch is counted before the test, so with a minimum of 3 launches the prompt
        // appears on the third call.
        int launches = preferences.getInt(LAUNCHES, 0) + 1;
        // The first call stores now as the period start, so the day test runs from the first
        // counted launch.
        long since = preferences.getLong(SINCE, now);
        preferences.edit().putInt(LAUNCHES, launches).putLong(SINCE, since).apply();

        boolean prompted = preferences.getBoolean(PROMPTED, false);
        int minLaunches = prompted ? minLaunchesNext : minLaunchesInitial;
        int minDays = prompted ? minDaysNext : minDaysInitial;
        // Example: with minimums of 5 launches and 3 days and counting started at hour 0, a fifth
        // launch at hour 73 shows the prompt and one at hour 71 does not. Once both are met, each
        // later launch shows it again until a callback changes the stored state.
        if (launches >= minLaunches && now - since >= minDays * DAY) {
            RateMeMaybeFragment fragment = new RateMeMaybeFragment();
            fragment.configure(0, title, message, positiveText, neutralText, negativeText, this);
            fragment.show(activity.getSupportFragmentManager(), "rate_me_maybe");
        }
    }

    @Override
    public void onPositiveClick() {
        // Future prompts are stopped before leaving for the store, so a failed store launch still
        // ends them.
        preferences.edit().putBoolean(STOPPED, true).apply();
        String packageName = activity.getPackageName();
        try {
            // The market: scheme opens the store app; when no app handles it, the store's web page
            // is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onNeutralClick() {
        later();
    }

    @Override
    public void onDismissed() {
        later();
    }

    @Override
    public void onNegativeClick() {
        preferences.edit().putBoolean(STOPPED, true).apply();
    }

    /**
     * Marks the first prompt as done, so the next-prompt minimums apply, and restarts both the
     * launch count and the day period from now.
     */
    private void later() {
        preferences.edit().putBoolean(PROMPTED, true).putInt(LAUNCHES, 0)
                .putLong(SINCE, System.currentTimeMillis()).apply();
    }
}

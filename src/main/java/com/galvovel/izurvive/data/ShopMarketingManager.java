/*
 * Decides whether the shop should show a banner, a badge or a nudge for one marketing pack, and
 * keeps a record of what was already shown in the app's default shared preferences through
 * RxSharedPreferences. The banner and the badge each store, under their own key, the pack id they
 * were last shown for, so a new marketingPackId makes them eligible again. The nudge stores a
 * timestamp instead. Callers query first and then call the matching mark method once the item is
 * on screen; nothing is marked automatically.
 */
package com.galvovel.izurvive.data;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.SkinPack;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShopMarketingManager {
    /**
     * Minimum gap between two nudges: 31 days in milliseconds.
     */
    private static final long nudgeIntervalMillis = TimeUnit.DAYS.toMillis(31);

    private RxSharedPreferences preferences;
    private String marketingPackId;
    private List<SkinPack> packs;
    private PackManager packManager;

    public ShopMarketingManager(PackManager packManager, List<SkinPack> packs, String marketingPackId) {
        this.packManager = packManager;
        this.packs = packs;
        this.marketingPackId = marketingPackId;
        this.preferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(App.getAppContext()));
    }

    /**
     * Returns the corresponding {@link SkinPack} of the MarketingPackId if banner was not
     * shown yet
     *
     * @return SkinPack-Object
     */
    public SkinPack getBannerPack() {
        if (TextUtils.isEmpty(marketingPackId)) {
            return null;
        }

        Preference<String> lastShownBanner = preferences.getString("shop_marketing_last_pack_banner");

        // Returns null on three paths: no id is configured, the stored id equals the current one,
        // or no pack in the list has that id. For example, with marketingPackId "a" and a stored
        // "a", the banner stays hidden until a different id is configured.
        if (!marketingPackId.equals(lastShownBanner.get())) {
            for (SkinPack pack : packs) {
                if (pack.getId().equals(marketingPackId)) {
                    return pack;
                }
            }
        }

        return null;
    }

    public void markBannerShown() {
        Preference<String> lastShownBanner = preferences.getString("shop_marketing_last_pack_banner");
        lastShownBanner.set(marketingPackId);
    }

    /**
     * Returns true if no pack was purchased and enough time has passed to nudge users again
     *
     * @return true if the nudge should be shown
     */
    public boolean shouldShowNudge() {
        boolean hasPackPurchased = packManager.hasPurchasedPack();
        // With the 0 default, a user who never saw a nudge passes the time check at once, because
        // the current time is far beyond 31 days after the epoch. After that, the current time
        // must exceed the stored time plus the interval.
        long lastNudgeShown = preferences.getLong("shop_marketing_last_nudge_shown", 0L).get();
        return !hasPackPurchased && System.currentTimeMillis() > lastNudgeShown + nudgeIntervalMillis;
    }

    public void markNudgeShown() {
        preferences.getLong("shop_marketing_last_nudge_shown").set(System.currentTimeMillis());
    }

    public Observable<Boolean> observeBadgeVisible() {
        Preference<String> lastShownBadge = preferences.getString("shop_marketing_last_pack_badge");
        // combineLatest re-evaluates whenever the stored badge id changes, so a later
        // markBadgeShown makes existing subscribers receive false without resubscribing. An empty
        // configured id always yields false.
        return Observable.combineLatest(Observable.just(marketingPackId), lastShownBadge.asObservable(), new BiFunction<String, String, Boolean>() {
            @Override
            public Boolean apply(String s, String s2) {
                return !TextUtils.isEmpty(s) && !s.equals(s2);
            }
        });
    }

    public void markBadgeShown() {
        Preference<String> lastShownBadge = preferences.getString("shop_marketing_last_pack_badge");
        lastShownBadge.set(marketingPackId);
    }

    public String getPackId() {
        return marketingPackId;
    }
}

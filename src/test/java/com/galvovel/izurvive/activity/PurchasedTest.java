/*
 * Checks what owning a pack changes across the app. The banner and the ads-removal entry disappear
 * once the purchase is recorded. Web pages load with a flag appended to their address. Moving to
 * the map shows neither an interstitial nor the shop nudge. A map is side-loaded first so the main
 * activity opens on a usable map.
 */
package com.galvovel.izurvive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.data.AdManager;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.data.MapManagementTest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PurchasedTest {

    @Test
    public void owningAPackRemovesTheAdsAndFlagsTheWebPages() throws Exception {
        MapManagementTest.sideLoad(MapManagement.getMaps().get(0));
        MainActivity activity = MainActivityTest.main();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_removal).getVisibility());

        // Marking the third pack bought is all it takes. Idling the main looper runs any work the
        // change queued on the main thread before the views are checked.
        App.getPackManager().setPackPurchased(App.getPackManager().getPacks().get(2), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ads_removal).getVisibility());

        MainActivityTest.pick(activity, R.id.nav_wiki);
        WebView wiki = (WebView) activity.findViewById(R.id.webView);
        // The wiki page address ends with the no-ads flag once a pack is owned.
        assertTrue(shadowOf(wiki).getLastLoadedUrl().endsWith("wiki.html?na=true"));

        MainActivityTest.pick(activity, R.id.nav_map);
        // An ad is still due after the map is picked, which shows that no interstitial was spent
        // on the way.
        assertTrue("no interstitial was shown", AdManager.getInstance().isAdDue());
        assertFalse(App.getShopMarketingManager().shouldShowNudge());
    }
}

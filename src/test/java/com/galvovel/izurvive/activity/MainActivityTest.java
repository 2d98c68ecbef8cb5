/*
 * Tests the navigation drawer of MainActivity and provides the helpers main, pick and content that
 * the other screen tests in this package use. Each drawer item is run through the menu, and the
 * fragment that ends up in the content frame is checked against the expected screen. Items that
 * leave the app are checked through the next started intent. The contact item is checked after a
 * matching mail activity is registered with the package manager.
 */
package com.galvovel.izurvive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume; the idle then runs the work it
     * posted, such as fragment transactions.
     */
    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * performIdentifierAction goes through the same menu callback as a tap; the 300 ms idle lets
     * the resulting fragment change complete.
     */
    static void pick(MainActivity activity, int item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The fragment currently shown in content_frame, or null if none is attached.
     */
    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = main();
        assertTrue(content(activity) instanceof MapFragment);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        View badge = nav.getMenu().findItem(R.id.nav_shop).getActionView();
        // On a fresh start, the shop item's badge is shown.
        assertEquals("the new pack's badge", View.VISIBLE, badge.getVisibility());
        // The two arrays are paired by index; the last item returns to the map.
        int[] items = {R.id.nav_maps, R.id.nav_wiki, R.id.nav_profile, R.id.nav_communities, R.id.nav_shop, R.id.nav_map};
        Class<?>[] screens = {MapManagementFragment.class, WikiFragment.class, ProfileFragment.class,
                CommunityFragment.class, ShopFragment.class, MapFragment.class};
        for (int i = 0; i < items.length; i++) {
            pick(activity, items[i]);
            assertEquals(screens[i], content(activity).getClass());
        }

        // After the shop has been opened once, its badge is hidden.
        assertEquals("seen once the shop was opened", View.INVISIBLE, badge.getVisibility());

        pick(activity, R.id.nav_attributions);
        assertEquals(AttributionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(android.net.Uri.parse("mailto:"));
        // Only the attributions start has been taken from the queue, so nothing else is waiting
        // here.
        assertNull("no mail app yet", shadowOf(activity).getNextStartedActivity());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        // Registers an activity that resolves intents matching this one, so the contact item finds
        // a mail app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        pick(activity, R.id.nav_contact);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The first entry of the EXTRA_EMAIL array is the support address.
        assertEquals("support@feedback.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}

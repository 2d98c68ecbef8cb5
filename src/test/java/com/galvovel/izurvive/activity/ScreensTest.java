/*
 * Exercises the app's screens end to end under Robolectric: onboarding, the navigation drawer and
 * its list of other games, the interstitial on the way to the map, the update dialog, the web
 * pages, the attributions list and the rate prompt. Tests find views by id or, through withText,
 * by the text they show. They idle the main looper between clicks so that queued work lands before
 * each check. The server rule is in place for the tests that download maps or check their hashes.
 */
package com.galvovel.izurvive.activity;

import static com.galvovel.izurvive.ServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.data.AdManager;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.model.Map;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ScreensTest {

    @Rule
    public ServerHarness server = new ServerHarness();

    /** The view that holds a text view with this text. */
    public static android.view.View withText(android.view.View root, String text) {
        // Searches depth first: each child is compared before its own subtree is searched. On the
        // first text view whose text equals the string exactly, it returns that text view's parent
        // group, not the text view. A root that is itself a text view is never matched, and null
        // comes back when nothing matches.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View child = group.getChildAt(i);
                if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return group;
                android.view.View found = withText(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the main-thread work due within the next half second, such as fragment changes started
     * by a click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void onboardingTakesAUsernameAndAFirstMapThenOpensTheMainScreen() throws Exception {
        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        assertNotNull(boarding.findViewById(R.id.boarding_welcome_line1_tv));
        // The first next click leaves the welcome page. The second, with the username field still
        // empty, is refused with a toast.
        boarding.findViewById(R.id.boarding_next_button).performClick();
        idle();
        boarding.findViewById(R.id.boarding_next_button).performClick();
        assertEquals("A username can't be empty.", ShadowToast.getTextOfLatestToast());

        ((EditText) boarding.findViewById(R.id.username_edit_text)).setText("alice");
        boarding.findViewById(R.id.boarding_next_button).performClick();
        idle();
        assertEquals("alice", App.getUsername());

        // The onboarding map list is searched by the map's name. After its download is finished,
        // clicking the row's parent picks the map, which starts the main screen with that map
        // current and finishes onboarding.
        android.view.View csa = withText(boarding.getWindow().getDecorView(), "Coastal State");
        csa.findViewById(R.id.download).performClick();
        ServerHarness.finishDownloads();
        idle();
        ((android.view.View) csa.getParent()).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(boarding).getNextStartedActivity().getComponent().getClassName());
        assertEquals("CSA", MapManagement.getCurrentMap().getUid());
        assertTrue(boarding.isFinishing());
    }

    @Test
    public void theDrawerNamesTheMapListsOtherGamesAndBackReturnsToTheMap() throws Exception {
        MapFragmentTest.install(0);
        MainActivity activity = MainActivityTest.main();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals("Coastal State", nav.getMenu().findItem(R.id.nav_map).getTitle().toString());

        // The header's selector action swaps the menu for the list of other games and hides the
        // map item; that list is header view 1.
        nav.getHeaderView(0).findViewById(R.id.nav_header_selector_action).performClick();
        assertFalse(nav.getMenu().findItem(R.id.nav_map).isVisible());
        RecyclerView games = (RecyclerView) nav.getHeaderView(1);
        // A RecyclerView only creates its item views during layout, so it is measured and laid out
        // by hand before its rows can be searched by text.
        games.measure(0, 0);
        games.layout(0, 0, 300, 800);
        // One game opens its store page through an intent; the other opens a web address that
        // carries a no-donate flag.
        withText(games, "Barbarian wiki").performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.galvovel.ginfo.conanexiles", store.getDataString());
        withText(games, "Builder wiki").performClick();
        assertEquals("https://builder.gamewiki.example/?nodonate=true", shadowOf(activity).getNextStartedActivity().getDataString());

        // From the profile page, back returns to the map fragment inside the same activity.
        MainActivityTest.pick(activity, R.id.nav_profile);
        activity.onBackPressed();
        idle();
        assertTrue(MainActivityTest.content(activity) instanceof MapFragment);
    }

    @Test
    public void aDueInterstitialShowsOnTheWayToTheMapAndTheMapFollows() throws Exception {
        MapFragmentTest.install(0);
        MainActivity activity = MainActivityTest.main();
        MainActivityTest.pick(activity, R.id.nav_maps);
        // Visiting the maps screen leaves an interstitial due. Picking the map then shows it,
        // records it, and still ends on the map fragment.
        assertTrue(AdManager.getInstance().isAdDue());

        MainActivityTest.pick(activity, R.id.nav_map);
        assertFalse("shown and recorded", AdManager.getInstance().isAdDue());
        assertTrue(MainActivityTest.content(activity) instanceof MapFragment);
    }

    @Test
    public void anOutdatedMapIsAnnouncedAtStartAndItsDialogOpensTheMaps() throws Exception {
        Map csa = MapFragmentTest.install(0);
        // Overwriting the installed file makes it differ from the server's copy. The start-up
        // check therefore shows the update dialog under its fragment tag once its work finishes,
        // and the dialog's positive button opens the maps screen.
        try (FileOutputStream out = new FileOutputStream(csa.getFile())) {
            out.write("an older map".getBytes());
        }
        MainActivity activity = MainActivityTest.main();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("map_update_available_dialog_fragment_tag") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_update_available_dialog_fragment_tag");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MainActivityTest.content(activity) instanceof MapManagementFragment);
    }

    @Test
    public void theCommunityPageLoadsItsUrlWithTheNoAdsFlagOnceAnythingIsBought() {
        // The community page loads its bare asset address until a pack is bought. Buying the
        // second pack reloads the same web view with the no-ads flag appended, with no navigation
        // needed.
        MainActivity activity = MainActivityTest.main();
        MainActivityTest.pick(activity, R.id.nav_communities);
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/community.html", shadowOf(page).getLastLoadedUrl());

        App.getPackManager().setPackPurchased(App.getPackManager().getPacks().get(1), true);
        idle();
        assertEquals("file:///android_asset/community.html?na=true", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void attributionsListTheAssetsEntriesAndExpandToTheirText() {
        AttributionActivity activity = Robolectric.buildActivity(AttributionActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        // The attributions screen has three groups. The first is titled with a library name, and
        // expanding it gives a child holding that entry's full text.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("osmdroid", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText().toString());
        list.expandGroup(0);
        TextView text = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertTrue(text.getText().toString().startsWith("Map view by the osmdroid project"));
    }

    /**
     * Idles first so that a prompt queued by the launch has been added, then looks it up by tag;
     * null means no prompt was shown.
     */
    private static DialogFragment ratePrompt(MainActivity activity) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_me_maybe");
    }

    @Test
    public void theRatePromptWaitsForItsMinimumsAndNeverStopsIt() {
        android.content.SharedPreferences rate = App.getAppContext().getSharedPreferences("rate_me_maybe", 0);
        // Nine launches in a row bring no prompt. A tenth still brings none, because counting
        // started too recently.
        for (int launch = 1; launch < 10; launch++) {
            assertNull("launch " + launch, ratePrompt(MainActivityTest.main()));
        }
        assertNull("not enough days yet", ratePrompt(MainActivityTest.main()));

        // Moving the start of counting eight days back, 691,200,000 ms, lets the next launch show
        // the prompt. The product 8 * 24 * 3600 = 691,200 fits an int before the final
        // multiplication turns it into a long.
        rate.edit().putLong("count_since", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        DialogFragment prompt = ratePrompt(MainActivityTest.main());
        assertNotNull(prompt);
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral choice resets the launch count to 0, so the count starts over.
        idle();
        assertEquals(0, rate.getInt("launch_count", -1));

        // A launch count of 20 and a start time of 0 meet both minimums at once, so the prompt
        // appears. After the negative choice, it does not return.
        rate.edit().putInt("launch_count", 20).putLong("count_since", 0L).commit();
        prompt = ratePrompt(MainActivityTest.main());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The count is set back to 20 so both minimums still hold, and only the negative choice
        // can explain the missing prompt.
        rate.edit().putInt("launch_count", 20).commit();
        assertNull("never again", ratePrompt(MainActivityTest.main()));
    }
}

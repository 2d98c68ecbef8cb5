/*
 * Tests group handling end to end against the server harness: the new-group form and the server's
 * answers to it, the profile's username and group list, and the dialog that asks for a group
 * before a marker is placed. submit builds a fresh NewGroupActivity, fills it in, presses create
 * or join and waits for the answer. nameError reads the name error only while it is shown. popup
 * reaches a row's PopupMenu through its click listener, so menu items can be run without a popup
 * window. The group name carries System.nanoTime(), so groups created on the server by earlier
 * runs do not collide with it.
 */
package com.galvovel.izurvive.activity;

import static com.galvovel.izurvive.ServerHarness.await;
import static com.galvovel.izurvive.ServerHarness.calls;
import static com.galvovel.izurvive.ServerHarness.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.SkinType;
import com.galvovel.izurvive.network.RequestManager;
import com.galvovel.izurvive.network.RequestManagerGroupCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class GroupsTest {

    @Rule
    public ServerHarness server = new ServerHarness();

    /**
     * Fixed for each test instance, so every submit within one test uses the same group.
     */
    private final String name = "team" + System.nanoTime();

    /**
     * Runs every main-looper task that falls due within 1.2 s of virtual time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    /** Fills the new-group form, presses create or join and returns the screen once it answered. */
    private static NewGroupActivity submit(String name, String password, boolean create) throws Exception {
        // A new activity on each call means no error text or state from an earlier submit carries
        // over.
        NewGroupActivity screen = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.group_name)).setText(name);
        ((EditText) screen.findViewById(R.id.group_password)).setText(password);
        // The press waits until both error views hold text.
        await(() -> ((TextView) screen.findViewById(R.id.group_name_error)).length() > 0 && ((TextView) screen.findViewById(R.id.group_password_error)).length() > 0);
        screen.findViewById(create ? R.id.create : R.id.join).performClick();
        idle();
        // Create is enabled again once the request has returned, and the caller reads the errors
        // only after that.
        await(() -> screen.findViewById(R.id.create).isEnabled());
        return screen;
    }

    private static String nameError(Activity screen) {
        TextView error = (TextView) screen.findViewById(R.id.group_name_error);
        // Returning null for a hidden error lets assertEquals tell a hidden error apart from a
        // shown one with different text.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void groupsAreCreatedAndJoinedWithTheFormsErrors() throws Exception {
        // "ab" has two characters, one short of the three-character minimum, so it is refused
        // locally.
        assertEquals("Name needs to be at least 3 characters", nameError(submit("ab", "secret", true)));

        // A successful create finishes the screen and puts the created flag into its result
        // intent.
        NewGroupActivity created = submit(name, "secret", true);
        assertTrue(created.isFinishing());
        Intent result = shadowOf(created).getResultIntent();
        assertTrue(result.getBooleanExtra("intent_group_has_been_created", false));

        // Right after the create, the cache holds the group, so a join is refused as already a
        // member.
        assertEquals("You are already in the group " + name + ".", nameError(submit(name, "secret", false)));
        // Dropping the group from the cache alone leaves it on the server, so the next create
        // reports that it exists and later joins are no longer refused as already a member.
        Cache.getInstance().removeGroup(Cache.getInstance().getGroupByName(name));
        assertEquals("The group " + name + " already exists.", nameError(submit(name, "secret", true)));
        assertEquals("There is no group " + name + "x.", nameError(submit(name + "x", "secret", false)));
        TextView passwordError = (TextView) submit(name, "wrong", false).findViewById(R.id.group_password_error);
        assertEquals("Wrong password.", passwordError.getText().toString());
        // With the right password and the group gone from the cache, the join succeeds and the
        // screen finishes.
        assertTrue(submit(name, "secret", false).isFinishing());
        // The Base64 of this password holds a '/', which the app escapes in the path.
        assertTrue(submit("grp/+" + name, "pa?ss", true).isFinishing());
    }

    /**
     * Scans only the fields declared on the listener's own class and returns the first of type
     * PopupMenu, or null if there is none.
     */
    private static PopupMenu popup(View more) throws Exception {
        Object listener = shadowOf(more).getOnClickListener();
        for (Field field : listener.getClass().getDeclaredFields()) {
            if (field.getType() == PopupMenu.class) {
                field.setAccessible(true);
                return (PopupMenu) field.get(listener);
            }
        }
        return null;
    }

    @Test
    public void theProfileKeepsTheNameListsGroupsAndLeavesThem() throws Exception {
        MainActivity activity = MainActivityTest.main();
        MainActivityTest.pick(activity, R.id.nav_profile);
        ProfileFragment profile = (ProfileFragment) MainActivityTest.content(activity);
        idle();
        profile.mFab.performClick();
        // Without a username, the add button shows a toast instead of opening the form.
        assertEquals("Set a username in your profile first.", ShadowToast.getTextOfLatestToast());

        // A name made only of spaces is typed, then the screen is left; the name is still saved as
        // empty.
        profile.mUsername.setText("  ");
        MainActivityTest.pick(activity, R.id.nav_map);
        assertEquals("an empty name is refused", "", App.getUsername());
        MainActivityTest.pick(activity, R.id.nav_profile);
        // The fragment is looked up again after navigation instead of reusing the old reference.
        profile = (ProfileFragment) MainActivityTest.content(activity);
        profile.mUsername.setText("alice");
        // The keyboard's done action saves the typed name.
        profile.mUsername.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        profile.mFab.performClick();
        assertEquals("alice", App.getUsername());
        // With a name set, the same button now starts NewGroupActivity.
        assertEquals(NewGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The group is created on the server directly and then cached, which bypasses the form.
        Group group = new Group(name, "pw1", GroupColor.BLUE, true);
        List<String> created = calls();
        RequestManager.createGroup(group, recorder(RequestManagerGroupCallback.class, created));
        // created gets one entry once the create callback has been called.
        await(() -> created.size() == 1);
        Cache.getInstance().addGroup(group);
        // A marker is posted for this group so that leaving the group can later be checked against
        // the server.
        Annotation marker = new Annotation(AnnotationType.PLAYER, group, new SkinType(0));
        marker.setName("me");
        marker.setOwner("alice");
        marker.setMapNota("CSA");
        marker.setCoordinate(new GeoPoint(1.0, 2.0));
        Cache.getInstance().putAnnotation(marker);
        RequestManager.postAnnotation(App.getAppContext(), marker);
        // The result the group screen would return is fed straight to the fragment, with request
        // code 9000 and the group as the extra.
        profile.onActivityResult(9000, Activity.RESULT_OK, new Intent().putExtra("intent_group", group));
        profile.onResume();
        idle();

        RecyclerView list = (RecyclerView) profile.getView().findViewById(R.id.groups_recycler_view);
        // A RecyclerView binds no view holders until it has been measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these calls.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        assertEquals(View.GONE, profile.getView().findViewById(R.id.profile_no_groups_textview).getVisibility());

        ((CheckBox) row.findViewById(R.id.visibility)).setChecked(false);
        // Unchecking the row's box updates the visibility stored in the cache.
        assertFalse(Cache.getInstance().getGroupByName(name).isVisible());

        // Each call rereads the PopupMenu from the row's listener and runs one item as if it had
        // been tapped.
        popup(row.findViewById(R.id.more)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text includes the group's password.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("password: pw1"));

        popup(row.findViewById(R.id.more)).getMenu().performIdentifierAction(R.id.menu_color, 0);
        idle();
        DialogFragment colors = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("group_color_picker");
        RecyclerView swatches = (RecyclerView) colors.getView().findViewById(R.id.color_recycler_view);
        swatches.measure(0, 0);
        swatches.layout(0, 0, 320, 400);
        // Swatch 2 is expected to carry the group's current color, BLUE, as its own fill.
        GradientDrawable fill = (GradientDrawable) swatches.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fill_color).getBackground();
        assertEquals("the selected swatch keeps its own fill", GroupColor.BLUE.getColorCode(), fill.getColor().getDefaultColor());
        // Tapping swatch 4 and confirming is expected to set YELLOW.
        swatches.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.container).performClick();
        colors.getView().findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals(GroupColor.YELLOW, Cache.getInstance().getGroupByName(name).getColor());

        popup(row.findViewById(R.id.more)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // Deleting removes the group from the cache at once.
        assertNull(Cache.getInstance().getGroupByName(name));
        Group member = new Group(name, "pw1");
        // The outer condition repeats a whole fetch until the server returns no annotations for
        // the group, so the marker posted earlier has to be gone. The inner await waits for each
        // fetch's callback.
        await(() -> {
            List<String> done = calls();
            // Filled in by the callback, which the outer condition reads once the inner wait ends.
            final java.util.Set<Annotation> left = new java.util.HashSet<>();
            RequestManager.fetchAnnotations(new com.galvovel.izurvive.network.RequestManagerCallback() {
                public void onAnnotationsLoaded(Group g, java.util.Set<Annotation> a) { left.addAll(a); done.add("ok"); }
                public void onLoadFailed() { done.add("failed"); }
                public void onVersionTooLow() { }
            }, member);
            await(() -> !done.isEmpty());
            return left.isEmpty();
        });
    }

    @Test
    public void theGroupRequiredDialogOpensTheProfile() throws Exception {
        // With a map installed and no group in the cache, a tap on the map opens the dialog that
        // asks for a group.
        MapFragmentTest.install(0);
        MainActivity activity = MainActivityTest.main();
        MapFragment map = MapFragmentTest.mapScreen(activity);
        map.onTap(new GeoPoint(1.0, 1.0));
        idle();
        DialogFragment required = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_group_add_dialog");
        ((AlertDialog) required.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MainActivityTest.content(activity) instanceof ProfileFragment);
    }
}

/*
 * Runs the app from StartActivity in Robolectric and follows each activity it starts, saving a PNG
 * of every screen it reaches into target/screens. The server harness is started before the launch
 * and stopped after the loop. An optional version_code preference is written before StartActivity
 * is built, so the app reads it on its first screen. Each pass of the loop builds the activity the
 * current one started, saves it, and walks through BoardingActivity by hand so it starts the next
 * screen. The screen counter numbers the files in the order they were saved.
 */
package com.galvovel.izurvive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.activity.BoardingActivity;
import com.galvovel.izurvive.activity.ScreensTest;
import com.galvovel.izurvive.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the app from its launcher activity in Robolectric, follows every
 * activity it starts and saves each screen it reaches to target/screens/. With
 * -Dstart.version_code=N the app has been started before. See the README.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts saves across the whole run; it is incremented before use, so the first file is named
     * 1-<Activity>.png.
     */
    private int screen;

    @Test
    public void start() throws Throwable {
        ServerHarness server = new ServerHarness();
        server.before();
        // When the property is unset, no preference is written.
        String versionCode = System.getProperty("start.version_code");
        if (versionCode != null) {
            // commit() writes the preference synchronously, so it is stored before StartActivity
            // is built below.
            PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit()
                    .putInt("version_code", Integer.parseInt(versionCode)).commit();
        }
        // StartActivity itself is never saved; only the activities it starts are.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Only the most recently built activity is asked for a started intent, so the loop ends as
        // soon as one screen starts nothing.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // The target class is resolved by name; asSubclass throws ClassCastException if it is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed in so the new activity sees its extras.
            activity = Robolectric.buildActivity(type, next).setup().get();
            save(activity);
            // Boarding only moves on through taps, so it is driven page by page, with a save after
            // each step.
            if (activity instanceof BoardingActivity) {
                activity.findViewById(R.id.boarding_next_button).performClick();
                save(activity);
                ((EditText) activity.findViewById(R.id.username_edit_text)).setText("player");
                activity.findViewById(R.id.boarding_next_button).performClick();
                save(activity);
                // The map row is looked up by its visible text, and its download button is
                // pressed.
                View map = ScreensTest.withText(activity.getWindow().getDecorView(), "Coastal State");
                map.findViewById(R.id.download).performClick();
                // This comes before the save so the picture shows the state after the download.
                ServerHarness.finishDownloads();
                save(activity);
                ((View) map.getParent()).performClick();
            }
        }
        server.after();
    }

    /**
     * Draws the whole window, the decor view's root, into a bitmap and writes it as a numbered
     * PNG.
     */
    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Both passes always run, so this is assigned before it is used.
        Bitmap bitmap = null;
        // The map asks for its tiles while it draws, so the screen is drawn once, given time to
        // load them, and drawn again.
        for (int pass = 0; pass < 2; pass++) {
            // Each round advances the main looper by 100 ms of virtual time and sleeps 100 ms of
            // real time, so about one second of each passes per draw and background loads get real
            // time to finish.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The size comes from the laid-out root; a root with zero width or height makes
            // createBitmap throw.
            bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The second pass replaces the first bitmap, so only the redrawn screen is written.
            root.draw(new Canvas(bitmap));
        }
        // The path is relative to the working directory of the run.
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third save on a BoardingActivity gives 3-BoardingActivity.png.
        File file = new File(dir, (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }
}

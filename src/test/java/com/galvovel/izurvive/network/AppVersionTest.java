/*
 * Starts MainActivity with a ServerHarness built with "3.1", then waits until the fragment tagged
 * fragment_version_dialog is attached, which is the update prompt the activity shows when the
 * server demands a newer app.
 */
package com.galvovel.izurvive.network;

import static com.galvovel.izurvive.ServerHarness.await;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class AppVersionTest {

    @Rule
    public ServerHarness server = new ServerHarness("3.1");

    @Test
    public void theMapScreenAsksForAnUpdateWhenTheServerRequiresANewerApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_version_dialog") != null);
    }
}

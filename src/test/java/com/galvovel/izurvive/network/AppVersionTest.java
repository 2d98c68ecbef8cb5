package com.galvovel.izurvive.network;

import static com.galvovel.izurvive.ServerHarness.await;
import static com.galvovel.izurvive.ServerHarness.calls;
import static com.galvovel.izurvive.ServerHarness.recorder;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AppVersionTest {

    @Rule
    public ServerHarness server = new ServerHarness("3.1");

    @Test
    public void aRequiredVersionAboveTheAppsIsReported() throws Exception {
        final List<String> calls = calls();
        RequestManager.validateAppVersion(recorder(RequestManagerCallback.class, calls));
        await(() -> calls.contains("onVersionTooLow"));
    }
}

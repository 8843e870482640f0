package com.zenlevio.surgery.instruments;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    // The backend stand-in must be up before the app's AppConfig is first read (classes share it).
    static final String BASE = TestSupport.BACKEND.baseUrl();

    @Test
    public void plainLaunchGoesToSplash() {
        Robolectric.buildActivity(dummy_activity.class).setup();
        assertTrue(TestSupport.StartNext(splash_activity.class) != null);
    }
}

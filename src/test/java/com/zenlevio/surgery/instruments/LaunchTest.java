package com.zenlevio.surgery.instruments;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void plainLaunchGoesToSplash() {
        Robolectric.buildActivity(dummy_activity.class).setup();
        assertTrue(TestSupport.StartNext(splash_activity.class) != null);
    }
}

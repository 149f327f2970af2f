/*
 * Checks that Robolectric can create, start and resume the splash activity and that its layout
 * holds the welcome text view.
 */
package ru.dalnedor.otf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void buildsWithItsLayout() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.tvWelcome));
    }
}

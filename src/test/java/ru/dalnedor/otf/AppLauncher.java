package ru.dalnedor.otf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.CustomDrawerItem;

/**
 * Starts the app in Robolectric, its host, against the backend stand-in that already runs at the
 * address of the app's setting: the launcher screen, then the main screen, printing what each
 * shows. Not part of the test run (README: Start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TextView welcome = splash.findViewById(R.id.tvWelcome);
        AppHost.waitFor("the welcome text", () -> welcome.getText().length() > 0);
        System.out.println("SplashActivity: " + welcome.getText());

        MainActivity main = AppHost.open(AppHost.nextStarted(splash));
        ListView drawer = main.findViewById(R.id.left_drawer);
        AppHost.waitFor("the drawer items", () -> drawer.getAdapter() != null && drawer.getAdapter().getCount() > 0);
        AppHost.waitFor("the categories", () -> !AppHost.texts(main.findViewById(R.id.rvCategories)).isEmpty());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            items.add(((CustomDrawerItem) drawer.getAdapter().getItem(i)).getTextTitle());
        System.out.println("MainActivity, drawer: " + items);
        System.out.println("MainActivity, categories: " + AppHost.texts(main.findViewById(R.id.rvCategories)));
    }
}

package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.CustomDrawerItem;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.stub.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the launcher: the backend stand-in at the address of the app's
 * setting, a main looper that runs (with its clock) while the app's background tasks answer, and
 * the screens that the app opens.
 */
public final class AppHost {

    private static BackendStub backend;

    /** The stand-in, started once for the whole run at the port of service_base_url. */
    public static BackendStub backend() {
        try {
            if (backend == null)
                backend = BackendStub.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.service_base_url)).getPort());
            return backend;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor("a screen started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Empties the basket whole, as a new process has it (Basket.clear() keeps bonus and constructor lines). */
    public static Basket emptyBasket() {
        Basket basket = MainApp.getBasket();
        basket.clear();
        basket.getBasketBonusProductList().clear();
        basket.getConstructorsList().clear();
        return basket;
    }

    /** Starts the app at its launcher screen and returns the main screen that the splash opens. */
    public static MainActivity startApp() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        return open(nextStarted(splash));
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The text view under root (shown or not) whose text is exactly the text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view or its ancestor whose parent has the id: its row or cell in that list. */
    public static View rowOf(View view, int listId) {
        while (((View) view.getParent()).getId() != listId)
            view = (View) view.getParent();
        return view;
    }

    /** The view with the id in the nearest group around the view, e.g. the buy button of a card. */
    public static View near(View view, int id) {
        while (view.findViewById(id) == null)
            view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** Waits for the main screen's drawer item of the controller, scrolls to its row and taps it. */
    public static void clickDrawerItem(MainActivity main, String controller) {
        ListView list = main.findViewById(R.id.left_drawer);
        final int[] position = {-1};
        waitFor("the drawer item " + controller, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof CustomDrawerItem && controller.equals(((CustomDrawerItem) item).getNameController()))
                    position[0] = i;
            }
            return position[0] >= 0;
        });
        list.setSelection(position[0]);
        waitFor("the drawer row " + controller, () -> list.getFirstVisiblePosition() <= position[0]
                && position[0] <= list.getLastVisiblePosition());
        View row = list.getChildAt(position[0] - list.getFirstVisiblePosition());
        list.performItemClick(row, position[0], list.getItemIdAtPosition(position[0]));
    }
}

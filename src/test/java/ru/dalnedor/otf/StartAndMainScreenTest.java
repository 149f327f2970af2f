/*
 * Robolectric tests of start-up and the main screen: the splash screen's five loads and hand-off
 * to MainActivity, the drawer and basket badge, and the work-hours dialog. setUp keeps the backend
 * to count and read its requests and empties the shared basket. The first test also empties
 * Repository's lists, so their sizes after the splash come only from that load.
 */
package ru.dalnedor.otf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.stub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {

    private BackendStub backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        MainApp.getBasket().clear();
    }

    /** Job 1: settings, constructors, modifier groups, modifiers, promo items, then the main screen. */
    @Test
    public void splashLoadsItsFiveListsThenOpensTheMainScreen() {
        // Emptied first, so the sizes checked below can only come from this splash run.
        Repository.setConstructorsList(new ArrayList<>());
        Repository.setModGroupList(new ArrayList<>());
        Repository.setModsList(new ArrayList<>());
        Repository.setPromoItemsList(new ArrayList<>());
        List<String> calls = Arrays.asList("getControlSettingItems", "getConstructorItems", "getModGroupList", "getModList", "getPromoItems");
        // Counts before the run. Each call must then have grown by exactly one, so a skipped or
        // repeated load fails.
        int[] before = calls.stream().mapToInt(backend::requestCount).toArray();

        // No wait follows, so all five loads and the start of MainActivity must finish within
        // setupActivity for the checks below to pass.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = AppHost.nextStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        for (int i = 0; i < calls.size(); i++)
            assertEquals(calls.get(i), before[i] + 1, backend.requestCount(calls.get(i)));
        assertEquals("Добро пожаловать! Горячая пицца и роллы с доставкой",
                ((TextView) splash.findViewById(R.id.tvWelcome)).getText().toString());
        assertEquals(1, Repository.getConstructorsList().size());
        assertEquals(2, Repository.getModGroupList().size());
        assertEquals(6, Repository.getModsList().size());
        assertEquals("Чизкейк в подарок", Repository.getPromoItemsList().get(0).getName());
    }

    /** Job 2: drawer items of the stand-in; the badge shows lines and the total the stand-in priced. */
    @Test
    public void mainScreenShowsDrawerItemsAndTheBasketBadge() {
        // Prices of 1 are set locally; the badge's 1 600 comes from the backend's updateBasket
        // reply, not from these prices.
        MainApp.getBasket().addProduct(product(102, 1), 2);
        MainApp.getBasket().addProduct(product(103, 1), 1);

        MainActivity main = AppHost.startApp();
        TextView total = main.findViewById(R.id.tv_total_price);
        AppHost.waitFor("the drawer items", () -> AppHost.texts(main.findViewById(R.id.left_drawer)).size() > 3);
        AppHost.waitFor("the priced badge", () -> total.getText().toString().startsWith("1 600"));

        assertEquals(Arrays.asList("Меню", "Акции", "2", "Собери пиццу"),
                AppHost.texts(main.findViewById(R.id.left_drawer)).subList(0, 4));
        assertEquals("Меню", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // The text counts lines, not units: two of 102 and one of 103 are three units but two
        // lines.
        assertEquals("2 товара", ((TextView) main.findViewById(R.id.tv_count_product_text)).getText().toString());
        assertEquals("1 600 ₽", total.getText().toString());
        // Two basket lines give two productItems in the request.
        assertEquals(2, ((List<?>) backend.lastRequest("updateBasket").get("productItems")).size());
    }

    /** Job 2: no warning inside the stored work hours; outside them the stored message, not cancelable. */
    @Test
    public void workHoursWarningShowsOnlyWhenClosed() {
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // The hours are set relative to the current time, so the result does not depend on when
        // the test runs.
        LocalTime now = LocalTime.now();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The intent to MainActivity is kept and opened twice, once for each stored hours window.
        Intent toMain = AppHost.nextStarted(splash);
        // The message is read as the splash stored it from the settings, and must match the dialog
        // text later.
        String message = StorageSettingAppManager.getWorkTimeMessage(splash);
        assertTrue(message, message.startsWith("Мы принимаем заказы с 09:00 до 23:00"));

        // A window from one hour before to one hour after now means the shop is open, so no dialog
        // is expected.
        StorageSettingAppManager.setWorkTimeFrom(now.minusHours(1).format(hhmm));
        StorageSettingAppManager.setWorkTimeTo(now.plusHours(1).format(hhmm));
        AppHost.open(toMain);
        assertNull(ShadowDialog.getLatestDialog());

        // A window starting two hours from now means the shop is closed, so the stored message
        // must appear.
        StorageSettingAppManager.setWorkTimeFrom(now.plusHours(2).format(hhmm));
        StorageSettingAppManager.setWorkTimeTo(now.plusHours(3).format(hhmm));
        AppHost.open(toMain);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    private static ProductItem product(int id, float price) {
        // Builds a bare product with only an id and a price, enough for addProduct and the
        // updateBasket request.
        ProductItem item = new ProductItem();
        item.setId(id);
        item.setPrice(price);
        return item;
    }
}

/*
 * Walks checkout from the basket to the order form and on to the success screen or the payment
 * window, against BackendStub with its clock fixed at 10:00 so delivery slots and pickup times are
 * predictable. openForm puts two Pepperoni in an emptied basket, opens BasketActivity and taps
 * "create order"; the tests then fill the form with the static type, click and choose helpers and
 * read the stub's recorded orders through lastOrder. Static state is shared between tests
 * (Repository's delivery times, pickup points and region, StorageSettingAppManager's work hours
 * and required-recipient flags, the default time zone), so it is reset in setUp and tearDown or
 * restored in finally blocks. Only the stub's clock is fixed; the app's own clock runs real, so
 * work hours are set relative to the real time.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ru.dalnedor.otf.core.Classes.ProductItemSimple;
import ru.dalnedor.otf.core.Classes.Region;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.onlinePayment.WindowPaymentActivity;
import ru.dalnedor.otf.stub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-16: checkout from the basket, the order form and its rules, online payment. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private static final int PEPPERONI = 102; // 520 ₽, no modifiers
    /**
     * Work hours are set as "HH:mm" strings, the form the settings store.
     */
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * JUnit makes a new instance for each test, so this runs before every test.
     */
    private final BackendStub backend = AppHost.backend();
    /**
     * Set by openForm; the form's results are delivered back to this basket screen.
     */
    private BasketActivity basket;
    private Intent formIntent;

    @Before
    public void setUp() {
        // Stand-in at 10:00: delivery slots from "11:00 - 12:00", pickup times from "10:30".
        ZoneId zone = ZoneId.systemDefault();
        backend.setClock(Clock.fixed(LocalDateTime.of(2024, 5, 15, 10, 0).atZone(zone).toInstant(), zone));
        // Clearing the cached lists means the form gets points and times from the stub at the
        // fixed clock, not those left by an earlier test.
        Repository.setPointsSelfDelivery(null);
        Repository.setAvaiableDeliveryTime(null);
        Repository.setAvaiableDeliveryTimeByUser(null);
        Repository.selectedRegion = null;
    }

    @After
    public void tearDown() {
        // Puts the stub back on real time for tests that run later.
        backend.setClock(Clock.systemDefaultZone());
        Repository.selectedRegion = null;
    }

    @Test
    public void createOrderButtonLoadsPickupPointsAndTimesIntoTheForm() {
        BlankOrderActivity form = openForm();

        assertEquals(BlankOrderActivity.class.getName(), formIntent.getComponent().getClassName());
        // At 10:00 the first delivery slot is 11:00-12:00 and the first pickup time is 10:30.
        assertEquals("Время доставки: 11:00 - 12:00", text(form, R.id.tv_time_delivery));
        assertEquals("Время доставки: 10:30", text(form, R.id.tv_time_self_delivery));
        assertEquals(View.VISIBLE, form.findViewById(R.id.row_container_point_self_delivery).getVisibility());
        click(form, R.id.tv_name_point_self_delivery);
        ListView points = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("ул. Ленина, 1", points.getAdapter().getItem(0));
        assertEquals("пр. Мира, 25 (ТЦ «Океан»)", points.getAdapter().getItem(1));

        // Choosing pickup expands its block to the height the block takes once laid out.
        View pickup = form.findViewById(R.id.holder_self_delivery);
        click(form, R.id.tv_type_get_order_2);
        // The target height is read right after the tap; the block must end at that height once
        // the height is WRAP_CONTENT and no layout is pending.
        int target = pickup.getMeasuredHeight();
        AppHost.waitFor("the expanded block", () -> pickup.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && !pickup.isLayoutRequested());
        assertEquals(pickup.getHeight(), target);
    }

    @Test
    public void placedOrderIsSentAndShownOnTheSuccessScreen() {
        BlankOrderActivity form = openForm();
        int sent = backend.requestCount("performOrder");
        click(form, R.id.tv_btn_create_order);
        assertEquals("Не заполнено поле имени клиента.", dialogMessage());
        // The empty form is refused before anything is sent.
        assertEquals(sent, backend.requestCount("performOrder"));

        fillPickup(form, true);
        click(form, R.id.tv_btn_create_order);
        // The preloader is checked right after the tap, before any reply is waited for.
        assertEquals("the preloader covers the form at once", View.VISIBLE, form.findViewById(R.id.ll_preloader).getVisibility());

        Intent success = AppHost.nextStarted(form);
        assertEquals(SuccessCreateOrderActivity.class.getName(), success.getComponent().getClassName());
        JSONObject order = lastOrder();
        JSONObject request = (JSONObject) order.get("request");
        assertEquals("Иван", request.get("name"));
        // Pickup is sent as deliveryWayID 1 and the untouched payment choice as 0; online card
        // payment gives 1 (see placeOnlineOrder).
        assertEquals(1L, request.get("deliveryWayID"));
        assertEquals(0L, request.get("paymentTypeID"));
        // choose(1), the second point in the list, arrives as point id 2.
        assertEquals(2L, request.get("idPointSelfDelivery"));
        assertEquals("10:30", request.get("deliveryTimeByUser"));
        // The persons count goes as the typed string "2".
        assertEquals("2", request.get("instrumentAmount"));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(0, MainApp.getBasket().getCountProducts());
        // An OK result from the form is expected to close the basket screen as well.
        shadowOf(basket).receiveResult(formIntent, Activity.RESULT_OK, null);
        assertTrue(basket.isFinishing());

        // The list is held before the screen opens, so a line can be added to the very list the
        // adapter reads.
        List<ProductItemSimple> shown = MainApp.LastCreatedOrder.ProductsList;
        SuccessCreateOrderActivity screen = AppHost.open(success);
        assertEquals("Ваш заказ №" + order.get("id"), text(screen, R.id.tv_number_order));
        // 1 040 = 2 × 520.
        assertTrue(text(screen, R.id.tv_total_price).startsWith("1 040"));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_payment_status_order).getVisibility());
        ListView lines = screen.findViewById(R.id.lv_products);
        // Two Pepperoni make one line, not two.
        assertEquals(1, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(0, null, lines);
        assertTrue(AppHost.texts(row).containsAll(Arrays.asList("Пепперони", "480 г")));
        // the row reused for a line without a picture, of a product not in the menu, shows neither picture nor weight
        shown.add(new ProductItemSimple());
        // Reuses the Pepperoni row for an empty line: neither its picture nor its weight may
        // remain.
        lines.getAdapter().getView(1, row, lines);
        assertNull(((ImageView) row.findViewById(R.id.iv_logo_product)).getDrawable());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_weight_product)).getText().toString());
    }

    @Test
    public void declinedOnlinePaymentLeavesTheUserOnTheForm() throws Exception {
        BlankOrderActivity form = openForm();
        Intent payment = placeOnlineOrder(form);
        String url = payment.getStringExtra("urlPaymentPage");
        // The payment window opens the URL the stub returned with the order.
        assertEquals(lastOrder().get("urlOnlinePaymentSB"), url);

        WindowPaymentActivity window = AppHost.open(payment);
        WebView web = window.findViewById(R.id.window_payment_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The start of the payment page itself must not close the window.
        client.onPageStarted(web, url, null);
        assertFalse(window.isFinishing());

        // The WebView does not load pages here: follow the stand-in's redirect as the page would.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the stub's 302 and its Location can be read.
        http.setInstanceFollowRedirects(false);
        assertEquals(302, http.getResponseCode());
        String location = http.getHeaderField("Location");
        http.disconnect();
        // The client takes over the redirect itself and loads the Location into the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, location));
        assertEquals(location, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, location, null);

        // After the decline the window closes as cancelled and shows a short toast.
        assertTrue(window.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(window).getResultCode());
        assertTrue(AppHost.texts(ShadowToast.getLatestToast().getView()).toString().contains("банк отказал в оплате"));
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        shadowOf(form).receiveResult(payment, Activity.RESULT_CANCELED, null);
        // The form gets the cancelled result, stays open and starts nothing.
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        // The stub has marked the order as unpaid.
        assertEquals("Оплата не прошла", lastOrder().get("statusDescription"));
    }

    @Test
    public void paidOnlineOrderShowsTheSuccessScreen() throws Exception {
        BlankOrderActivity form = openForm();
        Intent payment = placeOnlineOrder(form);
        WindowPaymentActivity window = AppHost.open(payment);
        WebView web = window.findViewById(R.id.window_payment_webview);

        // The stand-in always declines: the bank's success redirect is played by the test.
        String paid = new URL(new URL(payment.getStringExtra("urlPaymentPage")), "/payment/success?orderId=" + lastOrder().get("id")).toString();
        shadowOf(web).getWebViewClient().onPageStarted(web, paid, null);
        assertTrue(window.isFinishing());
        // Whatever result the window set is passed on to the form.
        shadowOf(form).receiveResult(payment, shadowOf(window).getResultCode(), null);

        Intent success = AppHost.nextStarted(form);
        assertEquals(SuccessCreateOrderActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(form.isFinishing());
        SuccessCreateOrderActivity screen = AppHost.open(success);
        assertEquals("Ваш заказ №" + lastOrder().get("id"), text(screen, R.id.tv_number_order));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_payment_status_order).getVisibility());
    }

    // ---- rules of the order form ----------------------------------------------------------------

    @Test
    @SuppressWarnings("unchecked")
    public void orderFormRefusesEachMissingFieldInItsOrderWithoutSending() {
        BlankOrderActivity form = openForm();
        int sent = backend.requestCount("performOrder");
        // Both flags are app-wide settings, saved here and restored in finally.
        boolean phoneRequired = StorageSettingAppManager.getIsRequiredPhoneDestination();
        boolean nameRequired = StorageSettingAppManager.getIsRequiredNameDestination();
        try {
            type(form, R.id.et_name_client, "Иван");
            refused(form, "Не заполнено поле контактного телефона.");
            type(form, R.id.et_phone, "1234");
            // A 4-digit phone is refused as wrong and a 5-digit one is accepted.
            refused(form, "Поле контактного телефона заполнено неверно.");
            type(form, R.id.et_phone, "12345");
            refused(form, "Не указан район доставки.");

            click(form, R.id.tv_area_delivery_value);
            Intent regions = AppHost.nextStarted(form);
            // The picker gets the regions as a serializable extra; the first one is handed back as
            // the choice.
            Region region = ((List<Region>) regions.getSerializableExtra("regions")).get(0);
            shadowOf(form).receiveResult(regions, Activity.RESULT_OK, new Intent().putExtra("selectedRegion", region));
            assertEquals(region.getTextValue(), text(form, R.id.tv_area_delivery_value));

            // The recipient rows are shown; the server may make them required.
            StorageSettingAppManager.setIsRequiredPhoneDestination(true);
            StorageSettingAppManager.setIsRequiredNameDestination(true);
            refused(form, "Не указан телефон адресата.");
            type(form, R.id.et_phone_dest, "8900123456");
            // A 10-digit recipient phone is refused and an 11-digit one accepted.
            refused(form, "Телефон адресата указан неверно.");
            type(form, R.id.et_phone_dest, "89001234567");
            refused(form, "Не указано имя адресата.");
            type(form, R.id.et_name_dest, "Мария");

            refused(form, "Не указан город.");
            type(form, R.id.et_city, "Владивосток");
            refused(form, "Не указана улица.");
            type(form, R.id.et_street, "Светланская");
            refused(form, "Не указана дом.");
            type(form, R.id.et_house, "10");
            refused(form, "Не указана квартира.");
            type(form, R.id.et_flat, "5");
            refused(form, "Для заказа не указано количество персон.");

            // Switching to pickup brings its own checks: point, then time.
            click(form, R.id.tv_type_get_order_2);
            refused(form, "Не указан пункт самовывоза.");
            click(form, R.id.tv_name_point_self_delivery);
            choose(0);
            click(form, R.id.tv_other_time);
            refused(form, "Не указано время самовывоза.");
            // Going to delivery and opening its time picker does not fill the pickup time: pickup
            // is refused again on return.
            click(form, R.id.tv_type_get_order_1); // the delivery time picker opened on the way
            click(form, R.id.tv_time_delivery);
            click(form, R.id.tv_type_get_order_2);
            refused(form, "Не указано время самовывоза.");
            click(form, R.id.tv_time_self_delivery);
            click(form, R.id.tv_apply_time);
            // With the pickup time applied, the check falls back to the persons count, which was
            // never filled.
            refused(form, "Для заказа не указано количество персон.");
            // None of the refusals sent an order.
            assertEquals(sent, backend.requestCount("performOrder"));
        } finally {
            StorageSettingAppManager.setIsRequiredPhoneDestination(phoneRequired);
            StorageSettingAppManager.setIsRequiredNameDestination(nameRequired);
        }
    }

    @Test
    public void orderOutsideWorkHoursAsksAndIsSentOnlyOnContinue() {
        BlankOrderActivity form = openForm();
        fillPickup(form, false); // "in one hour": the check takes now + 1 h
        int sent = backend.requestCount("performOrder");
        String from = StorageSettingAppManager.getWorkTimeFrom(), to = StorageSettingAppManager.getWorkTimeTo();
        try {
            // Hours that begin three hours after the real time leave "now + 1 h" outside them.
            LocalTime later = LocalTime.now().plusHours(3);
            workHours(later.format(HH_MM), later.plusHours(1).format(HH_MM));
            click(form, R.id.tv_btn_create_order);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertTrue(text(ask, android.R.id.message).startsWith("Мы принимаем заказы с 09:00 до 23:00"));
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The dialog closes only once the main looper has run its queued work.
            ShadowLooper.idleMainLooper();
            assertFalse(ask.isShowing());
            assertEquals(sent, backend.requestCount("performOrder"));

            click(form, R.id.tv_other_time);
            click(form, R.id.tv_time_self_delivery);
            click(form, R.id.tv_apply_time); // 10:30
            // 03:00-04:00 puts the chosen 10:30 outside the hours.
            workHours("03:00", "04:00");
            click(form, R.id.tv_btn_create_order);
            ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertEquals("Продолжить", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(SuccessCreateOrderActivity.class.getName(), AppHost.nextStarted(form).getComponent().getClassName());
            assertEquals(sent + 1, backend.requestCount("performOrder"));
        } finally {
            workHours(from, to);
        }
    }

    /** From 22:30 no slot is left today: at 23:10 the date wheels offer tomorrow's 0:30 first. */
    @Test
    public void lateDeliveryDateStartsTomorrow() {
        BlankOrderActivity form = openForm();
        TimeZone zone = TimeZone.getDefault();
        // lateOffset is the zone offset that makes the local time 23:10 now: 23:10 less the UTC
        // time of day, taken mod a day and folded into ±12 h. At 09:00 UTC that is 14 h 10 min,
        // folded to −9 h 50 min, giving 23:10 the day before.
        long day = 24 * 3600000L, lateOffset = ((23 * 60 + 10) * 60000L - System.currentTimeMillis() % day + day) % day;
        TimeZone late = new SimpleTimeZone((int) (lateOffset > day / 2 ? lateOffset - day : lateOffset), "late");
        try {
            // The late zone stands only around the two taps; finally restores the default for
            // everything after.
            TimeZone.setDefault(late);
            click(form, R.id.tv_date_delivery);
            click(form, R.id.tv_apply_date);
        } finally {
            TimeZone.setDefault(zone);
        }
        Calendar tomorrow = Calendar.getInstance(late);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The month name comes from months_genitive, indexed by Calendar's zero-based MONTH.
        assertEquals("Дата доставки: " + tomorrow.get(Calendar.DAY_OF_MONTH) + " "
                + form.getResources().getStringArray(R.array.months_genitive)[tomorrow.get(Calendar.MONTH)] + ", 0:30", text(form, R.id.tv_date_delivery));
    }

    /** "In one hour" chosen after a pickup time was applied sends no pickup time. */
    @Test
    public void inOneHourAfterAnAppliedTimeSendsNoPickupTime() {
        BlankOrderActivity form = openForm();
        // fillPickup with true has already applied a pickup time before "in one hour" is tapped.
        fillPickup(form, true);
        click(form, R.id.tv_in_one_hour);
        String from = StorageSettingAppManager.getWorkTimeFrom(), to = StorageSettingAppManager.getWorkTimeTo();
        try {
            workHours("", ""); // no work-hours question at any hour of the run
            click(form, R.id.tv_btn_create_order);
            AppHost.nextStarted(form);
            assertEquals("", ((JSONObject) lastOrder().get("request")).get("deliveryTimeByUser"));
        } finally {
            workHours(from, to);
        }
    }

    /** The work hours as the settings reply would set them. */
    private static void workHours(String from, String to) {
        StorageSettingAppManager.setWorkTimeFrom(from);
        StorageSettingAppManager.setWorkTimeTo(to);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Main screen, two Pepperoni in the basket, "create order" tapped; returns the order form. */
    private BlankOrderActivity openForm() {
        AppHost.startApp();
        AppHost.waitFor("the catalogue and the regions",
                () -> Repository.getProductFromMenuById(PEPPERONI) != null && Repository.getRegions().size() > 1);
        AppHost.emptyBasket().addProduct(Repository.getProductFromMenuById(PEPPERONI), 2);
        // BasketActivity is started directly, not through the main screen's basket button.
        basket = Robolectric.setupActivity(BasketActivity.class);
        TextView total = basket.findViewById(R.id.tv_total_sum);
        AppHost.waitFor("the basket total", () -> total.length() > 0);

        click(basket, R.id.tv_btn_create_order);
        formIntent = AppHost.nextStarted(basket);
        // The points come by a second, unawaited request; the form shows them only if they came first.
        AppHost.waitFor("the pickup points", () -> !Repository.getPointsSelfDelivery().isEmpty());
        return AppHost.open(formIntent);
    }

    /** Name, phone, pickup at the second point (at the first offered time, or in one hour), two persons. */
    private static void fillPickup(BlankOrderActivity form, boolean otherTime) {
        type(form, R.id.et_name_client, "Иван");
        // The phone is typed already formatted, as a user would see it.
        type(form, R.id.et_phone, "+7 (900) 123-45-67");
        click(form, R.id.tv_type_get_order_2);
        click(form, R.id.tv_name_point_self_delivery);
        // The second point, sent as id 2.
        choose(1);
        if (otherTime) {
            click(form, R.id.tv_other_time);
            click(form, R.id.tv_time_self_delivery);
            click(form, R.id.tv_apply_time);
        }
        type(form, R.id.et_count_men, "2");
    }

    /** Fills the form for pickup with card payment online, places it; returns the payment screen's intent. */
    private Intent placeOnlineOrder(BlankOrderActivity form) {
        fillPickup(form, true);
        click(form, R.id.tv_type_payment_2);
        // Card payment online; the window opens only after the order is placed.
        click(form, R.id.tv_payment_internet);
        click(form, R.id.tv_btn_create_order);
        Intent payment = AppHost.nextStarted(form);
        assertEquals(WindowPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(1L, ((JSONObject) lastOrder().get("request")).get("paymentTypeID"));
        // The basket is already empty once the payment window opens.
        assertEquals(0, MainApp.getBasket().getCountProducts());
        return payment;
    }

    private JSONObject lastOrder() {
        // Orders are recorded in the order they were sent, so the last one is this test's.
        List<JSONObject> orders = backend.orders();
        return orders.get(orders.size() - 1);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** "Create order" is refused with the message. */
    private static void refused(BlankOrderActivity form, String message) {
        click(form, R.id.tv_btn_create_order);
        assertEquals(message, dialogMessage());
    }

    /** Chooses an item of the single-choice list in the dialog shown last. */
    static void choose(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the row view for the position and clicks it, using the position as the item id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The message of the dialog shown last (and dismisses it). */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog.isShowing());
        String message = text(dialog, android.R.id.message);
        // Dismissing it means a later tap that shows no dialog fails the isShowing check instead
        // of reading this message again.
        dialog.dismiss();
        return message;
    }
}

/*
 * Drives BasketActivity inside the running app in Robolectric, with BackendStub answering its
 * requests. Each test starts on the main screen with Pepperoni (102) ×1 and Philadelphia (201) ×2
 * in an emptied basket, opens the basket through the basket button and waits for the server-priced
 * total, 1 360 = 520 + 2 × 420. The tests cover line changes echoed by the server, the gift line,
 * promo codes, the gift message in performOrder, additional products and the delivery region.
 * Repository.selectedRegion and the basket from MainApp are static and carried between tests, so
 * setup resets them.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.BasketItem;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 10-13: the basket screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    private MainActivity main;

    @Before
    public void startWithProducts() {
        AppHost.backend();
        main = AppHost.startApp();
        Basket basket = AppHost.emptyBasket();
        // selectedRegion is static; clearing it keeps a region chosen in an earlier test from
        // changing this test's delivery row or costs.
        Repository.selectedRegion = null;
        basket.addProduct(Repository.getProductFromMenuById(102), 1);
        basket.addProduct(Repository.getProductFromMenuById(201), 2);
    }

    /** Opens the basket from the main screen's basket button and waits for the stand-in's prices. */
    private BasketActivity openBasket(String total) {
        main.findViewById(R.id.btn_basket).performClick();
        // nextStarted gives the intent the main screen started, and open builds the basket
        // activity from it.
        BasketActivity screen = AppHost.open(AppHost.nextStarted(main));
        // Waiting for the exact total, not just any text, makes each test go on only from the
        // priced state it expects.
        waitForText(screen.tv_total_sum, total);
        return screen;
    }

    private static void waitForText(TextView view, String text) {
        AppHost.waitFor("\"" + text + "\"", () -> view.getText().toString().equals(text));
    }

    /** The row of a list whose texts include the name, or null. */
    private static View row(ViewGroup list, String name) {
        // Only rows that are currently laid out are searched; a row matches when one of its texts
        // equals the name exactly.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.texts(list.getChildAt(i)).contains(name))
                return list.getChildAt(i);
        return null;
    }

    private static View waitForRow(ViewGroup list, String name) {
        // The row is looked up again after the wait, so the caller gets the view present at that
        // moment.
        AppHost.waitFor("row " + name, () -> row(list, name) != null);
        return row(list, name);
    }

    @Test
    public void changesLinesAndFollowsTheServerEcho() {
        BasketActivity screen = openBasket("1 360 ₽");
        assertEquals("Бесплатно", screen.tv_cost_delivery.getText().toString());
        waitForRow(screen.lv_products, "Филадельфия").findViewById(R.id.tv_add_product).performClick();
        // 1 780 = 520 + 3 × 420 after "+" on Philadelphia.
        waitForText(screen.tv_total_sum, "1 780 ₽");
        View gift = waitForRow(screen.lv_products, "Чизкейк в подарок");
        // The gift line appears at this total and its "−" is disabled, so it can't be decreased by
        // hand.
        assertFalse(gift.findViewById(R.id.tv_remove_product).isEnabled());
        // 1260 is the Philadelphia line's amount, 3 × 420, not its unit price.
        assertTrue(AppHost.texts(row(screen.lv_products, "Филадельфия")).contains("1260 ₽"));

        row(screen.lv_products, "Пепперони").findViewById(R.id.tv_remove_product).performClick();
        // Removing the only Pepperoni leaves 1 260, and the gift line is expected to go with it.
        waitForText(screen.tv_total_sum, "1 260 ₽");
        AppHost.waitFor("gift gone", () -> row(screen.lv_products, "Чизкейк в подарок") == null);
        assertEquals(1, MainApp.getBasket().getListGoods().size());

        // "Remove all" on the last line empties the basket, and the screen is expected to close.
        row(screen.lv_products, "Филадельфия").findViewById(R.id.tv_remove_all_product).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A row reused for a product without a picture shows none. */
    @Test
    public void reusedRowOfAProductWithoutPictureShowsNone() {
        BasketActivity screen = openBasket("1 360 ₽");
        ((BasketItem) screen.lv_products.getAdapter().getItem(1)).ProductItem.setImgUrl("");
        View row = screen.lv_products.getAdapter().getView(1, screen.lv_products.getChildAt(0), screen.lv_products);
        assertNull(((ImageView) row.findViewById(R.id.iv_logo_product)).getDrawable());
    }

    @Test
    public void promoCodeIsAppliedByTheServerOrRefused() {
        BasketActivity screen = openBasket("1 360 ₽");
        screen.et_promocode.setText("SALE10");
        screen.tv_apply_promocode.performClick();
        // 1 224 is 1 360 less 10 %, the total the server returns for SALE10.
        waitForText(screen.tv_total_sum, "1 224 ₽");
        // The code reaches the server in the updateBasket body, not only on screen.
        assertEquals("SALE10", AppHost.backend().lastRequest("updateBasket").get("promoCode"));
        assertEquals("Активен код: SALE10", screen.et_promocode.getHint().toString());

        screen.et_promocode.setText("NOPE");
        screen.tv_apply_promocode.performClick();
        // A refused code brings the total back to 1 360; the basket's code is cleared and the hint
        // returns to its default.
        waitForText(screen.tv_total_sum, "1 360 ₽");
        assertEquals("Промокод «NOPE» не найден или больше не действует", dialogMessage());
        assertEquals("", MainApp.getBasket().getPromoCode());
        assertEquals("Промокод", screen.et_promocode.getHint().toString());
    }

    @Test
    public void giftMessageGoesWithTheOrder() {
        // Regions are loaded first and one is set directly, so the form has a region without going
        // through the picker.
        AppHost.waitFor("regions", () -> Repository.getRegions().size() > 1);
        Repository.selectedRegion = Repository.getRegions().get(0);
        BasketActivity screen = openBasket("1 360 ₽");
        screen.switch_surprise.performClick();
        screen.et_text_by_gift.setText("С днём рождения!");
        screen.tv_btn_create_order.performClick();

        BlankOrderActivity form = AppHost.open(AppHost.nextStarted(screen));
        // fields and values are parallel: fields[i] gets values[i].
        int[] fields = {R.id.et_name_client, R.id.et_phone, R.id.et_city, R.id.et_street, R.id.et_house, R.id.et_flat, R.id.et_count_men};
        String[] values = {"Анна", "+7 (900) 333-33-33", "Владивосток", "Светланская", "1", "2", "2"};
        for (int i = 0; i < fields.length; i++)
            ((TextView) form.findViewById(fields[i])).setText(values[i]);
        // Counted before the tap, so the wait below looks for a new performOrder rather than an
        // earlier one.
        int orders = AppHost.backend().requestCount("performOrder");
        // Comparing with the dialog shown before the tap keeps an older dialog from being taken
        // for the work-hours question.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.tv_btn_create_order).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        if (hours != before && hours instanceof AlertDialog) // outside work hours: "continue anyway"
            ((AlertDialog) hours).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the order", () -> AppHost.backend().requestCount("performOrder") > orders);
        assertEquals("С днём рождения!", AppHost.backend().lastRequest("performOrder").get("giftMessage"));
    }

    @Test
    public void additionalProductIsAddedAndPricedByTheServer() {
        BasketActivity screen = openBasket("1 360 ₽");
        // Tapping the "Соусы" button starts SelectAdditionalProductsActivity.
        waitForRow(screen.container_btn_additional_products, "Соусы").findViewById(R.id.tv_name).performClick();
        Intent request = AppHost.nextStarted(screen);
        SelectAdditionalProductsActivity sauces = AppHost.open(request);
        waitForRow(sauces.lv_products, "Кетчуп").findViewById(R.id.tv_btn_buy).performClick();
        // The card shows 1 only after the server's reply; "+" then takes the ketchup to 2.
        AppHost.waitFor("ketchup counted by the server",
                () -> row(sauces.lv_products, "Кетчуп") != null && AppHost.texts(row(sauces.lv_products, "Кетчуп")).contains("1"));
        row(sauces.lv_products, "Кетчуп").findViewById(R.id.tv_add_product).performClick();

        sauces.onBackPressed();
        // Robolectric does not pass a finished activity's result back by itself, so the cancelled
        // result is handed to the basket here; the basket is still expected to pick up the
        // ketchup.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        // 1 420 = 1 360 + 2 × 30, two ketchups.
        waitForText(screen.tv_total_sum, "1 420 ₽");
        assertTrue(AppHost.texts(waitForRow(screen.lv_addition_products, "Кетчуп")).contains("60 ₽")); // the line, not the unit
    }

    @Test
    public void chosenDeliveryRegionIsShown() {
        AppHost.waitFor("regions", () -> Repository.getRegions().size() > 1);
        BasketActivity screen = openBasket("1 360 ₽");
        assertEquals(View.VISIBLE, screen.row_region.getVisibility());
        screen.row_region.performClick();
        Intent request = AppHost.nextStarted(screen);
        SelectRegionActivity regions = AppHost.open(request);
        waitForRow(regions.rv_regions, "Северный район").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(regions).getResultCode());
        // The region screen's own result intent is passed on, just as the system would deliver it.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        assertTrue(screen.tv_area_delivery_value.getText().toString().startsWith("Северный район. Доставка: 150 ₽"));
        // The chosen region is also stored in Repository, where the order form reads it from.
        assertEquals(2, Repository.selectedRegion.getId());
    }

    /**
     * Unlike the CheckoutTest helper, this one leaves the dialog showing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

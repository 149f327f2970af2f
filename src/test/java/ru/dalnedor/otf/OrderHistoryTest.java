/*
 * Robolectric tests of the order history. One test posts the basket directly to the backend's
 * performOrder endpoint and stores the phone as the last order's phone. It then opens the history
 * from the drawer, checks the one listed order and repeats it into the basket. The other test
 * checks that, with no stored phone, the screen shows its empty panel without sending
 * getPurchasesItems. The shared basket is cleared after the order is placed, so only the repeat
 * can refill it.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ru.dalnedor.otf.core.Classes.BasketItem;
import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageManager;
import ru.dalnedor.otf.stub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 17: the orders of the last order's phone, and repeating one into the basket. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    /**
     * Three of these at 360 plus one ketchup at 30 give the 1 110 total the row and the basket
     * screen must show (3 × 360 + 30 = 1110).
     */
    private static final int CALIFORNIA = 202; // 360 ₽
    private static final int KETCHUP = 701; // additional product, 30 ₽
    private static final String PHONE = "+7 (900) 555-17-17";

    /**
     * Each test instance gets the backend in a field initializer, so request counts and stored
     * orders can be read in every test.
     */
    private final BackendStub backend = AppHost.backend();

    @Test
    public void ordersOfTheLastPhoneAreListedAndOneIsRepeatedIntoTheBasket() throws Exception {
        MainActivity main = startApp();
        Basket basket = MainApp.getBasket();
        basket.clear();
        basket.addProduct(Repository.getProductFromMenuById(CALIFORNIA), 3);
        ProductItem ketchup = new ProductItem();
        ketchup.setId(KETCHUP);
        // The ketchup is built with only its id and added as an additional product, not as a main
        // line.
        basket.addAdditionalProduct(ketchup, 1);
        JSONObject order = placeOrderAtTheStandIn(basket);
        // After clearing, the basket can only get its lines back through the repeat button.
        basket.clear();
        // What the order form keeps after an order is placed (job 15).
        StorageManager.savePhoneUserLastOrder(main, PHONE);

        ListView orders = openOrders(main);
        AppHost.waitFor("the orders", () -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        // The history request must carry the phone stored above, which is how orders are matched
        // to this device.
        assertEquals(PHONE, backend.lastRequest("getPurchasesItems").get("phone"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_purchases).getVisibility());
        assertEquals(1, orders.getAdapter().getCount());
        View row = orders.getAdapter().getView(0, null, orders);
        List<String> texts = AppHost.texts(row);
        assertTrue(texts.toString(), texts.contains("Принят") && texts.contains(order.get("dateDescription")));
        // Checked with startsWith so the check does not depend on the currency text that follows
        // the sum.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("1 110")));
        // an expanded order keeps its label and raised arrow when its row is built again
        row.findViewById(R.id.tv_btn_toggle_list_products).performClick();
        // A null convertView builds the row from scratch, so the expanded state has to be kept
        // outside the view for this to pass.
        View again = orders.getAdapter().getView(0, null, orders);
        assertEquals("Скрыть товары", ((TextView) again.findViewById(R.id.tv_btn_toggle_list_products)).getText().toString());
        assertEquals(180f, again.findViewById(R.id.iv_direction_arrow).getRotation(), 0f);

        row.findViewById(R.id.tv_btn_repeat_order).performClick();
        Intent next = AppHost.nextStarted(main);
        assertEquals(BasketActivity.class.getName(), next.getComponent().getClassName());
        // The repeat refills the basket with two lines, three Californias first, before the basket
        // screen prices it.
        assertEquals(2, basket.getListGoods().size());
        BasketItem line = basket.getListGoods().get(0);
        assertEquals(CALIFORNIA, line.ProductItem.getId());
        assertEquals("Калифорния", line.ProductItem.getName());
        assertEquals(3, line.Count);

        // the sauce came back as a main line; the basket keeps it, priced by the stand-in
        BasketActivity screen = AppHost.open(next);
        // The total is read only after the basket screen has priced the repeated lines.
        AppHost.waitFor("the repeated order priced", () -> screen.tv_total_sum.getText().toString().equals("1 110 ₽"));
        assertEquals(2, basket.getListGoods().size());
        assertEquals(KETCHUP, basket.getListGoods().get(1).ProductItem.getId());
        assertEquals("30 ₽", basket.getListGoods().get(1).TotalPrice);
    }

    @Test
    public void withoutAnOrderOnThisDeviceNoPurchasesAreShownAndNothingIsAsked() {
        MainActivity main = startApp();
        // Counted first, because requests made during start-up must not be taken for one sent by
        // opening the history.
        int asked = backend.requestCount("getPurchasesItems");
        openOrders(main);
        AppHost.waitFor("the no-purchases panel", () -> main.findViewById(R.id.ll_no_purchases) != null
                && main.findViewById(R.id.ll_no_purchases).getVisibility() == View.VISIBLE);
        assertEquals(asked, backend.requestCount("getPurchasesItems"));
    }

    private static MainActivity startApp() {
        MainActivity main = AppHost.startApp();
        // Waits until the catalogue holds California, because the order placed in the first test
        // is built from that menu item.
        AppHost.waitFor("the catalogue", () -> Repository.getProductFromMenuById(CALIFORNIA) != null);
        return main;
    }

    /** Taps the drawer item of the order history; returns the list of the orders fragment. */
    private static ListView openOrders(MainActivity main) {
        // The drawer item is found by its key, and the orders list appears only after the fragment
        // has been added.
        AppHost.clickDrawerItem(main, "purchasesViewController");
        AppHost.waitFor("the orders screen", () -> main.findViewById(R.id.lv_purchases) != null);
        return main.findViewById(R.id.lv_purchases);
    }

    /** An order of the basket's lines for PHONE, sent to the stand-in as the app's performOrder data. */
    @SuppressWarnings("unchecked")
    private JSONObject placeOrderAtTheStandIn(Basket basket) throws Exception {
        // getBasketJsonForParams gives the basket's lines; the customer name, phone, delivery way
        // and payment type are then added to it.
        JSONObject data = basket.getBasketJsonForParams();
        data.put("name", "Ольга");
        data.put("phone", PHONE);
        data.put("deliveryWayID", 1);
        data.put("paymentTypeID", 0);
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "performOrder").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) { // the "data" field, as the app's Retrofit calls send it
            // URL-encoding leaves only ASCII characters, so US_ASCII loses nothing from the
            // Cyrillic name.
            out.write(("data=" + URLEncoder.encode(data.toJSONString(), "UTF-8")).getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(200, http.getResponseCode());
        http.disconnect();
        List<JSONObject> orders = backend.orders();
        // The backend's most recent order is the one just posted; its date description is matched
        // against the history row.
        return orders.get(orders.size() - 1);
    }
}

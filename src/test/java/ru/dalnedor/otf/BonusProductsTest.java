/*
 * Fills the basket to 660 (202 ×1 and 302 ×2), opens the bonus products list from the drawer and
 * checks that buying the bonus mors is refused below 700. Adding sauce 702 raises the total to
 * exactly 700; buying again then puts bonus product 901 into the basket and into the
 * bonusesProductItems of the next updateBasket body. Totals are polled because they change only
 * after the server's reply to updateInfoBasket.
 */
package ru.dalnedor.otf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 21: products bought for bonuses, open only from a basket total of 700. */
@RunWith(RobolectricTestRunner.class)
public class BonusProductsTest {

    @Test
    public void bonusProductsNeedABasketOf700() {
        AppHost.backend();
        MainActivity main = AppHost.startApp();
        Basket basket = AppHost.emptyBasket();
        basket.addProduct(Repository.getProductFromMenuById(202), 1);
        basket.addProduct(Repository.getProductFromMenuById(302), 2);
        main.updateInfoBasket();
        // The total is polled rather than read at once, since it is set after the server's reply.
        AppHost.waitFor("the basket total 660", () -> basket.getTotalSumBasket() == 660f);

        // The drawer item is found by its name, not by its position.
        AppHost.clickDrawerItem(main, "bonusesProductsViewController");
        AppHost.waitFor("the bonus products", () -> mors(main) != null);

        AppHost.near(mors(main), R.id.tv_btn_buy).performClick();
        // The refusal is read from the dialog shown last.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Бонусные товары доступны при сумме заказа от 700 ₽", message.getText().toString());
        assertTrue(basket.getBasketBonusProductList().isEmpty());

        // Only the id is set; its price comes from the server, 700 − 660 = 40.
        ProductItem sauce = new ProductItem();
        sauce.setId(702);
        basket.addAdditionalProduct(sauce, 1);
        main.updateInfoBasket();
        AppHost.waitFor("the basket total 700", () -> basket.getTotalSumBasket() == 700f);

        AppHost.near(mors(main), R.id.tv_btn_buy).performClick();
        // 901 is the id of the bonus mors.
        assertEquals(1, basket.getCountBonusProductItemsById(901));
        assertEquals("1", ((TextView) AppHost.near(mors(main), R.id.tv_count_product)).getText().toString());
        // Waits for an updateBasket body whose bonus list is not empty, since earlier bodies
        // carried it empty.
        AppHost.waitFor("the bonus product sent to the stand-in",
                () -> !((List<?>) AppHost.backend().lastRequest("updateBasket").get("bonusesProductItems")).isEmpty());
        JSONObject line = (JSONObject) ((List<?>) AppHost.backend().lastRequest("updateBasket").get("bonusesProductItems")).get(0);
        // json-simple parses JSON integers as Long, hence 901L and 1L.
        assertEquals(901L, line.get("id"));
        assertEquals(1L, line.get("count"));
    }

    /** The name on the card of the bonus mors in the bonus products list, or null. */
    private static View mors(MainActivity main) {
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("bonusProductsList");
        return list == null || list.getView() == null ? null : AppHost.withText(list.getView(), "Морс за бонусы");
    }
}

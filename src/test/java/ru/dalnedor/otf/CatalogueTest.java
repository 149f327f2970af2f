/*
 * Follows the catalogue: the main screen's category grid built from getMenuItems, the pager of
 * category pages in CatalogProductActivity, and the buy, "+" and "−" buttons on product cards,
 * which change the basket and are priced by updateBasket. Each test starts the app through AppHost
 * against BackendStub and reaches the screens by tapping as a user would. setUp clears the basket
 * from MainApp, which is shared by every test, so badges and totals start from zero.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.stub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Counts requests per method name and keeps their bodies, which the tests read.
     */
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        // The basket is app-wide, so lines left by an earlier test would change this test's badge
        // and totals.
        MainApp.getBasket().clear();
    }

    /** Job 3: the grid shows the categories of getMenuItems; a tap opens that category's products. */
    @Test
    public void menuGridShowsCategoriesAndTapOpensTheCategory() {
        // Counted before start, so the +1 below is this launch's single menu request.
        int menuCalls = backend.requestCount("getMenuItems");
        MainActivity main = AppHost.startApp();
        RecyclerView grid = grid(main);

        assertEquals(Arrays.asList("Пицца", "Роллы", "Напитки"), AppHost.texts(grid));
        assertEquals(menuCalls + 1, backend.requestCount("getMenuItems"));
        Intent opened = tap(main, grid, "Роллы");
        assertEquals(CatalogProductActivity.class.getName(), opened.getComponent().getClassName());
        // Rolls is sent to the catalogue as idCategory 20.
        assertEquals(20, opened.getIntExtra("idCategory", -1));

        // categories without a picture: a tap while the grid changes opens nothing, the rebound cells show no picture
        Repository.getMenuItems().forEach(category -> category.setImgUrl(""));
        // notifyDataSetChanged leaves the grid waiting for a new layout; a tap on the old child
        // before that layout is expected to open nothing.
        grid.getAdapter().notifyDataSetChanged();
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Once the grid has been laid out again its cells are rebound, and a cell without a
        // picture must not keep the old one.
        AppHost.waitFor("the grid rebound", () -> !grid.isLayoutRequested());
        assertNull(((ImageView) grid.getChildAt(0).findViewById(R.id.ivIcon)).getDrawable());
    }

    /** Job 4: the pager opens on the tapped category; its page shows the product cards. */
    @Test
    public void categoryPageShowsItsProducts() {
        CatalogProductActivity catalogue = openCategory("Пицца");
        ViewPager pager = catalogue.findViewById(R.id.pager);

        // Pizza is first in the grid yet page 1, and Rolls is page 2 below, so here the page index
        // is the grid position plus one.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Пицца", ((TextView) catalogue.findViewById(R.id.tv_title)).getText().toString());
        List<String> page = AppHost.texts(page(catalogue, 1));
        assertTrue(page.toString(), page.containsAll(Arrays.asList("Собери свою пиццу",
                "Маргарита", "Томатный соус, моцарелла, томаты, базилик", "450 г", "Хит", "+22 бонуса", "450 ₽",
                "Пепперони", "590 ₽", "520 ₽", "Четыре сыра", "560 ₽", "Перейти в \"Роллы\"")));
        // Pepperoni shows 590 next to 520, but undiscounted products must not show an old price of
        // "0 ₽".
        assertFalse("old price only when discounted", page.contains("0 ₽"));
    }

    /** Job 5: buy, "+" and "−" on a plain product's card change the basket, priced by updateBasket. */
    @Test
    public void buyPlusAndMinusChangeTheBasketAndTheBadge() {
        CatalogProductActivity catalogue = openCategory("Роллы");
        View page = page(catalogue, 2);
        TextView total = catalogue.findViewById(R.id.tv_total_price);
        // The count is the sibling of the "+" button in the same card, reached through the
        // button's parent.
        TextView count = (TextView) ((View) button(page, R.id.tv_add_product, "Филадельфия").getParent()).findViewById(R.id.tv_count_product);

        button(page, R.id.tv_btn_buy, "Филадельфия").performClick();
        // One Philadelphia gives 420 on the badge.
        AppHost.waitFor("the badge after buy", () -> total.getText().toString().equals("420 ₽"));
        assertEquals("1", count.getText().toString());
        assertEquals("1 товар", ((TextView) catalogue.findViewById(R.id.tv_count_product_text)).getText().toString());

        button(page, R.id.tv_add_product, "Филадельфия").performClick();
        AppHost.waitFor("the badge after +", () -> total.getText().toString().equals("840 ₽"));
        assertEquals("2", count.getText().toString());
        // The first body line is product 201 at count 2; Number is cast because the parsed value
        // is a Long.
        JSONObject line = (JSONObject) ((List<?>) backend.lastRequest("updateBasket").get("productItems")).get(0);
        assertEquals(201L, ((Number) line.get("id")).longValue());
        assertEquals(2L, ((Number) line.get("count")).longValue());

        button(page, R.id.tv_remove_product, "Филадельфия").performClick();
        AppHost.waitFor("the badge after −", () -> total.getText().toString().equals("420 ₽"));
        assertEquals("1", count.getText().toString());
        assertEquals(1, MainApp.getBasket().getCountProductItemsById(201));
    }

    private static RecyclerView grid(MainActivity main) {
        AppHost.waitFor("the categories", () -> main.findViewById(R.id.rvCategories) != null
                && !AppHost.texts(main.findViewById(R.id.rvCategories)).isEmpty());
        return main.findViewById(R.id.rvCategories);
    }

    private static Intent tap(MainActivity main, RecyclerView grid, String category) {
        // Clicks every child whose texts contain the category, then returns the intent the main
        // screen started.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (AppHost.texts(grid.getChildAt(i)).contains(category))
                grid.getChildAt(i).performClick();
        return AppHost.nextStarted(main);
    }

    private static CatalogProductActivity openCategory(String category) {
        MainActivity main = AppHost.startApp();
        return AppHost.open(tap(main, grid(main), category));
    }

    private static View page(CatalogProductActivity catalogue, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; the
        // page must already be created, or findFragmentByTag returns null.
        return catalogue.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The card button with this id whose tag is the named product. */
    private static View button(View view, int id, String product) {
        // Depth-first: the view itself matches when its id fits and its tag is a ProductItem of
        // that name; otherwise each child is searched in order and the first match is returned.
        if (view.getId() == id && view.getTag() instanceof ProductItem && ((ProductItem) view.getTag()).getName().equals(product))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), id, product);
                if (found != null)
                    return found;
            }
        return null;
    }
}

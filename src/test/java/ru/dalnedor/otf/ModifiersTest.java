/*
 * Robolectric tests of the modifier screen. A product with modifier groups is opened from the
 * catalogue or from a basket line, and modifiers are tapped. The add button then either shows a
 * rule dialog or finishes with a result that the calling screen must be handed explicitly. AppHost
 * drives the screens and polls for asynchronous loads. The checks read the basket's priced text
 * and the last updateBasket request recorded by the backend. MainApp's basket and Repository's
 * menu objects are shared between tests, so setUp empties the basket and the rules test restores
 * the group it changes in a finally block.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ModGroupItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.SimpleModItem;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 9: a product with modifiers into the basket, and a basket line's modifiers edited. */
@RunWith(RobolectricTestRunner.class)
public class ModifiersTest {

    @Before
    public void setUp() {
        // The returned backend is not kept here; sentLines fetches it again through
        // AppHost.backend() when it reads the recorded requests.
        AppHost.backend();
        MainApp.getBasket().clear(); // leaves the constructor lines
        // clear() keeps constructor lines, so they are dropped here as well. Otherwise a previous
        // test's constructor lines could appear in the next updateBasket request that sentLines
        // reads.
        MainApp.getBasket().setConstructorsList(null);
    }

    @Test
    public void productWithModifiersGoesIntoBasketFromCatalogue() {
        MainActivity main = AppHost.startApp();
        // The category list fills only after a load, so the row is polled for before it is
        // clicked. rowOf is given the list's id to climb from the matched text to the clickable
        // row.
        AppHost.waitFor("the categories", () -> AppHost.withText(main.findViewById(R.id.rvCategories), "Пицца") != null);
        AppHost.rowOf(AppHost.withText(main.findViewById(R.id.rvCategories), "Пицца"), R.id.rvCategories).performClick();
        // Robolectric records a started activity but does not launch it, so the intent is taken
        // with nextStarted and the activity is built from it with open.
        CatalogProductActivity catalog = AppHost.open(AppHost.nextStarted(main));
        AppHost.waitFor("the products", () -> AppHost.withText(catalog.findViewById(R.id.pager), "Маргарита") != null);

        AppHost.near(AppHost.withText(catalog.findViewById(R.id.pager), "Маргарита"), R.id.tv_btn_buy).performClick();
        // The intent is kept because receiveResult below must be given the same intent the
        // catalogue started with.
        Intent started = AppHost.nextStarted(catalog);
        ModifiersForProductActivity mods = AppHost.open(started);
        TextView add = mods.findViewById(R.id.tv_btnAddToBasket);

        // No sauce is chosen yet, so this first tap must show the required-group message and leave
        // the screen open.
        add.performClick();
        assertEquals("В группе \"Соус\" не выбрано ни одного пункта.", dialogMessage());
        assertFalse(mods.isFinishing());

        tapModifier(mods, "Сливочный");
        tapModifier(mods, "Двойной сыр");
        // A second tap on the same counted topping raises its count to 2, which appears as 511x2
        // in the request checked at the end.
        tapModifier(mods, "Двойной сыр");
        // startsWith is used because the currency text follows the price inside the button label.
        assertTrue(add.getText().toString(), add.getText().toString().startsWith("Добавить в корзину (570 "));
        add.performClick();
        assertTrue(mods.isFinishing());
        // Robolectric does not deliver activity results by itself. This hands the modifier
        // screen's result code and intent to the catalogue as its activity result, and that is
        // what puts the product into the basket.
        shadowOf(catalog).receiveResult(started, shadowOf(mods).getResultCode(), shadowOf(mods).getResultIntent());

        TextView badge = catalog.getSupportActionBar().getCustomView().findViewById(R.id.tv_total_price);
        // The badge lives in the action bar's custom view and changes only after the basket is
        // priced by an updateBasket reply, hence the wait.
        AppHost.waitFor("the priced basket", () -> badge.getText().toString().startsWith("570 "));
        // The format comes from sentLines: product 101 with count 1, followed by sauce 502 once
        // and topping 511 twice.
        assertEquals("101x1: 502x1 511x2", sentLines());
    }

    @Test
    public void basketLineModifiersAreEdited() {
        AppHost.startApp();
        AppHost.waitFor("the menu", () -> Repository.getProductFromMenuById(101) != null);
        ProductItem margherita = Repository.getProductFromMenuById(101);
        // The basket line starts with modifier 503 selected, so the edit screen opens with that
        // choice and its price already shown.
        margherita.setSelectedModifiers(Arrays.asList(new SimpleModItem(503, 1)));
        MainApp.getBasket().addProduct(margherita, 1);
        BasketActivity basket = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), BasketActivity.class));
        View list = basket.findViewById(R.id.lv_products);
        AppHost.waitFor("the priced line", () -> AppHost.withText(list, "480 ₽") != null);

        // On a basket line, the product picture is what opens the modifier editor for that line.
        AppHost.near(AppHost.withText(list, "Маргарита"), R.id.iv_logo_product).performClick();
        Intent started = AppHost.nextStarted(basket);
        ModifiersForProductActivity mods = AppHost.open(started);
        TextView add = mods.findViewById(R.id.tv_btnAddToBasket);
        assertTrue(add.getText().toString(), add.getText().toString().startsWith("Добавить в корзину (480 "));

        // The sauce group allows one choice, so this tap replaces the preselected 503. The final
        // request therefore holds 502x1 and no 503.
        tapModifier(mods, "Сливочный");
        tapModifier(mods, "Бекон");
        // This raises the quantity from 1 to 2, which the line's count and the request's 101x2
        // confirm.
        mods.findViewById(R.id.tv_add_product).performClick();
        add.performClick();
        shadowOf(basket).receiveResult(started, shadowOf(mods).getResultCode(), shadowOf(mods).getResultIntent());

        AppHost.waitFor("the edited line", () -> AppHost.withText(list, "1040 ₽") != null);
        assertEquals("2", ((TextView) AppHost.near(AppHost.withText(list, "Маргарита"), R.id.tv_count_product)).getText().toString());
        assertEquals("101x2: 502x1 513x1", sentLines());
    }

    /** Sauce: required, radio, min = max = 1. Toppings: optional, counted, 0..3 (stand-in data). */
    @Test
    public void modifierRulesRefuseTheAddUntilMet() {
        AppHost.startApp();
        AppHost.waitFor("the menu", () -> Repository.getProductFromMenuById(101) != null);
        ProductItem margherita = Repository.getProductFromMenuById(101);

        // A restored selection is not capped by taps: two sauces, four toppings, no quantity.
        margherita.setSelectedModifiers(Arrays.asList(new SimpleModItem(501, 1), new SimpleModItem(502, 1), new SimpleModItem(511, 4)));
        // Count 0 with mode EDIT reproduces a restored basket line that has no quantity, the first
        // rule the message below reports.
        ModifiersForProductActivity mods = openModifiers(margherita, 0, "EDIT");
        mods.findViewById(R.id.tv_btnAddToBasket).performClick();
        // A single tap reports all three failures together, in this order: missing quantity, two
        // sauces against exactly one, and four toppings against at most three.
        assertEquals("Не указано количество товара.\nВ группе \"Соус\" необходимо выбрать пунктов: 1.\n Выбрано 2\n\n"
                + "В группе \"Добавки\" можно выбрать пунктов: от 0 до 3.", dialogMessage());
        assertFalse(mods.isFinishing());

        // After this tap only one sauce remains selected, 501 in the result checked below.
        tapModifier(mods, "Томатный");
        // The clear control next to the topping drops its count of 4, so 511 is absent from the
        // result.
        AppHost.near(AppHost.withText(mods.findViewById(R.id.container_groups_modifiers), "Двойной сыр"), R.id.tv_clear_select).performClick();
        mods.findViewById(R.id.tv_add_product).performClick();
        mods.findViewById(R.id.tv_btnAddToBasket).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mods).getResultCode());
        // The edited product returns in the result intent under "productItem", carrying the
        // selection that the basket would store.
        assertEquals("[SimpleModItem{idModifier=501, count=1}]", ((ProductItem) shadowOf(mods).getResultIntent()
                .getSerializableExtra("productItem")).getSelectedModifiers().toString());

        // A required group with a range (2..3) refuses a count below it; taps stop at its max.
        ModGroupItem toppings = Repository.getModGroupById(2);
        // This changes the group object held by Repository, which other tests also read, so the
        // finally block below must undo it.
        toppings.setRequired(true);
        toppings.setMinCountMod(2);
        try {
            mods = openModifiers(margherita, 1, "CREATE");
            tapModifier(mods, "Сливочный");
            // One topping is below the new minimum of 2, so the add below is refused with the
            // range message.
            tapModifier(mods, "Бекон");
            mods.findViewById(R.id.tv_btnAddToBasket).performClick();
            assertEquals("В группе \"Добавки\" необходимо выбрать пунктов: от 2 до 3.", dialogMessage());
            // Together with the earlier tap, this makes two of this topping plus one of the next,
            // three in all, the group's maximum.
            tapModifier(mods, "Бекон");
            tapModifier(mods, "Халапеньо");
            tapModifier(mods, "Бекон"); // a tap beyond max is refused at once
            assertEquals("В данной категории максимально можно выбрать ингредиентов: 3", dialogMessage());
            // With one sauce and three toppings both groups are satisfied, so the screen finishes.
            mods.findViewById(R.id.tv_btnAddToBasket).performClick();
            assertTrue(mods.isFinishing());

            // A restored selection shows on the cells of a group of type 3 (and 2) too.
            toppings.setSelectedType(3);
            // A restored count of 2 must show on the topping's cell even when the group type is 3.
            margherita.setSelectedModifiers(Arrays.asList(new SimpleModItem(511, 2)));
            mods = openModifiers(margherita, 1, "EDIT");
            assertEquals("2", ((TextView) AppHost.near(AppHost.withText(mods.findViewById(R.id.container_groups_modifiers), "Двойной сыр"),
                    R.id.tv_count_product)).getText().toString());
        } finally {
            // These resets run even when an assertion fails, so later tests in the same process do
            // not see the required, minimum-2 or type-3 settings.
            toppings.setRequired(false);
            toppings.setMinCountMod(0);
            toppings.setSelectedType(1);
        }
    }

    /**
     * Builds the intent the modifier screen reads: the product under "productItem", the quantity
     * under "countProduct", and the mode ("EDIT" or "CREATE") under "modeActivity".
     */
    private static ModifiersForProductActivity openModifiers(ProductItem product, int count, String mode) {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ModifiersForProductActivity.class)
                .putExtra("productItem", product).putExtra("countProduct", count).putExtra("modeActivity", mode));
    }

    private static void tapModifier(Activity mods, String name) {
        // Clicks the row container around the modifier's name inside the groups container, not the
        // text view itself.
        AppHost.rowOf(AppHost.withText(mods.findViewById(R.id.container_groups_modifiers), name), R.id.container_modifiers).performClick();
    }

    /** The main lines of the last updateBasket request: id x count: modifier id x count ... */
    private static String sentLines() {
        // Joins the lines of the last updateBasket request with "; ". Each line is written as id x
        // count and a colon, then a space-separated id x count for each of its modifiers; for
        // example "101x2: 502x1 513x1".
        StringBuilder sent = new StringBuilder();
        for (Object o : (List<?>) AppHost.backend().lastRequest("updateBasket").get("productItems")) {
            JSONObject line = (JSONObject) o;
            sent.append(sent.length() == 0 ? "" : "; ").append(line.get("id")).append("x").append(line.get("count")).append(":");
            for (Object m : (List<?>) line.get("modifiers"))
                sent.append(" ").append(((JSONObject) m).get("id")).append("x").append(((JSONObject) m).get("count"));
        }
        return sent.toString();
    }

    private static String dialogMessage() {
        // Reads the message view of the most recently shown dialog, so a check after a later
        // dialog sees only that later one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

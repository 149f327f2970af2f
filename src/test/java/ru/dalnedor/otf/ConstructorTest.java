/*
 * Tests the pizza constructor screen, which is opened from the drawer or by an intent, and the
 * basket it fills. Each test reads and changes the shared MainApp basket and the constructor data
 * from Repository, so setUp empties both the basket and its constructor lines first. Cells are
 * tapped through tapCell. The updateBasket request is read back from the backend that AppHost
 * records, which ties what the screen shows to what was sent.
 */
package ru.dalnedor.otf;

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

import java.util.List;

import ru.dalnedor.otf.core.Classes.Section;
import ru.dalnedor.otf.core.Classes.SectionCell;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 22: build your own product in the constructor and put it into the basket. */
@RunWith(RobolectricTestRunner.class)
public class ConstructorTest {

    @Before
    public void setUp() {
        // Touches the recording backend first; the same object later reports the updateBasket
        // request that sentConstructors reads.
        AppHost.backend();
        MainApp.getBasket().clear(); // leaves the constructor lines
        // Because clear keeps the constructor lines, they are reset here so products built in an
        // earlier test do not count toward the size checks below.
        MainApp.getBasket().setConstructorsList(null);
    }

    @Test
    public void builtProductGoesIntoBasketFromDrawer() {
        MainActivity main = AppHost.startApp();
        AppHost.clickDrawerItem(main, "constructorViewController");
        ConstructorActivity constructor = AppHost.open(AppHost.nextStarted(main));
        assertEquals("Собери свою пиццу", title(constructor).getText().toString());

        View add = constructor.findViewById(R.id.btn_into_basket);
        // With nothing chosen the add button must not add anything, so the list stays at 0.
        add.performClick();
        assertEquals(0, MainApp.getBasket().getConstructorsList().size());

        // Sections are opened by clicking the container_section found next to the header label,
        // not the label itself.
        AppHost.near(AppHost.withText(constructor.findViewById(R.id.fragment_container), "Основа *"), R.id.container_section).performClick();
        tapCell(constructor, "Тонкое тесто");
        AppHost.near(AppHost.withText(constructor.findViewById(R.id.fragment_container), "Начинка"), R.id.container_section).performClick();
        tapCell(constructor, "Грибы");
        TextView total = constructor.findViewById(R.id.fragment_container).findViewById(R.id.tv_total_price);
        // Only the prefix is checked because the number is followed by a separator and the
        // currency sign; thin dough with mushrooms gives 310.
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("310 "));
        add.performClick();

        TextView badge = constructor.getSupportActionBar().getCustomView().findViewById(R.id.tv_total_price);
        // The action-bar badge changes only after the basket has been priced, so the test polls
        // instead of reading it at once.
        AppHost.waitFor("the priced basket", () -> badge.getText().toString().startsWith("310 "));
        // One constructor line with count 1, holding the two chosen cells 111 and 122 once each.
        assertEquals("1: 111x1 122x1", sentConstructors());
        constructor.getSupportActionBar().getCustomView().findViewById(R.id.btn_basket).performClick();
        BasketActivity basket = AppHost.open(AppHost.nextStarted(constructor));
        // The first two texts of the basket's constructor list are the product name and its price.
        assertEquals("[Пицца Основа по-вашему, 310 ₽]", AppHost.texts(basket.findViewById(R.id.lv_constructor_products))
                .subList(0, 2).toString());
    }

    /** Основа is required (one dough), Начинка is optional (counted toppings): the optional alone is not enough. */
    @Test
    public void requiredSectionMustBeChosenBeforeAdding() {
        AppHost.startApp();
        // Opens constructor 1 directly by its id, without going through the drawer.
        ConstructorActivity constructor = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ConstructorActivity.class).putExtra("id", 1));
        View add = constructor.findViewById(R.id.btn_into_basket);
        tapCell(constructor, "Грибы");
        add.performClick();
        // Mushrooms alone leave the required dough unchosen, so nothing is added.
        assertEquals(0, MainApp.getBasket().getConstructorsList().size());
        // An unchosen cell's price is grey.
        assertEquals(0xFF9E9E9E, ((TextView) AppHost.near(AppHost.withText(constructor.findViewById(R.id.container_list_sections),
                "Ветчина"), R.id.tv_price_product)).getCurrentTextColor());

        tapCell(constructor, "Пышное тесто");
        add.performClick();
        assertEquals(1, MainApp.getBasket().getConstructorsList().size());
        // The basket holds a copy: later choices on the screen leave it as it was added.
        tapCell(constructor, "Ветчина");
        // The copy still sums to 330, the fluffy dough with mushrooms, although ham was tapped
        // after it was added.
        assertEquals(330f, MainApp.getBasket().getConstructorsList().get(0).computeTotalSum(), 0f);
    }

    /** A switch of one or more toppings turned on, off and on orders one; a section left open is opened again with its arrow up. */
    @Test
    public void switchCountsOneAndReopenedSectionKeepsItsArrow() {
        AppHost.startApp();
        // The cheese cell is added to the second section of constructor 1 before the screen opens,
        // so the screen builds a row for it.
        Section toppings = Repository.getConstructorById(1).getSectionsList().get(1);
        SectionCell cheese = new SectionCell(124, 4, "Двойной сыр", "", "", 40, true, false, false, true, toppings, 0);
        toppings.getCellsListOfSection().add(cheese);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConstructorActivity.class).putExtra("id", 1);
        ConstructorActivity constructor = AppHost.open(intent);
        // Three taps on the name switch the cell on, off and on again.
        for (int i = 0; i < 3; i++)
            AppHost.withText(constructor.findViewById(R.id.container_list_sections), "Двойной сыр").performClick();
        assertEquals(1, cheese.getCountProduct());

        // Clicks the Начинка header, which changes its open state; the next screen built from the
        // same intent must show that state again.
        AppHost.near(AppHost.withText(constructor.findViewById(R.id.container_list_sections), "Начинка"), R.id.container_section).performClick();
        // A second activity is built from the same intent, so the open state has to live outside
        // the first screen.
        ConstructorActivity again = AppHost.open(intent);
        assertEquals(180f, AppHost.near(AppHost.withText(again.findViewById(R.id.container_list_sections), "Начинка"), R.id.iv_arrow).getRotation(), 0f);
    }

    /** No extras open constructor 1; extras without "id" ask for constructor 0, which does not exist. */
    @Test
    public void extrasChooseTheConstructor() {
        AppHost.startApp();
        // An intent with no extras at all still opens constructor 1 and shows its title.
        ConstructorActivity constructor = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ConstructorActivity.class));
        assertEquals("Собери свою пиццу", title(constructor).getText().toString());

        AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ConstructorActivity.class).putExtra("other", 1));
        // The failed lookup shows its message in a dialog, read from the latest one Robolectric
        // recorded.
        assertEquals("Информацию о конструкторе не удалось найти в \"хранилище 13\".",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static TextView title(ConstructorActivity constructor) {
        return constructor.getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
    }

    /** Type 1 cells answer on their name, type 3 cells on their row. */
    private static void tapCell(ConstructorActivity constructor, String name) {
        // Looks only inside container_list_sections, so section headers elsewhere on the screen
        // are not matched.
        TextView cell = AppHost.withText(constructor.findViewById(R.id.container_list_sections), name);
        if (cell.hasOnClickListeners())
            cell.performClick();
        else
            AppHost.near(cell, R.id.holder_row).performClick();
    }

    /** The constructor lines of the last updateBasket request: count: cell id x count ... */
    private static String sentConstructors() {
        StringBuilder sent = new StringBuilder();
        // Fails with an exception if no updateBasket request was recorded or it has no
        // constructorItems list.
        for (Object o : (List<?>) AppHost.backend().lastRequest("updateBasket").get("constructorItems")) {
            JSONObject line = (JSONObject) o;
            // Lines are joined with "; " only after the first one; two lines with counts 1 and 2
            // would give "1: 111x1; 2: …".
            sent.append(sent.length() == 0 ? "" : "; ").append(line.get("count")).append(":");
            for (Object c : (List<?>) line.get("productItems"))
                sent.append(" ").append(((JSONObject) c).get("id")).append("x").append(((JSONObject) c).get("count"));
        }
        return sent.toString();
    }
}

/*
 * Checks Basket as a plain object: how lines merge and are removed, the JSON body from
 * getBasketJsonForParams, and the Russian count, duration and money texts from Basket and
 * HelperApp. Each test builds its own Basket from the small product, mod and cell builders, so the
 * tests share no state. The JSON test parses both sides before comparing.
 */
package ru.dalnedor.otf;

import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.Section;
import ru.dalnedor.otf.core.Classes.SectionCell;
import ru.dalnedor.otf.core.Classes.SimpleModItem;
import ru.dalnedor.otf.core.HelperApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The basket's lines and the JSON that updateBasket and performOrder send. */
@RunWith(RobolectricTestRunner.class)
public class BasketRulesTest {

    /**
     * Every product costs 100, so price never decides a case; only the id and the selected
     * modifiers vary. With no modifiers the list is empty, which the expected JSON shows as
     * "modifiers":[].
     */
    private static ProductItem product(int id, SimpleModItem... modifiers) {
        ProductItem product = new ProductItem();
        product.setId(id);
        product.setPrice(100);
        product.setSelectedModifiers(Arrays.asList(modifiers));
        return product;
    }

    private static SimpleModItem mod(int id, int count) {
        return new SimpleModItem(id, count);
    }

    /**
     * Only id, selected and count vary; the other constructor arguments are the same for every
     * cell. The JSON test expects only the selected cells 111 and 121 in constructorItems, so 112,
     * unselected with count 0, shows that unselected cells are left out.
     */
    private static SectionCell cell(int id, boolean selected, int count) {
        return new SectionCell(id, 3, "", "", "", 90, true, selected, true, true, null, count);
    }

    /**
     * json-simple parses objects into maps and arrays into lists, so equal parsed values mean
     * equal JSON regardless of key order or whitespace in the text.
     */
    private static Object parsed(String json) throws Exception {
        return new JSONParser().parse(json);
    }

    @Test
    public void jsonCarriesEveryKindOfLine() throws Exception {
        Basket basket = new Basket();
        basket.addProduct(product(102), 2);
        basket.addProduct(product(101, mod(501, 1), mod(511, 2)), 1);
        // A second add of the same additional product 701 is expected to raise the line to count 2
        // rather than add a line; bonus product 901 below is expected to behave the same way.
        basket.addAdditionalProduct(product(701), 1);
        basket.addAdditionalProduct(product(701), 1);
        Section section = new Section();
        section.setCellsListOfSection(Arrays.asList(cell(111, true, 1), cell(112, false, 0), cell(121, true, 2)));
        ConstructorItem constructor = new ConstructorItem();
        constructor.setSectionsList(Arrays.asList(section));
        basket.addConstructorItem(constructor);
        basket.addBonusProduct(product(901), 1);
        basket.addBonusProduct(product(901), 1);

        // Before a code is set the promoCode key is absent altogether, not sent as an empty value.
        assertFalse(basket.getBasketJsonForParams().containsKey("promoCode"));
        basket.setPromoCode("SALE10");
        assertEquals(parsed("{\"promoCode\":\"SALE10\","
                        + "\"productItems\":[{\"id\":102,\"count\":2,\"modifiers\":[]},"
                        + "{\"id\":101,\"count\":1,\"modifiers\":[{\"id\":501,\"count\":1},{\"id\":511,\"count\":2}]}],"
                        + "\"additionalProductItems\":[{\"id\":701,\"count\":2}],"
                        + "\"constructorItems\":[{\"count\":1,\"productItems\":[{\"id\":111,\"count\":1},{\"id\":121,\"count\":2}]}],"
                        + "\"bonusesProductItems\":[{\"id\":901,\"count\":2}]}"),
                parsed(basket.getBasketJsonForParams().toJSONString()));
    }

    @Test
    public void linesAreKeptAndRemovedByIdAndModifiers() {
        Basket basket = new Basket();
        basket.addProduct(product(101, mod(501, 1), mod(511, 1)), 1);
        basket.addProduct(product(101, mod(511, 1), mod(501, 1)), 1); // same modifiers, other order
        basket.addProduct(product(101, mod(502, 1)), 1);
        basket.addProduct(product(102), 3);
        basket.addAdditionalProduct(product(701), 2);
        basket.addBonusProduct(product(901), 1);
        assertEquals(4, basket.getCountProducts()); // lines: three main, one additional; bonus not counted
        assertEquals("4 товара", basket.getTextCountProducts());
        // 6 equals the main lines' units 2 + 1 + 3; the additional 2 and the bonus 1 are not part
        // of it.
        assertEquals(6, basket.getCountItems());
        // 101 has 3 units over two lines, yet 2 is expected: the count of the first matching line
        // ({501,511} ×2), not the sum. The next assertion also expects 2 after the other line is
        // gone.
        assertEquals(2, basket.getCountProductItemsById(101));

        // Takes the only unit from the line whose modifiers are exactly {502}, so that line
        // disappears and the {501,511} line keeps its 2.
        basket.removeProductByIdWithModifiers(101, Arrays.asList(mod(502, 1)), 1);
        assertEquals(2, basket.getListGoods().size());
        assertEquals(2, basket.getCountProductItemsById(101));
        basket.removeProductById(102, 2);
        assertEquals(1, basket.getCountProductItemsById(102));
        basket.removeProductById(102, 1);
        assertEquals(0, basket.getCountProductItemsById(102));

        basket.addProduct(product(101, mod(502, 1)), 1);
        basket.removeProductById(101, 2); // the first line's last units: the other variant stays
        assertEquals(1, basket.getListGoods().size());
        basket.addProduct(product(101, mod(501, 1)), 1);
        basket.removeProductById(101); // the line's "×": every line of the product goes
        assertEquals(0, basket.getListGoods().size());

        // 701 starts at 2: two single removals bring it to zero, and with the bonus line removed
        // as well, every list is empty.
        basket.removeProductByIdFromAdditionalProductsList(701, 1);
        assertEquals(1, basket.getCountAdditionalProductItemsById(701));
        basket.removeProductByIdFromAdditionalProductsList(701, 1);
        basket.removeBonusProductById(901, 1);
        assertEquals(0, basket.getCountProducts() + basket.getBasketBonusProductList().size());
        // With no lines the count text is empty rather than a zero count.
        assertEquals("", basket.getTextCountProducts());
    }

    /** Russian endings of the basket's count and of a duration; the money text of a price. */
    @Test
    public void countsAndSumsReadAsRussianText() {
        Basket basket = new Basket();
        for (int id = 1; id <= 112; id++) {
            basket.addProduct(product(id), 1);
            // 30 and 112 both take the "товаров" ending: 112 ends in 12, and 11 to 14 take that
            // ending whatever the last digit.
            if (id == 30)
                assertEquals("30 товаров", basket.getTextCountProducts());
        }
        assertEquals("112 товаров", basket.getTextCountProducts());
        // 72 minutes are read as 1 hour and 12 minutes.
        assertEquals("1 час 12 минут", HelperApp.getTextTimeProcess(72));
        // The thousands are split by a space and the trailing zero of the fraction is dropped.
        assertEquals("2 000.5", HelperApp.formatBalance("2000.50"));
    }
}

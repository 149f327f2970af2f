/*
 * Stand-in for the app's backend service, for local runs and tests: prices a basket as the
 * backend does (updateBasket and performOrder share it) from the products, modifiers, constructor
 * cells, additional and bonus products, gifts and promo codes of data.json.
 */
package ru.dalnedor.otf.stub;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Prices the basket keys that the app sends (productItems, additionalProductItems, ...). */
final class BasketPricer {

    /** What one basket costs. */
    static final class Result {
        double subtotal;     // goods before the promo code
        double discount;
        double total;        // subtotal - discount
        int pricedLines;     // main, additional and constructor lines (gifts and bonus goods not counted)
        String promoCode = "";  // accepted code
        String promoError = ""; // text when a code was given but cannot be applied
        String constructorError = "";
        /** Echo of the main lines for updateBasket (SimpleBasketItem shape), gifts included. */
        final JSONArray echo = new JSONArray();
        /** Every line in ProductItemSimple shape, for performOrder and the order history. */
        final JSONArray lines = new JSONArray();
        /** Additional product id -> count in the basket. */
        final Map<Long, Long> additionalCounts = new HashMap<>();
    }

    private BasketPricer() {
    }

    static Result price(StubData data, JSONObject basket) {
        Result r = new Result();
        priceMainLines(data, basket, r);
        priceAdditional(data, basket, r);
        priceConstructors(data, basket, r);
        priceBonusProducts(data, basket, r);
        addGifts(data, r);
        applyPromo(data, str(basket.get("promoCode")).trim(), r);
        r.total = r.subtotal - r.discount;
        return r;
    }

    /** The additional-product categories offered, each product with its count in the basket and its line total (unit price when not in it). */
    @SuppressWarnings("unchecked")
    static JSONArray additionalOffer(StubData data, Result r) {
        JSONArray categories = new JSONArray();
        for (Object o : data.list("additionalCategories")) {
            JSONObject c = (JSONObject) o;
            JSONArray products = new JSONArray();
            for (Object p : (JSONArray) c.get("productItems")) {
                JSONObject product = (JSONObject) p;
                Long count = r.additionalCounts.get(StubData.id(product));
                products.add(simple(product, str(product.get("name")), StubData.price(product), count == null ? 0 : count,
                        StubData.rub(StubData.price(product) * (count == null ? 1 : count))));
            }
            JSONObject category = new JSONObject();
            category.put("id", c.get("id"));
            category.put("name", c.get("name"));
            category.put("productItems", products);
            categories.add(category);
        }
        return categories;
    }

    @SuppressWarnings("unchecked")
    private static void priceMainLines(StubData data, JSONObject basket, Result r) {
        for (JSONObject line : items(basket, "productItems")) {
            JSONObject product = data.menuProduct(num(line.get("id")));
            if (product == null) product = data.additionalProduct(num(line.get("id"))); // e.g. a repeated order's sauces
            long count = num(line.get("count"));
            if (product == null || count <= 0) continue; // unknown goods (and gift lines) are dropped
            double unit = StubData.price(product);
            StringBuilder modNames = new StringBuilder();
            JSONArray mods = new JSONArray();
            for (JSONObject m : items(line, "modifiers")) {
                long modCount = num(m.get("count"));
                JSONObject mod = data.mod(num(m.get("id")));
                if (mod != null) {
                    unit += StubData.price(mod) * modCount;
                    modNames.append(modNames.length() == 0 ? "" : ", ").append(mod.get("name"))
                            .append(modCount > 1 ? " \u00D7" + modCount : "");
                }
                JSONObject echoMod = new JSONObject();
                echoMod.put("id", num(m.get("id")));
                echoMod.put("count", modCount);
                mods.add(echoMod);
            }
            double sum = unit * count;
            r.subtotal += sum;
            r.pricedLines++;

            JSONObject echo = new JSONObject();
            echo.put("id", StubData.id(product));
            echo.put("count", count);
            echo.put("priceDescription", StubData.rub(sum));
            echo.put("modifiers", mods);
            r.echo.add(echo);

            String name = str(product.get("name")) + (modNames.length() > 0 ? " (" + modNames + ")" : "");
            r.lines.add(simple(product, name, unit, count, StubData.rub(sum)));
        }
    }

    @SuppressWarnings("unchecked")
    private static void priceAdditional(StubData data, JSONObject basket, Result r) {
        for (JSONObject line : items(basket, "additionalProductItems")) {
            JSONObject product = data.additionalProduct(num(line.get("id")));
            long count = num(line.get("count"));
            if (product == null || count <= 0) continue;
            double sum = StubData.price(product) * count;
            r.subtotal += sum;
            r.pricedLines++;
            r.additionalCounts.merge(StubData.id(product), count, Long::sum);
            r.lines.add(simple(product, str(product.get("name")), StubData.price(product), count, StubData.rub(sum)));
        }
    }

    /** Cells of type 3 cost price x count, types 1 and 2 their price once, others nothing (as the app shows). */
    @SuppressWarnings("unchecked")
    private static void priceConstructors(StubData data, JSONObject basket, Result r) {
        for (JSONObject line : items(basket, "constructorItems")) {
            long count = num(line.get("count"));
            JSONObject constructor = null;
            double unit = 0;
            StringBuilder names = new StringBuilder();
            Set<Object> chosenSections = new HashSet<>();
            for (JSONObject c : items(line, "productItems")) {
                long cellId = num(c.get("id"));
                long cellCount = num(c.get("count"));
                if (constructor == null) constructor = data.constructorOfCell(cellId);
                JSONObject cell = constructor == null ? null : StubData.cell(constructor, cellId);
                if (cell == null) continue;
                long type = num(cell.get("cellType"));
                if (type == 3) unit += StubData.price(cell) * cellCount;
                else if (type == 1 || type == 2) unit += StubData.price(cell);
                names.append(names.length() == 0 ? "" : ", ").append(cell.get("name"))
                        .append(type == 3 && cellCount > 1 ? " \u00D7" + cellCount : "");
                chosenSections.add(sectionOf(constructor, cellId));
            }
            if (constructor == null || count <= 0) continue;
            for (Object s : (JSONArray) constructor.get("categoryItems")) {
                JSONObject section = (JSONObject) s;
                if (num(section.get("isRequired")) == 1 && !chosenSections.contains(section.get("id"))) {
                    r.constructorError = "В «" + constructor.get("name") + "» не выбрано: " + section.get("name");
                }
            }
            double sum = unit * count;
            r.subtotal += sum;
            r.pricedLines++;
            JSONObject shown = new JSONObject();
            shown.put("id", constructor.get("id"));
            shown.put("imgUrl", constructor.get("imgUrl"));
            shown.put("weight", "");
            r.lines.add(simple(shown, constructor.get("name") + ": " + names, unit, count, StubData.rub(sum)));
        }
    }

    private static Object sectionOf(JSONObject constructor, long cellId) {
        for (Object s : (JSONArray) constructor.get("categoryItems")) {
            JSONObject section = (JSONObject) s;
            if (StubData.byId((JSONArray) section.get("productItems"), cellId) != null) return section.get("id");
        }
        return null;
    }

    /** Bonus products cost bonuses, so they add nothing to the money total. */
    @SuppressWarnings("unchecked")
    private static void priceBonusProducts(StubData data, JSONObject basket, Result r) {
        for (JSONObject line : items(basket, "bonusesProductItems")) {
            JSONObject product = data.bonusProduct(num(line.get("id")));
            long count = num(line.get("count"));
            if (product == null || count <= 0) continue;
            double bonuses = StubData.price(product) * count;
            r.lines.add(simple(product, str(product.get("name")), 0, count, (long) bonuses + " бонусов"));
        }
    }

    /** A gift line (price 0) for every gift whose order sum is reached. */
    @SuppressWarnings("unchecked")
    private static void addGifts(StubData data, Result r) {
        for (Object o : data.list("promoGifts")) {
            JSONObject gift = (JSONObject) o;
            if (r.subtotal < ((Number) gift.get("minOrderSum")).doubleValue()) continue;
            JSONObject product = (JSONObject) gift.get("product");
            JSONObject echo = new JSONObject();
            echo.put("id", StubData.id(product));
            echo.put("count", 1L);
            echo.put("priceDescription", StubData.rub(0));
            echo.put("modifiers", new JSONArray());
            r.echo.add(echo);
            r.lines.add(simple(product, str(product.get("name")), 0, 1, StubData.rub(0)));
        }
    }

    private static void applyPromo(StubData data, String code, Result r) {
        if (code.isEmpty()) return;
        JSONObject promo = data.promoCode(code);
        if (promo == null) {
            r.promoError = "Промокод «" + code + "» не найден или больше не действует";
            return;
        }
        double min = promo.get("minOrderSum") == null ? 0 : ((Number) promo.get("minOrderSum")).doubleValue();
        if (r.subtotal < min) {
            r.promoError = "Промокод «" + promo.get("code") + "» действует при заказе от " + StubData.rub(min);
            return;
        }
        if (promo.get("percent") != null) {
            r.discount = r.subtotal * ((Number) promo.get("percent")).doubleValue() / 100;
        } else if (promo.get("amount") != null) {
            r.discount = Math.min(r.subtotal, ((Number) promo.get("amount")).doubleValue());
        }
        r.discount = Math.round(r.discount * 100) / 100.0;
        r.promoCode = (String) promo.get("code");
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** ProductItemSimple: id, name, priceDescription, imgUrl, price (unit), count, weight. */
    @SuppressWarnings("unchecked")
    static JSONObject simple(JSONObject product, String name, double unit, long count, String priceText) {
        JSONObject o = new JSONObject();
        o.put("id", StubData.id(product));
        o.put("name", name);
        o.put("priceDescription", priceText);
        o.put("imgUrl", str(product.get("imgUrl")));
        o.put("price", StubData.num(unit));
        o.put("count", count);
        o.put("weight", str(product.get("weight")));
        return o;
    }

    /** The objects of an array under key (missing or not an array: none). */
    static List<JSONObject> items(JSONObject from, String key) {
        List<JSONObject> out = new ArrayList<>();
        Object value = from == null ? null : from.get(key);
        if (value instanceof JSONArray) {
            for (Object o : (JSONArray) value) if (o instanceof JSONObject) out.add((JSONObject) o);
        }
        return out;
    }

    /** A whole number sent as a number or numeric text; anything else is 0. */
    static long num(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object value) {
        return value == null ? "" : value.toString();
    }
}

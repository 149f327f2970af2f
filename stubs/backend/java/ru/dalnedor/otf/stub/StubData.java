/*
 * Stand-in for the app's backend service, for local runs and tests: the catalogue and settings
 * that the backend keeps, read from stubs/backend/data.json, with lookups by id and the rule that
 * turns file names and paths of the data into full http URLs of the stand-in.
 */
package ru.dalnedor.otf.stub;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/** Read-only view of data.json. */
class StubData {

    final File dir;
    private final JSONObject root;

    StubData(File dir) throws IOException {
        this.dir = dir;
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "data.json")), StandardCharsets.UTF_8)) {
            root = (JSONObject) new JSONParser().parse(in);
        } catch (org.json.simple.parser.ParseException e) {
            throw new IOException("data.json is not valid JSON: " + e, e);
        }
    }

    JSONObject obj(String key) {
        return (JSONObject) root.get(key);
    }

    JSONArray list(String key) {
        return (JSONArray) root.get(key);
    }

    double number(String key) {
        return ((Number) root.get(key)).doubleValue();
    }

    // ---- lookups -------------------------------------------------------------------------------

    /** A product of the menu (categories), or null. */
    JSONObject menuProduct(long id) {
        for (Object c : list("categories")) {
            JSONObject p = byId((JSONArray) ((JSONObject) c).get("productItems"), id);
            if (p != null) return p;
        }
        return null;
    }

    JSONObject mod(long id) {
        return byId(list("mods"), id);
    }

    JSONObject additionalProduct(long id) {
        for (Object c : list("additionalCategories")) {
            JSONObject p = byId((JSONArray) ((JSONObject) c).get("productItems"), id);
            if (p != null) return p;
        }
        return null;
    }

    JSONObject bonusProduct(long id) {
        return byId(list("bonusProducts"), id);
    }

    /** The constructor that owns the cell with this id, or null. */
    JSONObject constructorOfCell(long cellId) {
        for (Object c : list("constructors")) {
            if (cell((JSONObject) c, cellId) != null) return (JSONObject) c;
        }
        return null;
    }

    static JSONObject cell(JSONObject constructor, long cellId) {
        for (Object s : (JSONArray) constructor.get("categoryItems")) {
            JSONObject c = byId((JSONArray) ((JSONObject) s).get("productItems"), cellId);
            if (c != null) return c;
        }
        return null;
    }

    JSONObject promoCode(String code) {
        for (Object o : list("promoCodes")) {
            JSONObject p = (JSONObject) o;
            if (((String) p.get("code")).equalsIgnoreCase(code)) return p;
        }
        return null;
    }

    JSONObject region(long id) {
        return byId(list("regions"), id);
    }

    JSONObject pickupPoint(long id) {
        return byId(list("pickupPoints"), id);
    }

    static JSONObject byId(JSONArray items, long id) {
        if (items == null) return null;
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            if (id(item) == id) return item;
        }
        return null;
    }

    static long id(JSONObject item) {
        return ((Number) item.get("id")).longValue();
    }

    static double price(JSONObject item) {
        Object p = item.get("price");
        return p instanceof Number ? ((Number) p).doubleValue() : 0;
    }

    // ---- values as the app wants them -----------------------------------------------------------

    /** Whole numbers as JSON integers, others as decimals (two places). */
    static Number num(double value) {
        double r = Math.round(value * 100) / 100.0;
        if (r == Math.rint(r)) return (long) r;
        return r;
    }

    /** "960 ₽", "391,50 ₽". */
    static String rub(double value) {
        double r = Math.round(value * 100) / 100.0;
        String text = r == Math.rint(r) ? String.valueOf((long) r) : String.format(Locale.ROOT, "%.2f", r).replace('.', ',');
        return text + " \u20BD";
    }

    /**
     * Deep copy of a reply value in which file names under "imgUrl" / "photoUrls" become
     * base/images/NAME and strings that start with "/" become base + path.
     */
    @SuppressWarnings("unchecked")
    static Object withUrls(Object value, String key, String base) {
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Object e : ((JSONObject) value).entrySet()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
                copy.put(entry.getKey(), withUrls(entry.getValue(), entry.getKey(), base));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (Object o : (JSONArray) value) copy.add(withUrls(o, key, base));
            return copy;
        }
        if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("/")) return base + s;
            boolean image = "imgUrl".equals(key) || "photoUrls".equals(key);
            if (image && !s.isEmpty() && !s.contains("://")) return base + "/images/" + s;
        }
        return value;
    }
}

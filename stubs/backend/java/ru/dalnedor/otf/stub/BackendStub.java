/*
 * Stand-in for the app's backend service, for local runs and tests: a small HTTP server that
 * answers POST /apifrontend/<method> as the app's backend does (catalogue and settings from
 * stubs/backend/data.json, basket pricing, orders kept in memory, SMS codes printed on the console,
 * an online-payment page that always declines) and serves the placeholder images.
 *
 * Run: java -cp <classes>:json-simple-1.1.1.jar ru.dalnedor.otf.stub.BackendStub [port]   (default 8765)
 * Tests: BackendStub stub = BackendStub.start(8765); ... stub.stop();
 */
package ru.dalnedor.otf.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The backend stand-in. All state is in memory and lives as long as the instance. */
public class BackendStub {

    static final Set<String> METHODS = new HashSet<>(Arrays.asList(
            "getControlSettingItems", "getApplicationSettings", "getNavigationMenuItems", "getStockItems",
            "getMenuItems", "getModGroupList", "getModList", "getConstructorItems", "getPromoItems",
            "updateBasket", "getAvailableTime", "performOrder", "getPurchasesItems",
            "initMobileAuthorization", "checkCodeSmsAuth", "getReviewsItems", "getBonusesProductList",
            "getRegionsItems", "getPointSelfDelivery"));

    private static final String API = "/apifrontend/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private final StubData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Random random = new SecureRandom();

    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private long nextOrderId = 1001;
    private volatile Clock clock = Clock.systemDefaultZone();

    private BackendStub(StubData data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- public API for runs and tests ----------------------------------------------------------

    /** Starts on 127.0.0.1:port (0 = any free port) with the data of stubs/backend found from the working directory. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(new StubData(findDataDir()), port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's base URL for this server, e.g. http://127.0.0.1:8765/apifrontend/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    /** The "data" JSON of the last call of a method (with the app's platform_type/appID), or null. */
    public synchronized JSONObject lastRequest(String method) {
        return lastRequests.get(method);
    }

    public synchronized int requestCount(String method) {
        Integer n = requestCounts.get(method);
        return n == null ? 0 : n;
    }

    /**
     * Orders placed so far, oldest first. Keys: id, phone, name, totalPrice, statusDescription,
     * dateDescription, bonusesDescription, arrayProducts, deliveryWayID, paymentTypeID, promoCode,
     * idOrderSB, urlOnlinePaymentSB, paid (always false), request (the performOrder data).
     */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    /** The last code that initMobileAuthorization issued for a phone (any formatting), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(normalPhone(phone));
    }

    /** The clock for time slots and order dates (default: system clock). */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in at " + stub.baseUrl() + " (data: " + stub.data.dir.getAbsolutePath() + ")");
        new CountDownLatch(1).await();
    }

    /** stubs/backend in the working directory or one of its parents. */
    static File findDataDir() throws FileNotFoundException {
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/backend");
            if (new File(candidate, "data.json").isFile()) return candidate;
        }
        throw new FileNotFoundException("stubs/backend/data.json not found from " + System.getProperty("user.dir"));
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
            boolean get = "GET".equals(ex.getRequestMethod());
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()), base);
            } else if (get && path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else if (get && path.startsWith("/payment/order/")) {
                paymentPage(ex, path.substring("/payment/order/".length()), base);
            } else if (get && path.startsWith("/payment/")) {
                html(ex, 200, paymentResultPage(path.substring("/payment/".length())));
            } else if (get && path.startsWith("/pages/")) {
                Object page = data.obj("pages").get(path.substring("/pages/".length()));
                html(ex, page == null ? 404 : 200, page == null ? "<h1>Страница не найдена</h1>" : page.toString());
            } else {
                html(ex, 404, "<h1>Страница не найдена</h1>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, error("Внутренняя ошибка сервера: " + e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String base) throws IOException {
        if (!METHODS.contains(method)) {
            json(ex, 404, error("Неизвестный метод: " + method));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            json(ex, 405, error("Метод " + method + " принимает только POST"));
            return;
        }
        JSONObject request;
        try {
            request = RequestData.parse(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
        } catch (ParseException e) {
            json(ex, 400, error("Данные запроса повреждены: поле data должно быть объектом JSON"));
            return;
        }
        JSONObject reply;
        synchronized (this) {
            lastRequests.put(method, request);
            requestCounts.put(method, requestCount(method) + 1);
            reply = call(method, request, base);
        }
        json(ex, 200, (JSONObject) StubData.withUrls(reply, null, base));
    }

    private void image(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(data.dir, "images"), name);
        if (!name.matches("[A-Za-z0-9_\\-]+\\.png") || !file.isFile()) {
            html(ex, 404, "<h1>Изображение не найдено</h1>");
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- methods --------------------------------------------------------------------------------

    private JSONObject call(String method, JSONObject req, String base) {
        switch (method) {
            case "getControlSettingItems": return controlSettings();
            case "getApplicationSettings": return ok(data.obj("applicationSettings"));
            case "getNavigationMenuItems": return list("menuItems", data.list("navigationMenu"));
            case "getStockItems": return list("items", data.list("stocks"));
            case "getMenuItems": return list("items", data.list("categories"));
            case "getModGroupList": return list("modGroups", data.list("modGroups"));
            case "getModList": return list("mods", data.list("mods"));
            case "getConstructorItems": return list("items", data.list("constructors"));
            case "getPromoItems": return list("productItems", promoProducts());
            case "getBonusesProductList": return list("items", data.list("bonusProducts"));
            case "getReviewsItems": return list("items", data.list("reviews"));
            case "getRegionsItems": return withErrorFields(list("regionsList", data.list("regions")));
            case "getPointSelfDelivery": return withErrorFields(list("items", data.list("pickupPoints")));
            case "updateBasket": return updateBasket(req);
            case "getAvailableTime": return availableTime();
            case "performOrder": return performOrder(req, base);
            case "getPurchasesItems": return purchases(req);
            case "initMobileAuthorization": return initMobileAuthorization(req);
            case "checkCodeSmsAuth": return checkCodeSmsAuth(req);
            default: throw new IllegalArgumentException(method);
        }
    }

    /** Flags and URLs of data.controlSettings, work time of data.workHours, colours of data.colors. */
    @SuppressWarnings("unchecked")
    private JSONObject controlSettings() {
        JSONObject reply = ok(data.obj("controlSettings"));
        JSONObject hours = data.obj("workHours");
        reply.put("workTimeFrom", hours.get("from"));
        reply.put("workTimeTo", hours.get("to"));
        reply.put("workTimeMessage", hours.get("message"));
        JSONArray controls = new JSONArray();
        long controlId = 1, settingId = 1;
        for (Object e : data.obj("colors").entrySet()) {
            Map.Entry<String, JSONObject> template = (Map.Entry<String, JSONObject>) e;
            JSONArray settings = new JSONArray();
            for (Object s : template.getValue().entrySet()) {
                Map.Entry<String, Object> setting = (Map.Entry<String, Object>) s;
                JSONObject item = new JSONObject();
                item.put("id", settingId++);
                item.put("key", setting.getKey());
                item.put("value", setting.getValue());
                settings.add(item);
            }
            JSONObject control = new JSONObject();
            control.put("id", controlId++);
            control.put("name", template.getKey());
            control.put("settingsItems", settings);
            controls.add(control);
        }
        reply.put("controlsItems", controls);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private JSONArray promoProducts() {
        JSONArray products = new JSONArray();
        for (Object g : data.list("promoGifts")) products.add(((JSONObject) g).get("product"));
        return products;
    }

    @SuppressWarnings("unchecked")
    private JSONObject updateBasket(JSONObject req) {
        BasketPricer.Result r = BasketPricer.price(data, req);
        JSONObject reply = ok(null);
        reply.put("err_code", r.promoError.isEmpty() ? 0L : 40L);
        reply.put("err_description", r.promoError);
        reply.put("totalPrice", StubData.num(r.total));
        reply.put("deliveryPriceDescription", deliveryDescription(r));
        reply.put("bonussesCountDescription", bonusesDescription(r));
        reply.put("productItems", r.echo);
        reply.put("additionalProductItems", BasketPricer.additionalOffer(data, r));
        return reply;
    }

    private String deliveryDescription(BasketPricer.Result r) {
        if (r.pricedLines == 0) return "";
        JSONObject delivery = data.obj("delivery");
        double freeFrom = ((Number) delivery.get("freeFromSum")).doubleValue();
        if (r.total >= freeFrom) return "Бесплатно";
        return StubData.rub(((Number) delivery.get("price")).doubleValue()) + " (бесплатно от " + StubData.rub(freeFrom) + ")";
    }

    private String bonusesDescription(BasketPricer.Result r) {
        long earned = (long) Math.floor(r.total * data.number("bonusPercent") / 100);
        return earned > 0 ? "+" + earned : "";
    }

    /**
     * Delivery: hourly slots from the next full hour until closing; pickup: every pickupStepMinutes
     * from now + pickupLeadMinutes until closing. When today has none left, tomorrow's ("Завтра ...").
     */
    @SuppressWarnings("unchecked")
    private JSONObject availableTime() {
        JSONObject hours = data.obj("workHours");
        int open = minutes((String) hours.get("from"));
        int close = minutes((String) hours.get("to"));
        if (close <= open) close += 24 * 60;
        int slot = ((Number) hours.get("deliverySlotMinutes")).intValue();
        int step = ((Number) hours.get("pickupStepMinutes")).intValue();
        int lead = ((Number) hours.get("pickupLeadMinutes")).intValue();
        LocalDateTime now = LocalDateTime.now(clock);
        int nowMin = now.getHour() * 60 + now.getMinute();

        JSONArray delivery = new JSONArray();
        int first = Math.max(open, (nowMin / 60 + 1) * 60);
        addTimes(delivery, first, close - slot, slot, slot, "");
        if (delivery.isEmpty()) addTimes(delivery, open, close - slot, slot, slot, "Завтра ");

        JSONArray pickup = new JSONArray();
        first = Math.max(open, (nowMin + lead + step - 1) / step * step);
        addTimes(pickup, first, close - step, step, 0, "");
        if (pickup.isEmpty()) addTimes(pickup, open, close - step, step, 0, "Завтра ");

        JSONObject reply = ok(null);
        reply.put("deliveryTime", delivery);
        reply.put("deliveryTimeByUser", pickup);
        return reply;
    }

    /** Items {id, name} for start, start+step, ... up to last; "HH:mm - HH:mm" when length > 0. */
    @SuppressWarnings("unchecked")
    private static void addTimes(JSONArray into, int start, int last, int step, int length, String prefix) {
        for (int t = start; t <= last; t += step) {
            JSONObject item = new JSONObject();
            item.put("id", (long) into.size() + 1);
            item.put("name", prefix + hhmm(t) + (length > 0 ? " - " + hhmm(t + length) : ""));
            into.add(item);
        }
    }

    @SuppressWarnings("unchecked")
    private JSONObject performOrder(JSONObject req, String base) {
        BasketPricer.Result r = BasketPricer.price(data, req);
        String phone = BasketPricer.str(req.get("phone")).trim();
        long way = BasketPricer.num(req.get("deliveryWayID"));
        long payment = BasketPricer.num(req.get("paymentTypeID"));

        if (r.pricedLines == 0) return error("Корзина пуста. Добавьте товары, чтобы оформить заказ");
        if (phone.isEmpty()) return error("Не указан номер телефона");
        if (normalPhone(phone).length() < 10) return error("Неверный номер телефона: " + phone);
        if (!r.constructorError.isEmpty()) return error(r.constructorError);
        long regionId = BasketPricer.num(req.get("idRegionDelivery"));
        if (way == 0 && regionId > 0) {
            JSONObject region = data.region(regionId);
            if (region == null) return error("Неизвестный район доставки");
            double min = ((Number) region.get("minOrderSum")).doubleValue();
            if (r.total < min) {
                return error("Минимальная сумма заказа в районе «" + region.get("name") + "» — " + StubData.rub(min));
            }
        }
        long pointId = BasketPricer.num(req.get("idPointSelfDelivery"));
        if (way == 1 && pointId > 0 && data.pickupPoint(pointId) == null) return error("Неизвестный пункт самовывоза");

        long id = nextOrderId++;
        boolean online = payment == 1;
        String paymentUrl = online ? base + "/payment/order/" + id : "";
        JSONObject order = new JSONObject();
        order.put("id", id);
        order.put("phone", phone);
        order.put("name", BasketPricer.str(req.get("name")));
        order.put("totalPrice", StubData.num(r.total));
        order.put("statusDescription", online ? "Ожидает оплаты" : "Принят");
        order.put("dateDescription", LocalDateTime.now(clock).format(DATE));
        order.put("bonusesDescription", bonusesDescription(r));
        order.put("arrayProducts", r.lines);
        order.put("deliveryWayID", way);
        order.put("paymentTypeID", payment);
        order.put("promoCode", r.promoCode);
        order.put("idOrderSB", online ? "SB-" + id : "");
        order.put("urlOnlinePaymentSB", paymentUrl);
        order.put("paid", false);
        JSONObject stored = (JSONObject) StubData.withUrls(order, null, base);
        stored.put("request", req);
        orders.add(stored);
        System.out.println("[backend stub] order " + id + " for " + phone + ": " + StubData.rub(r.total)
                + (online ? ", online payment at " + paymentUrl : ""));

        JSONObject reply = ok(null);
        reply.put("id", id);
        reply.put("idOrderSB", order.get("idOrderSB"));
        reply.put("urlOnlinePaymentSB", paymentUrl);
        reply.put("totalPrice", order.get("totalPrice"));
        reply.put("productItems", r.lines);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private JSONObject purchases(JSONObject req) {
        String phone = normalPhone(BasketPricer.str(req.get("phone")));
        JSONArray items = new JSONArray();
        for (int i = orders.size() - 1; i >= 0 && !phone.isEmpty(); i--) { // newest first
            JSONObject order = orders.get(i);
            if (!normalPhone((String) order.get("phone")).equals(phone)) continue;
            JSONObject item = new JSONObject();
            for (String key : new String[]{"id", "statusDescription", "dateDescription", "bonusesDescription", "totalPrice", "arrayProducts"}) {
                item.put(key, order.get(key));
            }
            items.add(item);
        }
        return list("items", items);
    }

    private JSONObject initMobileAuthorization(JSONObject req) {
        String phone = BasketPricer.str(req.get("phone")).trim();
        if (normalPhone(phone).length() < 10) return error("Укажите номер телефона полностью");
        String code = String.format("%05d", random.nextInt(100000));
        smsCodes.put(normalPhone(phone), code);
        System.out.println("[SMS to " + phone + "] Код подтверждения: " + code);
        return ok(null);
    }

    private JSONObject checkCodeSmsAuth(JSONObject req) {
        String expected = smsCodes.get(normalPhone(BasketPricer.str(req.get("phone"))));
        String code = BasketPricer.str(req.get("code")).trim();
        return expected != null && expected.equals(code) ? ok(null) : error("Неверный код");
    }

    /** GET /payment/order/<id>: the bank declines: 302 to the settings' fail URL. */
    @SuppressWarnings("unchecked")
    private void paymentPage(HttpExchange ex, String idText, String base) throws IOException {
        JSONObject order = null;
        synchronized (this) {
            for (JSONObject o : orders) if (String.valueOf(o.get("id")).equals(idText)) order = o;
            if (order != null) order.put("statusDescription", "Оплата не прошла");
        }
        if (order == null) {
            html(ex, 404, "<h1>Заказ не найден</h1>");
            return;
        }
        JSONObject payment = (JSONObject) data.obj("controlSettings").get("infoOnlinePayment");
        String fail = (String) StubData.withUrls(payment.get("urlFailPaymentSB"), null, base);
        ex.getResponseHeaders().set("Location", fail + "?orderId=" + idText);
        send(ex, 302, "text/html; charset=utf-8", new byte[0]);
    }

    private static String paymentResultPage(String name) {
        switch (name) {
            case "success": return "<h1>Оплата прошла</h1>";
            case "fail": return "<h1>Оплата не прошла</h1><p>Банк отклонил платёж.</p>";
            case "cancel": return "<h1>Оплата отменена</h1>";
            default: return "<h1>Страница не найдена</h1>";
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** {"success":true} plus a copy of the given fields. */
    @SuppressWarnings("unchecked")
    private static JSONObject ok(JSONObject fields) {
        JSONObject reply = new JSONObject();
        if (fields != null) reply.putAll(fields);
        reply.put("success", true);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject list(String key, JSONArray items) {
        JSONObject reply = ok(null);
        reply.put(key, items == null ? new JSONArray() : items);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject withErrorFields(JSONObject reply) {
        reply.put("err_description", "");
        reply.put("err_code", 0L);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject error(String text) {
        JSONObject reply = new JSONObject();
        reply.put("success", false);
        reply.put("err_description", text);
        return reply;
    }

    /** Digits only, a leading 8 of an 11-digit number read as 7: "8 (900) 123-45-67" -> "79001234567". */
    static String normalPhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("8") ? "7" + digits.substring(1) : digits;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String hhmm(int minutes) {
        return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }
}

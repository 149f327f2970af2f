/*
 * Tests of the web service layer's reply parsing and failure handling.
 * BuilderClassService.getClass maps a parsed JSONObject into a result class. The first two tests
 * feed it hand-written JSON to show which value forms are accepted, which defaults fill absent
 * keys, and that one mistyped value anywhere gives null. The third points WebServiceApp in turn at
 * a closed port, an HTTP 500 handler and a non-JSON page, checks each failed result's text, and
 * restores the base URL.
 */
package ru.dalnedor.otf;

import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.webService.BuilderClassService;
import ru.dalnedor.otf.webService.Result.ApplicationSettingsResult;
import ru.dalnedor.otf.webService.Result.CreateOrderResult;
import ru.dalnedor.otf.webService.Result.GetMenuItemsResult;
import ru.dalnedor.otf.webService.Result.UpdateBasketResult;
import ru.dalnedor.otf.webService.ServiceApp;
import ru.dalnedor.otf.webService.WebServiceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /** int, boolean and float values in their JSON and text forms; absent keys take the defaults. */
    @Test
    public void replyValuesAreReadInEveryAllowedFormAndAbsentKeysDefault() throws Exception {
        // Every value here is a string: "1" counts as success, "40" is read as an int, and "391.5"
        // as a float.
        UpdateBasketResult basket = BuilderClassService.getClass(UpdateBasketResult.class,
                json("{'success':'1','err_code':'40','totalPrice':'391.5'}"));
        assertTrue(basket.Success);
        assertEquals(40, basket.ErrorCode);
        assertEquals(391.5f, basket.TotalPrice, 0);
        assertEquals("", basket.Err_description);
        assertEquals("", basket.DeliveryPrice);
        // Absent text fields default to "" and absent lists to empty ones, never to null.
        assertTrue(basket.UpdatedPrice.isEmpty());

        basket = BuilderClassService.getClass(UpdateBasketResult.class, json("{'success':true,'totalPrice':1040}"));
        assertTrue(basket.Success);
        // An absent err_code defaults to -1, and so does an absent totalPrice two lines below.
        assertEquals(-1, basket.ErrorCode);
        assertEquals(1040f, basket.TotalPrice, 0);
        assertEquals(-1f, BuilderClassService.getClass(UpdateBasketResult.class, json("{}")).TotalPrice, 0);
        // An absent key, 0, the text "false" and false itself all read as failure.
        for (String no : new String[]{"{}", "{'success':0}", "{'success':'false'}", "{'success':false}"})
            assertFalse(no, BuilderClassService.getClass(UpdateBasketResult.class, json(no)).Success);

        // The id comes as text, isLargeItem as 1, and the screen flags as "true" and "0"; all are
        // accepted.
        MenuItem category = BuilderClassService.getClass(GetMenuItemsResult.class, json("{'success':true,'items':[{'id':'10',"
                + "'isLargeItem':1,'dispayedOnMainScreen':'true','displayedOnDetailMenuScreen':'0','productItems':"
                + "[{'id':101,'price':'по запросу','discounted_price':'590.5','modGroups':['1',2]}]}]}")).MenuItemsList.get(0);
        assertEquals(10, category.getId());
        assertEquals(-1, category.getParentId());
        assertTrue(category.isLargeItem());
        assertTrue(category.isDispayOnMainScreen());
        assertFalse(category.isDdisplayOnDetailMenuScreen());
        assertTrue(category.getConstructorSimpleList().isEmpty());
        ProductItem product = category.getProductItemList().get(0);
        // A non-numeric product price is kept as text with a price of 0, unlike the '12,5'
        // totalPrice below, which rejects the whole reply.
        assertEquals(0f, product.getPrice(), 0);
        assertEquals("по запросу", product.getPriceText());
        assertEquals(590.5f, product.getPrice_discounted(), 0);
        // Group ids given as text and as numbers both come out as ints.
        assertEquals(Arrays.asList(1, 2), product.getModGroups());

        // an order reply is successful without "success"; the application settings always are
        assertTrue(BuilderClassService.getClass(CreateOrderResult.class, json("{'id':1001}")).Success);
        assertFalse(BuilderClassService.getClass(CreateOrderResult.class, json("{'success':false}")).Success);
        assertTrue(BuilderClassService.getClass(ApplicationSettingsResult.class, json("{'success':false}")).Success);
    }

    /** A value of the wrong type anywhere in the reply gives no result at all (the screens' Err-1-2). */
    @Test
    public void aValueOfTheWrongTypeRejectsTheWholeReply() throws Exception {
        // Each reply holds one bad value: 1.0 or true or non-numeric text for an int, a comma
        // decimal for a float, an object instead of a list, or a number inside a list of objects.
        for (String bad : new String[]{"{'success':true,'err_code':1.0}", "{'success':true,'err_code':true}",
                "{'success':true,'err_code':'abc'}", "{'success':true,'totalPrice':'12,5'}",
                "{'success':true,'productItems':{}}", "{'success':true,'productItems':[1]}"})
            assertNull(bad, BuilderClassService.getClass(UpdateBasketResult.class, json(bad)));
        // Bad values nested two levels deep, in a product inside a category, reject the whole menu
        // reply too.
        assertNull(BuilderClassService.getClass(GetMenuItemsResult.class,
                json("{'success':true,'items':[{'id':10,'productItems':[{'id':1,'discounted_price':'нет'}]}]}")));
        assertNull(BuilderClassService.getClass(GetMenuItemsResult.class,
                json("{'success':true,'items':[{'id':10,'productItems':[{'id':1,'modGroups':['x']}]}]}")));
    }

    /** No server, an HTTP error and a body that is not JSON each come back as a failed reply with its text. */
    @Test
    public void serverFailuresBecomeFailedRepliesWithTheirText() throws Exception {
        // Port 0 lets the system pick a free port, read back below with getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/error/", ex -> reply(ex, 500, "<h1>Internal Server Error</h1>"));
        server.createContext("/text/", ex -> reply(ex, 200, "<html>Технические работы</html>"));
        server.start();
        int closedPort;
        // The socket is opened only to learn a free port and is closed at once, so nothing listens
        // there when the connection is tried.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The base URL is saved so the finally block can put it back for tests that run after this
        // one.
        String base = ServiceApp.BASE_URL;
        try {
            String local = "http://127.0.0.1:" + server.getAddress().getPort();
            assertFailed("http://127.0.0.1:" + closedPort + "/apifrontend/", "Потеряно соединение с сервером. Сервис временно недоступен.");
            assertFailed(local + "/error/", "Потеряно соединение с сервером.");
            assertFailed(local + "/text/", "Формат полученных данных поврежден. \nПодождите немного, на сервисе возможно ведутся технические работы.");
        } finally {
            // Restores the saved URL with the same two calls assertFailed uses to change it.
            WebServiceApp.setBaseUrlDev(base);
            WebServiceApp.setBaseUrl(false);
            server.stop(0);
        }
    }

    private static void assertFailed(String baseUrl, String text) {
        WebServiceApp.setBaseUrlDev(baseUrl);
        WebServiceApp.setBaseUrl(false);
        // A failed call still returns a result object, with Success false, the error text, and an
        // empty list.
        GetMenuItemsResult result = WebServiceApp.getMenuItems(new JSONObject());
        assertFalse(baseUrl, result.Success);
        assertEquals(baseUrl, text, result.Err_description);
        assertTrue(result.MenuItemsList.isEmpty());
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException {
        // The length is taken from the UTF-8 bytes, because Cyrillic characters take more bytes
        // than chars and the header needs the byte count.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject json(String text) throws Exception {
        // Single quotes are turned into double quotes so test JSON needs no escaping; this also
        // changes any single quote inside a value.
        return (JSONObject) new JSONParser().parse(text.replace('\'', '"'));
    }
}

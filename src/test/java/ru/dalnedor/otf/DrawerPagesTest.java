/*
 * Tests the web pages opened from the drawer and from the basket, how a page's WebViewClient
 * routes tel:, mailto:, outside and same-site links, and the call-the-shop item with its phone
 * permission. Pages are checked through Robolectric's WebView shadow, which records the last URL
 * loaded, while the started intents are read from the activity shadows. Every test begins with the
 * backend touched and an empty basket.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.MainApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 26: the about-us and delivery-zones pages, the links on a page, calling the shop. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    /**
     * A local HTTP address on port 8765; each page URL the screens load must start with it.
     */
    private static final String SITE = "http://127.0.0.1:8765";

    @Before
    public void setUp() {
        AppHost.backend();
        MainApp.getBasket().clear();
    }

    /** Job 25: the drawer's about-us item and the basket's delivery-zones link load the stand-in's pages. */
    @Test
    public void aboutUsAndDeliveryZonesPages() {
        MainActivity main = AppHost.startApp();
        AppHost.clickDrawerItem(main, "aboutUsViewController");
        WebViewActivity about = AppHost.open(AppHost.nextStarted(main));
        assertEquals("О нас", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals(SITE + "/pages/about.html", shadowOf(web(about)).getLastLoadedUrl());

        ProductItem pizza = new ProductItem(); // the basket screen closes while the basket is empty
        pizza.setId(102);
        pizza.setName("Пепперони");
        pizza.setPrice(520);
        MainApp.getBasket().addProduct(pizza, 1);
        // The basket screen is opened from the main screen's basket button once the basket holds a
        // product.
        main.findViewById(R.id.btn_basket).performClick();
        BasketActivity basket = AppHost.open(AppHost.nextStarted(main));
        basket.findViewById(R.id.tv_zones_delivery).performClick();
        WebViewActivity zones = AppHost.open(AppHost.nextStarted(basket));
        assertEquals("Зоны доставки", ((TextView) zones.findViewById(R.id.title)).getText().toString());
        assertEquals(SITE + "/pages/zones.html", shadowOf(web(zones)).getLastLoadedUrl());
    }

    /** Job 25: on a page, tel: goes to the dialer, mailto: and social links out, other links load in place. */
    @Test
    public void linksOnAPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("name", "").putExtra("link", SITE + "/pages/about.html");
        // An empty name gives the default title Информация.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Информация", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = web(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView loads nothing by itself, so the page-start callback is called
        // directly to check that the preloader is shown.
        client.onPageStarted(web, SITE + "/pages/about.html", null);
        assertEquals("the preloader covers the page at once", View.VISIBLE, page.findViewById(R.id.ll_preloader).getVisibility());

        // A true result means the WebView itself does not load the link; the app starts a dial
        // intent with the same tel: data instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+74232000000"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74232000000", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.ru"));
        assertEquals("mailto:info@example.ru", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://vk.com/otf"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

        // Same-site links also return true, but no activity starts: the app loads the URL into its
        // own WebView, as the last loaded URL shows.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/pages/contacts.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(SITE + "/pages/contacts.html", shadowOf(web).getLastLoadedUrl());

        // without a link the screen closes at once
        intent.removeExtra("link");
        // Building the screen again without the link extra leaves it finishing straight after
        // setup.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().isFinishing());
    }

    /** Job 26: the call item asks for the call permission; refused, a toast; granted, the call to the item's number. */
    @Test
    public void callTheShopAfterThePermission() {
        MainActivity main = AppHost.startApp();
        AppHost.clickDrawerItem(main, "callUsViewController");
        // The drawer item asks for the permission with the activity's own request code.
        assertEquals(MainActivity.REQUEST_PERMISSION_CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with the system's
        // request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        String[] permissions = {Manifest.permission.CALL_PHONE};

        // The result is delivered by hand; a denial must only show the toast and start no call.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_CALL_PHONE, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Нет разрешения на звонок", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The permission is granted in the shadow application as well, so the check made before
        // ACTION_CALL passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_CALL_PHONE, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+74232000000", call.getDataString());

        // once granted, the item calls at once
        AppHost.clickDrawerItem(main, "callUsViewController");
        assertEquals("tel:+74232000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static WebView web(WebViewActivity page) {
        return page.findViewById(R.id.web_view);
    }
}

/*
 * Robolectric tests that drive MainActivity through AppHost: each test starts the app, opens a
 * section by its drawer key, waits for the views that loading fills, then checks texts,
 * visibility, dialogs, toasts and started intents. Values are polled with AppHost.waitFor rather
 * than asserted at once, because lists, cards and pictures appear only after their data arrives.
 * The private helpers read a TextView's text by id and take the message of the latest dialog.
 */
package ru.dalnedor.otf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ru.dalnedor.otf.core.Classes.StockItem;
import ru.dalnedor.otf.core.StorageSettingAppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7, 18, 19, 20: stocks and the promo strip, reviews, the create-review screen, the bonus program steps. */
@RunWith(RobolectricTestRunner.class)
public class StocksAndReviewsTest {

    private static final String STOCK = "Вторая пицца за полцены";

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the state this call sets up.
        AppHost.backend();
    }

    /** Job 7: the drawer's stocks item lists the stand-in's stocks; a tap on a row shows its description. */
    @Test
    public void stocksListShowsTheStandInsStocks() {
        MainActivity main = AppHost.startApp();
        AppHost.clickDrawerItem(main, "stockListViewController");

        ListView list = listOf(main, R.id.lv_stocks);
        // Asserting the count at once could fail before loading finishes, so the test waits until
        // both rows exist.
        AppHost.waitFor("the stocks", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList(STOCK, "Скидка 10% по промокоду"),
                Arrays.asList(text(list.getChildAt(0), R.id.tv_name), text(list.getChildAt(1), R.id.tv_name)));
        assertEquals("Акции", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());

        View description = list.getChildAt(0).findViewById(R.id.tv_description);
        // Seeing the description hidden first means that the visible state awaited after the click
        // comes from the click itself.
        AppHost.waitFor("the description hidden", () -> description.getVisibility() != View.VISIBLE);
        list.getChildAt(0).performClick();
        AppHost.waitFor("the description shown", () -> description.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) description).getText().toString().startsWith("При заказе двух пицц"));

        // the first row reused for a stock without a picture shows none
        ((StockItem) list.getAdapter().getItem(1)).setImgUrl("");
        // Passing row 0's view as the convertView makes the adapter rebind a used row to stock 1.
        // A picture left over from stock 0 would then stay in it.
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertNull(((ImageView) reused.findViewById(R.id.iv_logo_stock)).getDrawable());
    }

    /** Job 7: the new design's promo strip shows the stocks and a tap opens their dialog; the old design has no strip. */
    @Test
    public void promoStripOnlyInTheNewDesignAndItsDialog() {
        MainActivity main = AppHost.startApp();
        RecyclerView strip = main.findViewById(R.id.rvPromo);
        // The strip is expected here with the design startApp gives; the second half of this test
        // checks that the old design has no strip.
        AppHost.waitFor("the promo strip", () -> strip.getChildCount() == 2);
        assertEquals(STOCK, text(strip.getChildAt(0), R.id.tvName));

        strip.getChildAt(0).performClick();
        // The tap is expected to have just shown a dialog, so the latest dialog is the stocks
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(STOCK, text(dialog.getWindow().getDecorView(), R.id.tvName));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tvDescription).startsWith("При заказе двух пицц"));
        // the first card rebound to a stock without a picture drops the picture it showed
        ImageView picture = strip.getChildAt(0).findViewById(R.id.ivImage);
        // Waiting until a picture is shown means the null check below proves the rebind cleared
        // it, not that it never loaded.
        AppHost.waitFor("the promo picture", () -> picture.getDrawable() != null);
        // Item 1 is changed in the task's own result list, then bound into card 0's holder, so
        // that card goes from a stock with a picture to one without.
        main.getStockItemsTask.Result.StocksList.get(1).setImgUrl("");
        ((RecyclerView.Adapter) strip.getAdapter()).onBindViewHolder(strip.getChildViewHolder(strip.getChildAt(0)), 1);
        assertNull(picture.getDrawable());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = AppHost.nextStarted(splash);
        // The flag is turned off after the splash has chosen the next screen but before
        // MainActivity is created from that intent.
        StorageSettingAppManager.setNewDesignEnabled(false);
        MainActivity old = AppHost.open(next);
        // The null adapter is checked only after the stocks task has finished; before that, a
        // missing adapter would prove nothing.
        AppHost.waitFor("the stocks loaded", () -> old.getStockItemsTask != null
                && old.getStockItemsTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(((RecyclerView) old.findViewById(R.id.rvPromo)).getAdapter());
    }

    /** Jobs 18 and 19: the reviews item lists the stand-in's reviews and shows the add-review action that opens its screen. */
    @Test
    public void reviewsListAndTheCreateReviewScreen() {
        MainActivity main = AppHost.startApp();
        // Looked up before the section switch, so the same view can be checked here, after the
        // click and after leaving the section.
        View addReview = main.findViewById(R.id.btn_add_review);
        AppHost.clickDrawerItem(main, "reviewsViewController");

        ListView list = listOf(main, R.id.lv_reviews);
        AppHost.waitFor("the reviews", () -> list.getChildCount() == 2);
        assertTrue(AppHost.texts(list.getChildAt(0)).containsAll(Arrays.asList("Анна", "12.03.2024",
                "Пицца приехала горячей, курьер вежливый. Спасибо!", "Спасибо, Анна! Ждём вас снова.")));
        // A delta of 0 demands the exact rating.
        assertEquals(5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.rb_rating)).getRating(), 0f);
        // Сергей's review has no answer: its answer block is hidden
        assertEquals(Arrays.asList("Сергей", "02.04.2024", "Роллы вкусные, но доставка заняла полтора часа."),
                AppHost.texts(list.getChildAt(1)));
        assertEquals(4f, ((RatingBar) list.getChildAt(1).findViewById(R.id.rb_rating)).getRating(), 0f);

        assertEquals(View.VISIBLE, addReview.getVisibility());
        assertTrue(AppHost.texts(addReview).contains("Отзыв"));
        addReview.performClick();
        // The add-review action starts its screen for a result, so the intent is read from the
        // next activity started for a result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CreateReviewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(AppHost.texts(AppHost.open(intent).findViewById(android.R.id.content)).contains("Раздел в разработке"));

        // another section hides the action again
        AppHost.clickDrawerItem(main, "stockListViewController");
        assertEquals(View.GONE, addReview.getVisibility());
    }

    /** Job 20: the bonus program takes a 10-digit phone, then a 5-digit code; a wrong one of either is refused. */
    @Test
    public void bonusProgramPhoneAndCodeSteps() {
        MainActivity main = AppHost.startApp();
        AppHost.clickDrawerItem(main, "bonusesViewController");
        AppHost.waitFor("the bonus program", () -> main.findViewById(R.id.btn_1) != null);
        assertEquals("Бонусная программа", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        TextView caption = main.findViewById(R.id.caption2);
        EditText phone = main.findViewById(R.id.et_phone);
        EditText code = main.findViewById(R.id.et_code);
        View next = main.findViewById(R.id.btn_1);
        assertEquals("Введите номер телефона", caption.getText().toString());

        // Nine digits are one short of a full number, so the step must refuse them with a dialog.
        phone.setText("912345678");
        next.performClick();
        assertEquals("Телефон указан неверно.", dialogMessage());
        phone.setText("9123456789");
        // The field shows the typed digits through the +7(###)###-##-## mask.
        assertEquals("+7(912)345-67-89", phone.getText().toString());
        next.performClick();
        assertEquals("Введите код из СМС", caption.getText().toString());
        assertEquals(View.GONE, phone.getVisibility());

        // Four digits are one short of the 5-digit code, so this is refused and the code field
        // stays visible.
        code.setText("1234");
        next.performClick();
        assertEquals("Код имеет неверный формат.", dialogMessage());
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("12345");
        next.performClick();
        assertEquals("На вашем счету [неизвестно АМ].", caption.getText().toString());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("Функция в разработке", ShadowToast.getTextOfLatestToast());
    }

    private static ListView listOf(MainActivity main, int id) {
        // The list exists only once its section's screen has been added after the drawer click, so
        // the lookup waits for it.
        AppHost.waitFor("the list's screen", () -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    private static String text(View root, int id) {
        // Fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless a dialog is showing.
        assertTrue(dialog.isShowing());
        String message = text(dialog.getWindow().getDecorView(), android.R.id.message);
        // The dialog is dismissed here so that a later call fails on isShowing if no new dialog
        // appeared, instead of reading this one again.
        dialog.dismiss();
        return message;
    }
}

/*
 * Tests phone login from the phone entry screen to the main screen. The phone field unlocks the
 * next button only at 10 digits, and a confirm dialog starts the code screen. The code screen asks
 * the backend for an SMS code, rejects a wrong code with a dialog and finishes with RESULT_OK on
 * the right one. That result is handed back to the login screen by hand, which then starts
 * MainActivity and finishes. The code screen's countdown timer must be cancelled when the screen
 * is destroyed.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimerTask;

import ru.dalnedor.otf.core.MainApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: log in by phone with the SMS code that the stand-in issued. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Ten digits; the app puts +7 in front of it in the dialog and in the request.
     */
    private static final String PHONE = "9001234567";

    @Before
    public void setUp() {
        AppHost.backend();
        MainApp.StopTimerSendSms(); // the resend cooldown of an earlier run would keep the SMS from being sent
    }

    @Test
    public void logInWithTheSmsCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText phone = login.findViewById(R.id.login_tv_phone);
        View blocker = login.findViewById(R.id.ll_panel_block_btn);
        // Nine digits, one short of the 10 that unlock the next button.
        phone.setText(PHONE.substring(1));
        assertEquals("Далее is blocked below 10 digits", View.VISIBLE, blocker.getVisibility());
        phone.setText(PHONE);
        assertEquals(View.GONE, blocker.getVisibility());
        login.findViewById(R.id.tv_btn_next).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(confirm).endsWith("+7" + PHONE));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent toAuth = AppHost.nextStarted(login);
        // Built from the exact intent the login screen started, so the code screen gets its
        // extras.
        ActivityController<AuthPhoneActivity> authScreen = Robolectric.buildActivity(AuthPhoneActivity.class, toAuth).setup();
        AuthPhoneActivity auth = authScreen.get();
        // The SMS request is sent in the background, so the test waits until the backend has
        // issued a code for this phone.
        AppHost.waitFor("the SMS code", () -> AppHost.backend().lastSmsCode("+7" + PHONE) != null);
        assertEquals("+7" + PHONE, AppHost.backend().lastRequest("initMobileAuthorization").get("phone"));
        TextView code = auth.findViewById(R.id.tv_code);
        String sms = AppHost.backend().lastSmsCode("+7" + PHONE);

        // Picks a code that surely differs from the issued one: if the SMS code is 00000 it types
        // 11111, otherwise 00000.
        code.setText(sms.equals("00000") ? "11111" : "00000");
        auth.onClickApplyCode(auth.findViewById(R.id.tv_btn_check_code));
        // Waits for exactly one check request and for a showing dialog other than the earlier
        // confirm dialog, so the old dialog is not mistaken for the error.
        AppHost.waitFor("the error", () -> AppHost.backend().requestCount("checkCodeSmsAuth") == 1
                && ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Неверный код", message(ShadowDialog.getLatestDialog()));
        assertFalse(auth.isFinishing());

        code.setText(sms);
        auth.onClickApplyCode(auth.findViewById(R.id.tv_btn_check_code));
        AppHost.waitFor("the code accepted", auth::isFinishing);
        assertEquals(sms, AppHost.backend().lastRequest("checkCodeSmsAuth").get("code"));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Robolectric does not deliver the result by itself, so the code screen's result code and
        // intent are passed to the login screen here.
        shadowOf(login).receiveResult(toAuth, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The screen's countdown timer ends with it.
        authScreen.destroy();
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, which
        // shows that destroying the screen cancelled it.
        assertThrows(IllegalStateException.class, () -> auth.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    /**
     * Reads the text of the dialog's standard message view; this works for the AlertDialogs used
     * here.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

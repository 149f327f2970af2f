/*
 * Collects a phone number and hands it to phone authorization. A TextWatcher strips non-digits
 * after each edit, shows the clear button while any digit is present, and uncovers the next button
 * only at exactly 10 digits. Pressing next validates the number and opens a confirmation dialog
 * built by onCreateDialog. OK there starts AuthPhoneActivity for a result with the number without
 * its prefix. A RESULT_OK answer shows a success dialog and opens MainActivity, closing this
 * screen.
 */
package ru.dalnedor.otf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dalnedor.otf.core.Classes.TypeSendSms;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;

public class LoginActivity extends LogActivity {

    /**
     * Id passed to showDialog, onCreateDialog and removeDialog for the confirmation dialog.
     */
    private static final int ID_DIALOG_SEND_SMS = 1;

    TextView tv_btn_next;
    EditText login_tv_phone;
    LinearLayout bnt_clear_text_phone;

    private int selectedCity=-1;
    /**
     * Prepends "+7" to the field as typed, e.g. "9001234567" gives "+79001234567"; used for
     * validation and the dialog message, and throws if called before initObjects.
     */
    public String getPhoneText(){
        if (login_tv_phone == null){
            throw new NullPointerException("login_tv_phone == null");
        }
        return "+7" + login_tv_phone.getText().toString();
    }
    /**
     * Raw field text without the prefix; this is the value sent to AuthPhoneActivity.
     */
    public String getPhoneTextShort(){
        if (login_tv_phone == null){
            throw new NullPointerException("login_tv_phone == null");
        }
        return login_tv_phone.getText().toString();
    }

    /**
     * Inverted on purpose: the panel covers the next button and swallows touches, so true hides it
     * and lets clicks through, and false shows it to block them.
     */
    public void setActiveBtnNext(boolean isNext){
        LinearLayout ll_panel_block_btn = (LinearLayout) findViewById(R.id.ll_panel_block_btn);
        if (ll_panel_block_btn!=null){
            ll_panel_block_btn.setVisibility((isNext)?View.GONE:View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables ToLog output for this screen.
        isTest = true;
        HelperApp.setColorStatusBar(this, ColorManager.getColorStatusBar());

        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setBackgroundDrawable(getResources().getDrawable(R.color.colorWhiteFFF));
            ab.setElevation(0);
            setTitle("");
        }
        // The layout must be set before initObjects, which looks views up and throws when any
        // required one is missing.
        setContentView(R.layout.activity_login);
        initObjects();
    }

    private void initObjects(){
        tv_btn_next = (TextView) findViewById(R.id.tv_btn_next);
        login_tv_phone = (EditText) findViewById(R.id.login_tv_phone);
        bnt_clear_text_phone = (LinearLayout) findViewById(R.id.bnt_clear_text_phone);

        if (login_tv_phone == null) {
            throw new NullPointerException("login_tv_phone == null");
        }
        if (bnt_clear_text_phone == null) {
            throw new NullPointerException("bnt_clear_text_phone == null");
        }
        if (tv_btn_next == null) {
            throw new NullPointerException("tv_btn_next == null");
        }
        tv_btn_next.setBackgroundColor(ColorManager.getColorPrimary());

        selectedCity = 1;
        // Consuming every touch is what makes this panel block the button beneath it.
        LinearLayout ll_panel_block_btn = (LinearLayout) findViewById(R.id.ll_panel_block_btn);
        if (ll_panel_block_btn!=null){
            ll_panel_block_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        tv_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickNext(view);
            }
        });
        login_tv_phone.addTextChangedListener(new TextWatcher() {
            int length_before = 0;
            String text_before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                length_before = s.length();
                text_before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ToLog("begin afterTextChanged Text: " + editable.toString());
                // Removes every non-digit, e.g. "(900) 123-45-67" becomes "9001234567": 10 digits,
                // so next is uncovered, while 9 or 11 digits keep it blocked.
                String txtResult = editable.toString().replaceAll("\\D+", "");

                Log.d(TAG_TEST, "Текст после события изменения: "+txtResult);

                if (!txtResult.isEmpty()){
                    bnt_clear_text_phone.setVisibility(View.VISIBLE);
                    setActiveBtnNext((txtResult.length()==10));
                }
                else {
                    bnt_clear_text_phone.setVisibility(View.GONE);
                    setActiveBtnNext(false);
                }
                if (txtResult.length()==0){
                    return;
                }
            }
        });
    }


    public void onClickNext(View v){
        if (validateFields()) {
            showDialog(ID_DIALOG_SEND_SMS);
        }
    }
    private boolean validateFields() {
        // Counts characters of the prefixed text, so "+7" adds 2: "1234567" gives "+71234567",
        // length 9, and shows the error, while 8 typed characters pass.
        if ((getPhoneText().length() < 10)) {
            MessageManager.ShowErrorDialog(this, getResources().getString(R.string.err_phone_not_valid));
            return false;
        }
        return true;
    }

    public void onClickClearPhone(View view){
        // setText("") also triggers the TextWatcher, which hides the clear button and blocks next
        // by the same rule as the calls below.
        login_tv_phone.setText("");
        bnt_clear_text_phone.setVisibility(View.GONE);
        setActiveBtnNext(false);
    }



    /**
     * A managed dialog is built once per id and cached by the activity. The dismiss listener calls
     * removeDialog so the next showDialog rebuilds it, and the message shows the number currently
     * typed rather than an earlier one.
     */
    @Override
    protected Dialog
    onCreateDialog(int id) {
        switch (id) {
            case ID_DIALOG_SEND_SMS: {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(getResources().getString(R.string.text_confirm_number_phone))
                        .setCancelable(false)
                        // позитивная кнопка
                        .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                GoToAuthPhoneActivity();
                            }
                        })
                        .setNegativeButton("Отмена",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling also dismisses, so the dismiss listener still
                                        // drops the cached dialog.
                                        dialog.cancel();
                                    }
                                })
                        .setMessage("Мы отправим код проверки на следующий номер:\n" + getPhoneText())
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                removeDialog(ID_DIALOG_SEND_SMS);
                            }
                        });
                final AlertDialog dialogTemp = adb.create();
                // The dialog's buttons exist only once it is shown, so they are tinted in onShow
                // rather than right after create().
                dialogTemp.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        dialogTemp.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(ColorManager.getColorPrimary());
                        dialogTemp.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setTextColor(ColorManager.getColorPrimary());
                        dialogTemp.getButton(DialogInterface.BUTTON_NEUTRAL)
                                .setTextColor(ColorManager.getColorPrimary());
                    }
                });
                return dialogTemp;
            }
        }
        // Any other id falls through to the default handling.
        return super.onCreateDialog(id);
    }

    private void GoToAuthPhoneActivity() {
        Intent intent = new Intent(this, AuthPhoneActivity.class);
        intent.putExtra("phone", getPhoneTextShort());
        // The send type travels as the enum constant's name string.
        intent.putExtra("typeSendSms", TypeSendSms.LOGIN.toString());
        // The request code lets onActivityResult recognise the answer from this activity.
        this.startActivityForResult(intent, MainApp.CODE_ACTIVITY_AUTH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ToLog("Активность получила ответ: requestCode="+requestCode+"; resultCode="+resultCode);
        // Every other request or result, including a cancelled authorization, leaves the user on
        // this screen with nothing shown.
        if (requestCode==MainApp.CODE_ACTIVITY_AUTH){
            if (resultCode == RESULT_OK) {
                MessageManager.ShowSuccessDialog(this, "Авторизация успешно завершена.");
                GoToMainActivity();
            }
        }
    }

    private void GoToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish() removes the login screen from the back stack, so Back from MainActivity doesn't
        // return here.
        finish();
    }
}

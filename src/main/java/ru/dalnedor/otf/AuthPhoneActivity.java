/*
 * Runs SMS-code sign-in for one phone number. onCreate reads the phone, the SMS type and a device
 * token from the launching intent and wires the controls; for a LOGIN launch with no saved state
 * it asks the server, through the task manager, to send a code, unless the app-wide send-limit
 * timer in MainApp is already running. The typed code unlocks the check button once it has at
 * least five characters, and pressing it starts the check task. Both tasks report back through
 * ShowResult, which either finishes with RESULT_OK after a good check or starts MainApp's
 * 60-second resend countdown. A Timer owned by the activity ticks every second to show that
 * countdown and to reveal the resend link when it reaches zero.
 */
package ru.dalnedor.otf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.Classes.TypeSendSms;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.webService.Result.CheckCodeSmsAuthResult;
import ru.dalnedor.otf.webService.Result.MobileAuthenticationResult;

/**
 * Implements ICallbackResult so the tasks created with this activity can report their outcome
 * through ShowResult.
 */
public class AuthPhoneActivity extends LogActivity implements ICallbackResult {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_phone);

        configActionBar();
        isTest = true;

        // Has to run after setContentView, because it looks up views and throws if any is missing,
        // and before the extras are read, because tv_phone_text is filled below.
        initObjects();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AuthPhoneActivity.EXTRA_PARAM_NAME_PHONE)) {
                textPhone = extras.getString(AuthPhoneActivity.EXTRA_PARAM_NAME_PHONE);
                ToLog("textPhone: " + textPhone);
                // The screen shows "+7 " followed by the formatted number, while textPhone stays
                // raw; the requests later prefix it with "+7" and no space.
                String phone = "+7 " + HelperApp.FormatPhoneText(textPhone);
                ToLog("textPhone: " + phone);
                tv_phone_text.setText(phone);
            }

            if (extras.containsKey(AuthPhoneActivity.EXTRA_PARAM_NAME_TYPE_SEND_SMS)) {
                // TypeSendSms.valueOf throws if the string matches no constant, so the caller must
                // pass an exact constant name.
                typeSendSms = TypeSendSms.valueOf(extras.getString(AuthPhoneActivity.EXTRA_PARAM_NAME_TYPE_SEND_SMS));
            }

            if (extras.containsKey(AuthPhoneActivity.EXTRA_PARAM_NAME_TOKEN)) {
                token = extras.getString(AuthPhoneActivity.EXTRA_PARAM_NAME_TOKEN);
            }

            // Closes the screen when extras exist but carry no SMS type; when the intent has no
            // extras at all this check is not reached and typeSendSms stays null.
            if (typeSendSms == null) {
                ToLog("Не обнаружен тип отправляемого смс.");
                this.finish();
                return;
            }
        }

        // With no token passed in, a random UUID is made for each creation; the same token goes
        // out as deviceToken in both the send and the check requests.
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            ToLog("Создали новый token: " + token);
        }

        // While MainApp's send-limit countdown is active, the countdown is shown and nothing is
        // sent. Otherwise a code is sent automatically only on first creation (savedInstanceState
        // is null), so recreating the activity, for example on rotation, does not resend.
        if (MainApp.IsActiveTimerLimitSendSms()) {
            tv_repeat_send_sms.setVisibility(View.GONE);
            tvTimeForSendSms.setVisibility(View.VISIBLE);
        } else {
            if (savedInstanceState == null && typeSendSms == TypeSendSms.LOGIN) {
                createTaskMobileAuth();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        int temp = 0;
        ToLog("begin onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if (outState != null)
            temp = 3;

        outState.putInt("temp", temp);

    }

    @Override
    protected void onDestroy() {
        // Stops the once-a-second task so it no longer posts updates to this activity's views; a
        // cancelled Timer cannot be scheduled again, which is why each activity instance has its
        // own.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Intent extra keys a caller uses to pass the phone digits, the TypeSendSms constant name and
     * an optional device token.
     */
    public static final String EXTRA_PARAM_NAME_PHONE = "phone";
    public static final String EXTRA_PARAM_NAME_TYPE_SEND_SMS = "typeSendSms";
    public static final String EXTRA_PARAM_NAME_TOKEN = "token";

    ITaskManager taskManager;

    String textPhone = "";
    /**
     * Defaults to an empty string so the isEmpty test in onCreate works when no token extra is
     * given.
     */
    String token = "";
    TypeSendSms typeSendSms = null;

    /**
     * One timer per activity; initObjects schedules the countdown task on it, onDestroy cancels it.
     */
    Timer timer = new Timer();
    /**
     * A TimerTask can be scheduled only once, so this single instance goes with the single
     * schedule call at the end of initObjects.
     */
    UpdateTimerSendSms updateTimerSendSms = new UpdateTimerSendSms();

    //region Задача авторизации по телефону
    KKTask<MobileAuthenticationResult> mobileAuthenticationTask;
    //endregion

    //region Задача проверки кода смс
    KKTask<CheckCodeSmsAuthResult> checkCodeSmsAuthTask;
    //endregion

    //region Контролы
    RelativeLayout btn_back;
    private TextView tv_btn_check_code;
    private TextView text_back_btn;
    private TextView tv_code;
    LinearLayout bnt_clear_text_code;
    private TextView tv_phone_text;
    TextView tvTimeForSendSms;
    TextView tv_repeat_send_sms;
    //endregion

    public void setActiveBtnNext(boolean value) {
        // true hides ll_panel_block_btn and false shows it; while shown, the panel swallows every
        // touch (see initObjects), so the check button under it cannot be pressed.
        LinearLayout ll_panel_block_btn = (LinearLayout) findViewById(R.id.ll_panel_block_btn);
        if (ll_panel_block_btn != null) {
            ll_panel_block_btn.setVisibility(value ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Конфигурируем акшн бар
     */
    private void configActionBar() {
        int background_color;
        ActionBar actionBar = getSupportActionBar();
        HelperApp.setColorStatusBar(this, ColorManager.getColorStatusBar());
        background_color = AuthPhoneActivity.this.getResources().getColor(R.color.colorWhiteFFF);
        actionBar.setBackgroundDrawable(new ColorDrawable(background_color));
        // Inflated with no parent; once it is set as the custom view, the action bar becomes its
        // parent.
        ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_simple, null);

        ImageView iv_btn_back;
        iv_btn_back = (ImageView) container.findViewById(R.id.iv_btn_back);
        if (iv_btn_back != null) {
            // Loads the back arrow and tints it with the primary colour using SRC_ATOP, so only
            // the arrow's own pixels are coloured.
            Picasso.with(this)
                    .load(R.drawable.ic_back_arrow)
                    .into(iv_btn_back);
            iv_btn_back.setColorFilter(ColorManager.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        }

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(container);
        actionBar.setElevation(0);
        // After setCustomView the container sits inside the Toolbar; zeroing the content insets
        // lets the custom bar use the full width.
        Toolbar parent = (Toolbar) container.getParent();
        if (parent != null)
            parent.setContentInsetsAbsolute(0, 0);
    }

    private void initObjects() {
        // Both task-creating methods get their tasks from this manager, so it must be set before
        // any request is made.
        taskManager = MainApp.getTaskManager();

        //region Получаем линки на контролы
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        text_back_btn = (TextView) findViewById(R.id.text_back_btn);
        tv_code = (TextView) findViewById(R.id.tv_code);
        bnt_clear_text_code = (LinearLayout) findViewById(R.id.bnt_clear_text_code);
        tv_phone_text = (TextView) findViewById(R.id.tv_phone_text);
        tvTimeForSendSms = (TextView) findViewById(R.id.tvTimeForSendSms);
        tv_repeat_send_sms = (TextView) findViewById(R.id.tv_repeat_send_sms);
        tv_btn_check_code = (TextView) findViewById(R.id.tv_btn_check_code);
        //endregion

        //region Валидация переменных класса
        if (btn_back == null) {
            // Each required control is checked here, so a layout missing one of these ids fails at
            // creation rather than later inside a click handler.
            throw new NullPointerException("btn_back == null");
        }

        if (text_back_btn == null) {
            throw new NullPointerException("text_back_btn == null");
        }
        if (tv_code == null) {
            throw new NullPointerException("tv_code == null");
        }
        if (bnt_clear_text_code == null) {
            throw new NullPointerException("bnt_clear_text_code == null");
        }
        if (tv_phone_text == null) {
            throw new NullPointerException("tv_phone_text == null");
        }

        if (tvTimeForSendSms == null) {
            throw new NullPointerException("tvTimeForSendSms == null");
        }

        if (tv_repeat_send_sms == null) {
            throw new NullPointerException("tv_repeat_send_sms == null");
        }

        if (tv_btn_check_code == null) {
            throw new NullPointerException("tv_btn_check_code == null");
        }
        //endregion

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the toolbar back button behaves the same as the
                // system back key.
                onBackPressed();
            }
        });

        text_back_btn.setTextColor(ColorManager.getColorPrimary());
        tv_btn_check_code.setBackgroundColor(ColorManager.getColorPrimary());

        tv_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // The check button is unlocked only above four characters: "1234" keeps it blocked
                // and "12345" unlocks it, the same minimum of five that validateCode enforces.
                if (!code.isEmpty()) {
                    bnt_clear_text_code.setVisibility(View.VISIBLE);
                    setActiveBtnNext((code.length() > 4));
                } else {
                    bnt_clear_text_code.setVisibility(View.GONE);
                    setActiveBtnNext(false);
                }
            }
        });

        //region При нажатии на панель с кнопкой - ничего не делаем
        LinearLayout ll_panel_block_btn = (LinearLayout) findViewById(R.id.ll_panel_block_btn);
        // The panel covers the check button; its touch listener consumes every event, so taps
        // never reach the views beneath it while it is visible.
        if (ll_panel_block_btn != null) {
            ll_panel_block_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        //endregion

        timer.schedule(updateTimerSendSms, 0, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();

        this.setResult(RESULT_CANCELED, intent);
    }

    //region Для работы диалогов
    private static final int ID_DIALOG_FAIL_CODE_SMS = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Builds a non-cancelable "wrong code" alert whose only button just closes it, so the
            // user stays on the screen to enter the code again.
            case ID_DIALOG_FAIL_CODE_SMS: {
                AlertDialog.Builder adb = new AlertDialog.Builder(AuthPhoneActivity.this);

                adb.setCancelable(false).setPositiveButton("Попробовать снова", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                adb.setMessage("Неверный код проверки");

                final AlertDialog dialogTemp = adb.create();

                dialogTemp.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Button colours are set in onShow because the dialog creates its buttons
                        // only when it is shown.
                        dialogTemp.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorManager.getColorPrimary());
                        dialogTemp.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ColorManager.getColorPrimary());
                        dialogTemp.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorManager.getColorPrimary());
                    }
                });

                return dialogTemp;
            }
        }
        return super.onCreateDialog(id);
    }
    //endregion

    //region Обработчики нажатий
    public void onClickClearCode(View v) {
        // Clearing the text also fires afterTextChanged, which hides the clear button and shows
        // the blocking panel again.
        tv_code.setText("");
        bnt_clear_text_code.setVisibility(View.GONE);
    }

    public void onClickApplyCode(View v) {
        if (validateCode())
            createTaskCheckCodeSmsAuth();
    }

    private boolean validateCode() {
        String message = null;
        // The empty case and the too-short case each show their own error dialog and return false,
        // so no request is sent.
        if (tv_code.getText().toString().isEmpty()) {
            message = "Не введен код проверки.";
            MessageManager.ShowErrorDialog(this, message);
            return false;
        }

        int min_lenght_sms_code = 5;
        if (tv_code.getText().toString().length() < min_lenght_sms_code) {
            message = "Неверно введен код проверки.";
            MessageManager.ShowErrorDialog(this, message);
            return false;
        }

        return true;
    }

    public void onClickRepeatSendSms(View v) {
        // A resend uses the same path as the first send; createTaskMobileAuth decides from the
        // current task's status whether anything is actually started.
        createTaskMobileAuth();
    }
    //endregion

    //region Класс для обновления таймера
    class UpdateTimerSendSms extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's background thread, and views may only be
            // changed on the UI thread, hence the hop.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only displays the value kept in MainApp, so the countdown carries across
                    // activity instances; at zero the countdown text gives way to the resend link.
                    tvTimeForSendSms.setText("Ваше смс должно прийти через " + MainApp.getSeconsForSendSms() + " сек.");
                    if (MainApp.getSeconsForSendSms() == 0) {
                        tvTimeForSendSms.setVisibility(View.GONE);
                        tv_repeat_send_sms.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    //endregion

    //region Задачи

    //region Задача авторизации на мобильном телефоне
    private void createTaskMobileAuth() {
        // Without phone digits there is nothing to send, so an error is shown and no task is
        // created.
        if (textPhone.isEmpty()) {
            MessageManager.ShowErrorDialog(this, "Не найден телефон.");
            return;
        }

        JSONObject obj = new JSONObject();
        obj.put("phone", "+7" + textPhone);
        obj.put("deviceToken", token);

        // An AsyncTask can be executed only once. The first call creates a task and runs it; a
        // FINISHED task is unlinked and replaced by a fresh one from the task manager; a RUNNING
        // task is left alone so the server gets no duplicate request; a PENDING task is simply
        // executed.
        if (mobileAuthenticationTask == null) {
            mobileAuthenticationTask = taskManager.getTaskGetMobileAuth(this, null);
            mobileAuthenticationTask.execute(obj);
        } else {
            AsyncTask.Status status = mobileAuthenticationTask.getStatus();

            switch (status) {
                case FINISHED: {
                    ToLog("Создана новая задача и запущена.");
                    mobileAuthenticationTask.unLink();
                    mobileAuthenticationTask = taskManager.getTaskGetMobileAuth(this, mobileAuthenticationTask);
                    mobileAuthenticationTask.execute(obj);
                    break;
                }
                case RUNNING: {
                    ToLog("Данные уже загружаются...");
                    break;
                }
                case PENDING: {
                    ToLog("Задача еще не выполнялась.");
                    mobileAuthenticationTask.execute(obj);
                    break;
                }
                default: {
                    MessageManager.ShowErrorDialog(this, status.toString());
                    ToLog("Неизвестный статус задачи : " + status.toString());
                    break;
                }
            }
        }

    }
    //endregion

    //region Задача проверки кода смс
    private void createTaskCheckCodeSmsAuth() {
        JSONObject obj = new JSONObject();
        obj.put("phone", "+7" + textPhone);
        obj.put("code", tv_code.getText().toString());
        obj.put("deviceToken", token);

        // A running check is left alone; otherwise a new task is started.
        if (checkCodeSmsAuthTask != null && checkCodeSmsAuthTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        // Unless a check is already running, the previous task is handed to the task manager and
        // whatever task it returns is executed with the phone, code and token.
        checkCodeSmsAuthTask = taskManager.getTaskCheckCodeSmsAuth(this, checkCodeSmsAuthTask);
        checkCodeSmsAuthTask.execute(obj);
    }
    //endregion

    //endregion

    @Override
    public void ShowResult(MainApp.TASK_CODE task_code) {
        // Other task codes do nothing here.
        switch (task_code) {
            case CHECK_CODE_SMS_AUTH: {
                // If HelperApp.checkOnSuccess does not accept the check result, the activity stays
                // open so the user can try again.
                if (!HelperApp.checkOnSuccess(this, checkCodeSmsAuthTask))
                    break;

                setResult(RESULT_OK);
                finish();
                break;
            }
            case MOBILE_AUTH: {
                if (mobileAuthenticationTask == null) {
                    MessageManager.ShowErrorDialog(this, "Задача не найдена.");
                    break;
                }

                // On failure the server's error description is shown and no countdown starts.
                if (!mobileAuthenticationTask.Result.Success) {
                    MessageManager.ShowErrorDialog(this, mobileAuthenticationTask.Result.Err_description);
                } else {
                    // Sets MainApp's shared counter to 60 seconds and starts its timer; this
                    // activity's own timer then shows it each second, and a new instance opened
                    // during that time sees the limit as active in onCreate.
                    MainApp.setSecondsForSendSms(60);
                    MainApp.StartTimerSendSms();

                    tv_repeat_send_sms.setVisibility(View.GONE);
                    tvTimeForSendSms.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }
}

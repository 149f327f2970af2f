/*
 * Shows a splash screen while the app loads its startup data, then opens MainActivity. onCreate
 * runs the settings task and starts a background thread that fetches the user profile. Each create
 * method starts or reuses one KKTask and passes the activity as its callback. ShowResult receives
 * a task code, checks and stores the matching task's Result, and starts the next step: settings,
 * then a background colour animation, then constructors, modifier groups, modifiers and promo
 * items, and finally MainActivity. A failed list step closes the activity five seconds later.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import ru.dalnedor.otf.core.AuthoriseManager;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.ITaskGettingConstructorsList;
import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.core.Toaster;
import ru.dalnedor.otf.webService.Result.ConstructorItemsResult;
import ru.dalnedor.otf.webService.Result.GetControlSettingItemsResult;
import ru.dalnedor.otf.webService.Result.ModGroupListResult;
import ru.dalnedor.otf.webService.Result.ModItemListResult;
import ru.dalnedor.otf.webService.Result.PromoItemsResult;
import ru.dalnedor.otf.webService.Result.RegionsResult;

/**
 * Acts as the callback for every task it creates, so all results come back through ShowResult and
 * are told apart only by their task code.
 */
public class SplashActivity extends LogActivity implements ICallbackResult, ITaskGettingConstructorsList {
    /**
     * Set in initObjects, which onCreate calls before the first createTask method; any createTask
     * call made before that would fail on a null reference.
     */
    ITaskManager taskManager;

    /**
     * Each task is kept in a field so ShowResult can read its Result and the matching create
     * method can check its status before running it again.
     */
    KKTask<ConstructorItemsResult> getConstructorsListTask;
    KKTask<ModGroupListResult> getModGroupsListTask;
    KKTask<ModItemListResult> getModsListTask;
    KKTask<PromoItemsResult> getPromoItemsListTask;

    KKTask<GetControlSettingItemsResult> getControlSettingItemsTask;

    /**
     * Start colour of the background animation in ShowResult. When it is 0, the animation starts
     * from fully transparent black, because 0 read as ARGB has zero alpha.
     */
    private int primaryColorLocal;
    private TextView tvWelcome;
    /**
     * Welcome text saved by an earlier launch. ShowResult replaces it with the server value once
     * the settings arrive.
     */
    private String welcomeTextLocal;

    FrameLayout activity_splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTest = true;

        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // Must run before createTaskGeSettingApp, because that method reads taskManager.
        initObjects();

        // Starts the load chain. Every later request is started from ShowResult or from the end of
        // the colour animation.
        createTaskGeSettingApp();

        // Requests the user profile in the background; errors are ignored.
        Thread thUserProfile = new Thread() {
            public void run() {
                try {
                    AuthoriseManager.getUserProfile(getBaseContext());
                } catch (Exception e) {
                }
            }
        };
        // Runs alongside the load chain and is not awaited, so MainActivity may open before the
        // profile request ends.
        thUserProfile.start();
    }

    private void initObjects() {
        taskManager = MainApp.getTaskManager();

        activity_splash = (FrameLayout) findViewById(R.id.activity_splash);
        tvWelcome = (TextView) findViewById(R.id.tvWelcome);

        primaryColorLocal = ColorManager.getColorPrimary();

        // A value of 0 leaves the background set by the layout.
        if (primaryColorLocal != 0) {
            activity_splash.setBackgroundColor(ColorManager.getColorPrimary());
        }

        welcomeTextLocal = StorageSettingAppManager.getWelcomeText();
        // Hides the view only for an empty string or exactly one space. A text of two spaces is
        // still shown, as blank text.
        if (welcomeTextLocal.isEmpty() || welcomeTextLocal.equals(" ")) {
            tvWelcome.setVisibility(View.GONE);
        } else {
            tvWelcome.setText(welcomeTextLocal);
        }
    }

    private void GoToMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }

    /**
     * Guards against duplicate requests by task status. With no task yet, it creates one and runs
     * it. PENDING runs the existing task. RUNNING does nothing, because data is already loading.
     * FINISHED asks the task manager for a fresh task, passing the old one, and runs that, so a
     * finished task is never executed again.
     */
    public void createTaskGeSettingApp() {
        ToLog("begin createTaskGeSettingApp");

        // The settings request sends an empty JSON object as its parameters.
        JSONObject jP = new JSONObject();

        if (getControlSettingItemsTask == null) {
            getControlSettingItemsTask = taskManager.getTaskGetControlSettingItems(this, null);
            getControlSettingItemsTask.execute(jP);
        } else {
            switch (getControlSettingItemsTask.getStatus().toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getControlSettingItemsTask.execute(jP);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getControlSettingItemsTask = taskManager.getTaskGetControlSettingItems(this, getControlSettingItemsTask);
                    getControlSettingItemsTask.execute(jP);
                    break;
                default:
                    // Any other status is only logged and no request is made.
                    ToLog("Неизвестный статус задачи: " + getControlSettingItemsTask.getStatus().toString() + "");
            }
        }
    }

    @Override
    public void createTaskGetConstructorsList() {
        ToLog("begin createTaskGetConstructorsList");

        JSONObject jP = new JSONObject();

        if (getConstructorsListTask == null) {
            getConstructorsListTask = taskManager.getTaskGetConstructorsList(this, null);
            getConstructorsListTask.execute(jP);
        } else {
            switch (getConstructorsListTask.getStatus().toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getConstructorsListTask.execute(jP);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getConstructorsListTask = taskManager.getTaskGetConstructorsList(this, getConstructorsListTask);
                    getConstructorsListTask.execute(jP);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + getConstructorsListTask.getStatus().toString() + "");
            }
        }
    }

    /**
     * Same status logic as the other create methods. It is called from ShowResult after the
     * constructors list has been stored.
     */
    public void createTaskGetModGroupsList() {
        ToLog("begin createTaskGetModGroupsList");

        JSONObject jP = new JSONObject();

        if (getModGroupsListTask == null) {
            getModGroupsListTask = taskManager.getTaskGetModGroupsList(this, null);
            getModGroupsListTask.execute(jP);
        } else {
            switch (getModGroupsListTask.getStatus().toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getModGroupsListTask.execute(jP);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getModGroupsListTask = taskManager.getTaskGetModGroupsList(this, getModGroupsListTask);
                    getModGroupsListTask.execute(jP);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + getModGroupsListTask.getStatus().toString() + "");
            }
        }
    }

    /**
     * Same status logic. It is called from ShowResult after the modifier groups have been stored.
     */
    public void createTaskGetModsList() {
        ToLog("begin createTaskGetModGroupsList");

        JSONObject jP = new JSONObject();

        if (getModsListTask == null) {
            getModsListTask = taskManager.getTaskGetModsList(this, null);
            getModsListTask.execute(jP);
        } else {
            switch (getModsListTask.getStatus().toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getModsListTask.execute(jP);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getModsListTask = taskManager.getTaskGetModsList(this, getModsListTask);
                    getModsListTask.execute(jP);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + getModsListTask.getStatus().toString() + "");
            }
        }
    }

    /**
     * Same status logic. This is the last task in the chain; its result leads to MainActivity.
     */
    public void createTaskGetPromoItemsList() {
        ToLog("begin createTaskGetPromoItemsList");

        JSONObject jP = new JSONObject();

        if (getPromoItemsListTask == null) {
            getPromoItemsListTask = taskManager.getTaskGetPromoItemsList(this, null);
            getPromoItemsListTask.execute(jP);
        } else {
            switch (getPromoItemsListTask.getStatus().toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getPromoItemsListTask.execute(jP);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getPromoItemsListTask = taskManager.getTaskGetPromoItemsList(this, getPromoItemsListTask);
                    getPromoItemsListTask.execute(jP);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + getPromoItemsListTask.getStatus().toString() + "");
            }
        }
    }

    /**
     * Unlike the other create methods, this calls the Retrofit API directly instead of a KKTask,
     * so its result never reaches ShowResult and nothing in the chain waits for it.
     */
    public void createTaskGetRegions() {
        ToLog("begin createTaskGetRegions");

        // Sends the shared default POST parameters as a JSON string, not an empty object as the
        // task-based requests do.
        JSONObject jP = MainApp.getDefaultPostParams();

        retrofit2.Call<RegionsResult> result = MainApp.getApi().getRegionsItems(jP.toJSONString());

        result.enqueue(new retrofit2.Callback<RegionsResult>() {
            @Override
            public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                ToLog("begin onResponse createTaskGetRegions");

                RegionsResult result = response.body();
                // A missing body, as with a non-2xx reply, ends the callback silently and
                // Repository keeps its previous regions.
                if (result == null) return;
                ToLog("result: " + result.toString());

                if (!result.Success) {
                    // When the server reports failure, its error description is shown and the
                    // regions are left unchanged.
                    MessageManager.ShowErrorDialog(getBaseContext(), result.Err_description);
                    return;
                }

                Repository.setRegions(result.getRegionsList());
            }

            @Override
            public void onFailure(Call<RegionsResult> call, Throwable t) {
                // A network or conversion failure is only logged; no retry is made.
                ToLog("begin onFailure: " + String.valueOf(t.getMessage()));
            }
        });
    }

    //ITASK -->
    @Override
    public void ShowResult(MainApp.TASK_CODE taskCode) {
        // Only the settings branch returns early. The other branches can fall through to the later
        // checks, but each one matches a different code, so at most one branch acts per call.
        ToLog("Получен результат выполнения задачи");

        if (taskCode == MainApp.TASK_CODE.GET_SETTING_APP) {
            // When the settings task failed, checkOnSuccess returns false and the chain stops
            // here; the activity stays on screen with no further request made.
            if (!HelperApp.checkOnSuccess(this, getControlSettingItemsTask))
                return;

            // Two flag rules follow. With temp == -1 || temp == 1, the value -1 counts as on. With
            // temp != -1 && temp == 1, only 1 counts as on. For example, -1 turns on the
            // persons-count row but leaves the city block off.
            int temp = 0;

            temp = getControlSettingItemsTask.Result.IsShowRowCountPersonsInBlankOrder;
            StorageSettingAppManager.setIsShowCountPersonsInBlankOrder(temp == -1 || temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowRowGiftInBasket;
            StorageSettingAppManager.setIsShowGiftInBasket(temp == -1 || temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowRowCityInBlankOrder;
            // From here to the required-name flag, each setting uses the strict rule: only 1
            // enables it.
            StorageSettingAppManager.setIsShowCityBlockInBlankOrder(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowRowPaymentOnline;
            StorageSettingAppManager.setIsShowRowPaymentOnline(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowRowPhoneDestination;
            StorageSettingAppManager.setIsShowRowPhoneDestination(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowRowNameDestination;
            StorageSettingAppManager.setIsShowRowNameDestination(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowRowDeliveryDateInBlankOrder;
            StorageSettingAppManager.setIsShowDeliveryDateInBlankOrder(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowRowMetroInBlankOrder;
            StorageSettingAppManager.setIsShowMetroInBlankOrder(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.IsRequiredPhoneDestination;
            StorageSettingAppManager.setIsRequiredPhoneDestination(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.IsRequiredNameDestination;
            StorageSettingAppManager.setIsRequiredNameDestination(temp != -1 && temp == 1);

            // Параметры
            StorageSettingAppManager.setUrlPageForDisplayZonesDelivery(getControlSettingItemsTask.Result.urlPageForDisplayZonesDelivery);

            temp = getControlSettingItemsTask.Result.IsShowPaymentType;
            // Payment type and app name in the drawer use the lenient rule again, so -1 shows
            // them.
            StorageSettingAppManager.setIsShowPaymentType(temp == -1 || temp == 1);

            temp = getControlSettingItemsTask.Result.IsShowAppNameInDrawer;
            StorageSettingAppManager.setIsShowAppNameInDrawer(temp == -1 || temp == 1);

            StorageSettingAppManager.setCurrency(getControlSettingItemsTask.Result.getCurrency());

            // InfoPaymentOnline
            StorageSettingAppManager.setIsEnabledOnlinePaymentSB(getControlSettingItemsTask.Result.infoPaymentOnline.isEnabledPaymentSB());
            StorageSettingAppManager.setUrlSuccessPayment(getControlSettingItemsTask.Result.infoPaymentOnline.getUrlSuccessPaymentSB());
            StorageSettingAppManager.setUrlFailPaymentPage(getControlSettingItemsTask.Result.infoPaymentOnline.getUrlFailPaymentSB());
            StorageSettingAppManager.setUrlCancelPaymentSB(getControlSettingItemsTask.Result.infoPaymentOnline.getUrlCancelPaymentSB());

            StorageSettingAppManager.setWorkTimeFrom(getControlSettingItemsTask.Result.workTimeFrom);
            StorageSettingAppManager.setWorkTimeTo(getControlSettingItemsTask.Result.workTimeTo);
            StorageSettingAppManager.setWorkTimeMessage(getControlSettingItemsTask.Result.workTimeMessage);

            // The new-design and dark status bar icon flags are on only when the value is exactly
            // 1.
            temp = getControlSettingItemsTask.Result.newDesignEnabled;
            StorageSettingAppManager.setNewDesignEnabled(temp != -1 && temp == 1);

            temp = getControlSettingItemsTask.Result.darkStatusbarIcons;
            StorageSettingAppManager.setDarkStatusbarIcons(temp != -1 && temp == 1);

            final String welcomeText = getControlSettingItemsTask.Result.welcomeText;
            // Only an empty string hides the view here, whereas initObjects also hides a single
            // space. The text is saved either way and used by initObjects on the next launch.
            if (welcomeText.isEmpty()){
                tvWelcome.setVisibility(View.GONE);
            } else {
                tvWelcome.setVisibility(View.VISIBLE);
                tvWelcome.setText(welcomeText);
            }
            StorageSettingAppManager.setWelcomeText(welcomeText);

            // Частные настройки
            Repository.setSettingControlItemList(getControlSettingItemsTask.Result.ControlItemsList);

            // The target background colour comes from the control items stored just above, so
            // setSettingControlItemList must run first.
            String colorBack = Repository.getSettingValue("TSNTemplatedMenuTableView", "customBackgroundColor");
            ToLog("Получен цвет фона -> colorBack: " + colorBack);
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a named colour and throws
            // IllegalArgumentException for any other string; such an exception would leave
            // ShowResult before the animation starts.
            final int colorBackInt = Color.parseColor(colorBack);

            // ArgbEvaluator blends each channel separately over 1300 ms. Starting from 0
            // (transparent) to an opaque colour, the alpha rises from 0 to 255 along the way.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), primaryColorLocal, colorBackInt);
            colorAnimation.setDuration(1300);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    activity_splash.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The constructors request starts only when the animation ends, about 1.3
                    // seconds after the settings arrive. onAnimationEnd also runs after a cancel,
                    // so a cancelled animation still moves the chain on.
                    createTaskGetConstructorsList();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            colorAnimation.start();

            // Stops here so none of the later task code checks run for the settings result.
            return;
        }

        if (taskCode == MainApp.TASK_CODE.GET_CONSTRUCTORS_LIST) {
            if (!HelperApp.checkOnSuccess(this, getConstructorsListTask)) {
                // Without the constructors list the app cannot go on. It shows a long toast, then
                // closes the splash after 5000 ms. Handler() binds to the current thread's looper,
                // which is the main thread for a task callback.
                Toaster.ShowLongBottom(this, "Закрываем приложение. Попробуйте войти немного позже, возможно ведутся технические работы.");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 5000);

                return;
            }

            Repository.setConstructorsList(getConstructorsListTask.Result.ConstructorsList);

            // Starts the next request only after the constructors have been stored in Repository.
            createTaskGetModGroupsList();
        }

        if (taskCode == MainApp.TASK_CODE.GET_MOD_GROUP_LIST) {
            ToLog("Получен список групп модификаторов");

            // A failure here closes the splash after 5000 ms without a toast; any message depends
            // on checkOnSuccess.
            if (!HelperApp.checkOnSuccess(this, getModGroupsListTask)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 5000);

                return;
            }

            Repository.setModGroupList(getModGroupsListTask.Result.modGroupItemList);

            ToLog("" + String.valueOf(getModGroupsListTask.Result));

            // Chains on to the modifiers request.
            createTaskGetModsList();
        }

        if (taskCode == MainApp.TASK_CODE.GET_MODS_LIST) {
            ToLog("Получен список модификаторов");

            if (!HelperApp.checkOnSuccess(this, getModsListTask)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 5000);

                return;
            }

            // The modifier list is stored before promo items are requested, so the Repository
            // lists fill in chain order.
            Repository.setModsList(getModsListTask.Result.mods);

            ToLog("" + String.valueOf(getModsListTask.Result));

            createTaskGetPromoItemsList();
        }

        if (taskCode == MainApp.TASK_CODE.GET_PROMO_ITEMS_LIST) {
            ToLog("Получен список товаров по промокоду");

            // Same five-second delayed close as the earlier list steps.
            if (!HelperApp.checkOnSuccess(this, getPromoItemsListTask)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 5000);

                return;
            }

            Repository.setPromoItemsList(getPromoItemsListTask.Result.getProductItemList());

            // Reached only after all four list tasks succeed. The regions request and the profile
            // thread are not awaited.
            GoToMainActivity();
        }
    }
    //ITASK <--
}

/*
 * Android application class that, when the process starts, sets up crash reporting, analytics, a
 * Russian default locale, the background task manager, the settings store and a Retrofit client
 * for the server API, then serves as a static hub for that process-wide state. onCreate stores the
 * instance in a static field, and the static helpers that read resources or the package name
 * through getInstance only work after that. Outgoing HTTP requests pass through the interceptor
 * chain built in getOkHttpClientBuilder, plus a connectivity interceptor that onCreate adds. The
 * class also runs a once-per-second countdown that gates SMS code resends and computes cooldowns
 * for password-reminder SMS and for sharing. It holds string constants that name UI templates,
 * color attributes and view controllers.
 */
package ru.dalnedor.otf.core;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.ConnectivityInterceptor;
import ru.dalnedor.otf.core.Inteface.ClientOTFApi;
import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.webService.Result.CreateOrderResult;
import ru.dalnedor.otf.webService.ServiceApp;
import ru.dalnedor.otf.webService.WebServiceApp;

public class MainApp extends Application {

    /**
     * Set in onCreate and null until the platform creates the application, so every static helper
     * below that calls getInstance depends on that having happened.
     */
    private static MainApp singletonKK;

    /**
     * Feature flags default to false and change only through their setters.
     */
    private boolean isExistsBonusSystem = false;
    private boolean isExistsMobileAuthorisation = false;
    /**
     * Replaceable through setContactsPageUrl; the getter returns whatever value was set last.
     */
    private String contactsPageUrl="http://contacts.example/kino_contacts.php";


    public static MainApp getInstance(){
        return singletonKK;
    }

    public boolean isExistsBonusSystem() {
        return isExistsBonusSystem;
    }

    public void setExistsBonusSystem(boolean existsBonusSystem) {
        isExistsBonusSystem = existsBonusSystem;
    }

    public boolean isExistsMobileAuthorisation() {
        return isExistsMobileAuthorisation;
    }

    public void setExistsMobileAuthorisation(boolean existsMobileAuthorisation) {
        isExistsMobileAuthorisation = existsMobileAuthorisation;
    }

    public String getContactsPageUrl() {
        return contactsPageUrl;
    }

    public void setContactsPageUrl(String contactsPageUrl) {
        this.contactsPageUrl = contactsPageUrl;
    }

    public static final String PREFIX_TAG_TEST = "otf_";
    /**
     * Resolves to "otf_MainApp" and tags every log line written by this class, including those
     * from the timer task.
     */
    private static final  String TAG_TEST=PREFIX_TAG_TEST + MainApp.class.getSimpleName();


    /**
     * Each screen code is a distinct integer from 1 to 11, so the codes can be compared or
     * switched on without clashing.
     */
    public static final int CODE_ACTIVITY_MAIN=1;
    public static final int CODE_ACTIVITY_ABOUT_US = 2;
    public static final int CODE_ACTIVITY_CATALOG_PRODUCTS = 3;

    public static final int CODE_ACTIVITY_BASKET = 4;
    public static final int CODE_ACTIVITY_BLANK_ORDER = 5;
    public static final int CODE_ACTIVITY_AUTH=6;
    public static final int CODE_ACTIVITY_LOGIN=7;
    public static final int CODE_ACTIVITY_CREATE_REVIEW=8;
    public static final int CODE_ACTIVITY_SELECT_ADDITIONAL_PRODUCT = 9;
    public static final int CODE_ACTIVITY_CONSTRUCTOR=10;
    public static final int CODE_ACTIVITY_SELECT_REGION=11;


    /**
     * Builds the common POST parameters: an app id and the fixed platform value "android". APP_ID
     * is declared as an empty string, so the fallback branch always applies and the running
     * instance's package name is sent. That requires onCreate to have run.
     */
    @NonNull
    public static org.json.simple.JSONObject getDefaultPostParams(){
        String appId = APP_ID;
        if(appId == null || appId.isEmpty()){
            appId = MainApp.getInstance().getPackageName();
        }
        org.json.simple.JSONObject params = new org.json.simple.JSONObject();
        params.put("appID", appId);
        params.put("platform_type", "android");
        return params;
    }


    //метод, перехватывающий Http request
    @NonNull
    public static Request interceptRequest(@NonNull Request originalRequest, @NonNull String secretKey)
            throws IOException {

        // Requires a request with a body. The body is copied into a buffer and read as text, and
        // the key string is appended verbatim, so the key must carry its own separator: a form
        // body "a=1" with key "&k=v" becomes "a=1&k=v". A new body with the original content type
        // replaces the old one, and the request is always rebuilt as a POST.
        final StringBuilder newString = new StringBuilder();

        //Copy the original body into a buffer
        final Buffer originalCopy = new Buffer();
        // writeTo drains the body's content into the buffer; only the original body's content type
        // is read again below.
        originalRequest.body().writeTo(originalCopy);
        newString.append(originalCopy.readString(Charset.defaultCharset()));

        //Add extra param
        newString.append(secretKey);

        //We need to pass copied call body into new request
        final BufferedSink newBuffer = new Buffer();
        // The combined text is written back into a fresh buffer and then read out as UTF-8 to form
        // the new body.
        newBuffer.writeString(newString.toString(), Charset.defaultCharset());
        RequestBody body = RequestBody
                .create(originalRequest.body().contentType(), newBuffer.buffer().readUtf8());

        return originalRequest
                .newBuilder()
                .post(body)
                .build();
    }
    // end метод, перехватывающий Http request



    @Override
    public final void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Assigned before getServiceApp below, which reads string resources and the package name
        // through getInstance and would fail if the field were still null.
        singletonKK = this;

        // Makes Russian the process-wide default locale, which affects later default-locale
        // formatting of numbers, dates and letter case.
        Locale locale = new Locale("ru", "RU");
        Locale.setDefault(locale);

        //если имеем яндекс метрику, то ее надо здесь инициализировать.
        Log.d(TAG_TEST, "Инициализируем метрику яндекса");

        // The analytics key comes from a string resource; crash and native crash reporting are
        // turned off in this library, leaving crash reports to the reporter started above.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(this.getResources().getString(R.string.keyAppMetrica)).withCrashReporting(false).withNativeCrashReporting(false).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        //инициализируем менеджер фоновых задач
        taskManager = new TaskManager();

        //для событий в Фаербейс
        FirebaseApp.initializeApp(this);


        // The settings store is initialised with this application before any activity is created,
        // since Application.onCreate runs first.
        StorageSettingAppManager.initInstance(this);

        //Создаем API для работы с сервером, я указываю здесь Retrofit 2.

        OkHttpClient.Builder builder = getOkHttpClientBuilder();
        // Added after the three interceptors installed by getOkHttpClientBuilder, so it is the
        // last application interceptor a request passes through before going to the network.
        builder.addInterceptor(new ConnectivityInterceptor(getBaseContext()));

        OkHttpClient httpClient=builder.build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates in JSON are parsed and written in this pattern, with a 'T' between date and time
        // and no time zone or fractional seconds.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Gson gson = gsonBuilder.create();

        // Called for its side effect of creating the web service holder and setting its base URLs;
        // the returned instance is discarded here.
        getServiceApp();

        // The base URL comes from ServiceApp.BASE_URL, and JSON is converted with the Gson
        // instance configured above.
        retrofit = new Retrofit.Builder()
                .baseUrl(ServiceApp.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        // Stored statically so that getApi hands the same client to every caller.
        clientOTFApi=retrofit.create(ClientOTFApi.class);

        Log.d(TAG_TEST, (clientOTFApi==null) ? "client of api not created" : "client of api created");

    }



    //групповые задачи - Task
    public enum TASK_CODE {
        /**
         * Each constant names one kind of background task, such as loading settings, menus or
         * orders, creating an order, or sending and checking SMS codes.
         */
        GET_SETTING_APP,
        GET_NAV_MENU_ITEMS,
        GET_STOCK_ITEMS,
        GET_MENU_ITEMS,
        UPDATE_BASKET,
        GET_CONFIGURTION_APP,
        GET_AVAIABLE_TIME,
        CREATE_ORDER,
        GET_ORDERS_LIST,
        MOBILE_AUTH,
        GET_REVIEWS_LIST,
        GET_CONSTRUCTORS_LIST,
        GET_BONUS_PRODUCTS_LIST,
        GET_MOD_GROUP_LIST,
        GET_MODS_LIST,
        GET_PROMO_ITEMS_LIST,
        CHECK_CODE_SMS_AUTH,
        SEND_SMS_CHANGE_PHONE,
        CHECK_CODE_SMS_CHANGE_PHONE,
        LOGIN
    };
    /**
     * getTaskManager creates an instance lazily if it is asked before onCreate, and onCreate then
     * replaces it with a fresh one, so a reference taken earlier differs from the one returned
     * afterwards.
     */
    private static ITaskManager taskManager;
    public static ITaskManager getTaskManager(){
        if(taskManager == null)
            taskManager = new TaskManager();
        return taskManager;
    }


     //методы для отправки событий в метрику

    public static void metricaEvent(String eventName){
        YandexMetrica.reportEvent(eventName);
    }
    public static void metricaEvent(String eventName, String value){
        // The value is wrapped under the key "name", so metricaEvent("x", "pizza") reports event x
        // with the parameters {"name":"pizza"}.
        JSONObject json = new JSONObject();
        try {
            json.put("name", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YandexMetrica.reportEvent(eventName, json.toString());
    }
    public static void metricaError(Throwable throwable){
    }

    //проверяем наличие подключения: wifi, мобильная сеть, затем активная сеть
    public static boolean hasConnection(Context context){
        // Returns true as soon as Wi-Fi, mobile or the active network, checked in that order,
        // reports connected; if every lookup is null or disconnected, it returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiInfo != null && wifiInfo.isConnected()){
            return true;
        }
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobileInfo != null && mobileInfo.isConnected()){
            return true;
        }
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    //Работа с Rtrofit 2
    //Общая веб-сервиса для работы с сервером

    private Retrofit retrofit;
    /**
     * Set once in onCreate; callers get null if they ask before the application has been created.
     */
    private static ClientOTFApi clientOTFApi;
    public static ClientOTFApi getApi() {
        return clientOTFApi;
    }

    // ------------------

    public static OkHttpClient.Builder getOkHttpClientBuilder() {
        //сертификат и имя хоста сервера проверяются стандартно. кноре на уровне WebService можно переопределить

        try {
            // The platform's default trust manager: it validates certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the platform's default trusted certificate
            // authorities, so server chains are checked against the system store.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Install the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // The TLS context uses those default trust managers; the first one is later cast to
            // X509TrustManager, which OkHttp needs alongside the socket factory.
            sslContext.init(null, trustManagers, new SecureRandom());

            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            //чтоб проверить что исходящий запросы - добавим интерсепторы на логирование Http запросов-ответов
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs headers and full bodies. Because this is the first interceptor, it
            // logs each request as the app built it, before the secret key is appended further
            // down the chain.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Interceptors added to this builder run in order on every call: body logging, URL
            // logging, secret key, then anything the caller adds.
            builder.addInterceptor(httpLoggingInterceptor);

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    MainApp.getInstance().getPackageName();

                    // The URL builder makes no change, so the request keeps its original address
                    // and is forwarded after the URL is logged.
                    HttpUrl newHttpUrl = original.url().newBuilder()
                            .build();

                    Request.Builder requestBuilder = original.newBuilder()
                            .url(newHttpUrl);

                    if(MainApp.getInstance() != null)
                        MainApp.getInstance().getBaseContext();
                    else
                        Log.e(TAG_TEST, "MainApp.getInstance() is null");

                    Log.d(TAG_TEST, "Запрос к api: " + newHttpUrl.url());

                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                }
            });

           ////////////////////////////////////

            //дописываем секретный ключ в тело запроса
            Interceptor interceptorKK=new Interceptor() {
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request=chain.request();

                    // Appends the key string to every body that passes through, so each request
                    // sent with this client needs a body; interceptRequest also turns the request
                    // into a POST.
                    Request newRequest = interceptRequest(request, "&secretkey=YOUR_SECRET_KEY");
                    Response response = chain.proceed(newRequest);

                    return response;
                }
            };
            builder.addInterceptor(interceptorKK);

            ////////////////////////////////////////


            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .hostnameVerifier(OkHostnameVerifier.INSTANCE);

            // Returned unbuilt so that callers such as onCreate can add their own interceptors
            // before calling build.
            return builder;

        } catch (Exception e) {
            // Any failure in the TLS setup, such as an unavailable algorithm or a trust manager of
            // another type, surfaces as an unchecked RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }
    }
    //---------------------------
    //общие свойства текущей корзины

    private static Basket mBasket;
    /**
     * Creates one shared basket on first call and returns that same object afterwards, so every
     * caller works on the same basket.
     */
    public static Basket getBasket(){
        if(mBasket == null)
            mBasket = new Basket();
        return  mBasket;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels. Needs the application
     * instance to exist.
     */
    public static int GetPixelsFromDp(float dps) {
        final float scale = getInstance().getBaseContext().getResources().getDisplayMetrics().density;
        return (int)(dps * scale + 0.5f);
    }

    private static WebServiceApp serviceApp;
    /**
     * Creates the holder and configures its URLs only the first time; later calls return the same
     * instance without touching the URLs again.
     */
    public static WebServiceApp getServiceApp(){
        if(serviceApp == null){
            serviceApp = new WebServiceApp();
            // The dev and master base URLs are both set from the same string resource.
            WebServiceApp.setBaseUrlDev(getInstance().getString(R.string.service_base_url));
            WebServiceApp.setBaseUrlMaster(getInstance().getString(R.string.service_base_url));
            // APP_ID is empty, so appId is always the package name here; setBaseUrl then receives
            // true for any package other than ru.dalnedor.otf and false for that one.
            String appId = APP_ID.isEmpty() ? getInstance().getPackageName() : APP_ID;
            //для основного приложения используем master, для остальных - dev
            WebServiceApp.setBaseUrl(!appId.equals("ru.dalnedor.otf"));
        }
        return serviceApp;
    }

    //для заявок на настройку приложения сохраним шаблоны
    public static final String NAME_TEMPLATE_BUTTON="TSNTemplatedButton"; // это у кнопок на центральной вкладке

    //витрину таблицу вытремнит под себя
    public static final String NAME_TEMPLATE_ROOT_COLLECTION="TSNTemplatedRootCollectionView";

    //список вкладок корзина/меню/бонусы/...
    public static final String NAME_TEMPLATE_NAVIGATION_BAR="TSNTemplatedNavigationBar";

    //// Название одной вкладки корзина/меню/бонусы/...
    public static final String NAME_TEMPLATE_NAVIGATION_BAR_ITEM_BASKET = "TSNTemplatedNavigationItem";

    //список категорий меню
    public static final String NAME_TEMPLATE_MENU_TABLE_VIEW="TSNTemplatedMenuTableView";

    //тикет  категории меню в списке таблцы выше
    public static final String NAME_TEMPLATE_MENU_TABLE_VIEW_CELL="TSNTemplatedMenuTableViewCell";

    //лэйбл название на тикете выше
    public static final String NAME_TEMPLATE_MENU_LABEL="TSNTemplatedMenuLabel";

    //список товаров внутри категории
    public static final String NAME_TEMPLATE_PRODUCT_TABLE_VIEW_CELL="TSNTemplatedProductListInfoTableViewCell";

    //внутренний шаблон описания тикета товара из таблицы выше
    public static final String NAME_TEMPLATE_PRODUCT_TABLE_VIEW_INFO="TSNTemplatedProductListInfoView";

    //звездочка (дуюликат у ревью)
    public static final String NAME_TEMPLATE_STAR="TSNTemplatedStarImageView";

    public static final String NAME_TEMPLATE_SEPARATOR_VIEW="TSNTemplatedSeparatorView";

    //переключатель способа выдачи
    public static final String NAME_TEMPLATE_SWITCH="TSNTemplatedSegmentedControl";

    //успешное создание заказа
    public static final String NAME_TEMPLATE_SUCCESS_ORDER="TSNTemplatedSuccessOrderViewController";

    /**
     * These values are plain string keys; changing one changes the key used wherever the constant
     * is referenced.
     */
    public static final String NAME_TEMPLATE_PURCHASES_BTN_REPEAT="TSNTemplatedPurchaseButtonTableViewCell";

    public static final String NAME_TEMPLATE_PURCHASES_ORDER_INFO="TSNTemplatedPurchaseOrderInfoTableViewCell";

    public static final String NAME_TEMPLATE_BASKET_PROMO_CODE="TSNTemplatedBasketPromoCodeTableViewCell";

    public static final String NAME_TEMPLATE_BASKET_GIFT_VIEW="TSNTemplatedBasketGiftProductTableViewCell";

    public static final String NAME_TEMPLATE_BASKET_FIELDS="TSNTemplatedBasketOrderInformationTableViewCell";

    public static final String NAME_TEMPLATE_BASKET_PRODUCT_TABLE_VIEW="TSNTemplatedBasketProductTableViewCell";

    public static final String NAME_TEMPLATE_BASKET_BTN_DECREASE="TSNTemplatedDecreaseCountButton";

    public static final String NAME_TEMPLATE_BASKET_FIELD_COUNT="TSNTemplatedCountLabel";

    public static final String NAME_TEMPLATE_BASKET_BTN_INCREASE="TSNTemplatedIncreaseCountButton";

    public static final String NAME_TEMPLATE_ORDER_TIME_BTN="TSNTemplatedOrderTimeButton";
    public static final String NAME_TEMPLATE_ORDER_DESCRIPTION_LABEL="TSNTemplatedDescriptionLabel";

    public static final String NAME_TEMPLATE_BASKET_ADDITIONAL_BTN="TSNTemplatedBasketAdditionalProductTableViewCell";

    public static final String NAME_TEMPLATE_ORDER_CAPTION_SECTION="TSNTemplatedOrderTableView";

    //более общие цвета
    public static final String NAME_ATTR_CUSTOM_BACK_COLOR="customBackgroundColor";

    //основные цвета главного экрана
    public static final String NAME_ATTR_CUSTOM_BAR_TINT_COLOR="customBarTintColor";

    public static final String NAME_ATTR_CUSTOM_TITLE_COLOR="customTitleColor";
    public static final String NAME_ATTR_CUSTOM_TINT_COLOR="customTintColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_COUNT_PRODUCT_TEXT="customCountTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_PRICE_TEXT="customPriceTextColor";


    //собственно цвета для лэйлов
    public static final String NAME_ATTR_CUSTOM_COLOR_NAME="customNameTextColor";
    /**
     * Has the same value as NAME_ATTR_CUSTOM_COLOR_PRICE_TEXT and
     * NAME_ATTR_CUSTOM_COLOR_TEXT_PRICE, so all three constants address one attribute.
     */
    public static final String NAME_ATTR_CUSTOM_COLOR_PRICE="customPriceTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_DESCRIPTION="customDescriptionTextColor";

    //требуются для тикетов, чтоб покрасить название категории
    public static final String NAME_ATTR_CUSTOM_SELECTED_COLOR="customSelectedColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_PRICE_BACKGROUND="customPriceBackgroundColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_ARROW_BACK="customArrowBackgroundColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_BORDER_COUNT_FIELD="customBorderColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_BTN_BUY="customBuyButtonTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BACKGROUND_BTN_BUY="customBuyButtonBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BTN_TEXT_PROMO_CODE="customButtonTintColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_GIFT_VALUE_TEXT="customGiftMessageTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_GIFT_PLACEHOLDER="customGiftMessagePlaceholderTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_TITLE_PRICE="customPriceTitleTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_VALUE_PRICE="customPriceValueTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TINT_DEL_BTN="customDeleteButtonTintColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BACK_DEL_BTN="customDeleteButtonBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BORDER_DEL_BTN="customDeleteButtonBorderColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_WEIGHT_TEXT="customWeightTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_VALUE_LABEL="customValueLabelTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_TITLE_ORDER="customOrderTitleTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_ADDITIONAL_INFO="customAdditionalInformationTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_DATE="customDateTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_BACKGROUND_WEIGHT="customWeightContainerBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_PRICE="customPriceTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_PROPERTY_TEXT="customPropertyTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_PROPERTY_BACKGROUND="customPropertyViewBackgroundColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_BACK_SECTION="customSectionViewBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_SECTION="customSectionViewTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_STATUS="customStatusTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BACK_TABLE_VIEW="customTableViewBackgroundColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_LABEL="customDescriptionLabelTextColor";


    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_BTN_CREATE="customTextColor";

    /**
     * Each view controller name is distinct, so any one can identify its screen unambiguously.
     */
    public static final String NAME_VIEW_CONTROLLER_PURCHASES="purchasesViewController";
    public static final String NAME_VIEW_CONTROLLER_MENU="menuViewController";
    public static final String NAME_VIEW_CONTROLLER_BONUS_PRODUCTS="bonusesProductsViewController";
    public static final String NAME_VIEW_CONTROLLER_STOCKS_LIST="stockListViewController";
    public static final String NAME_VIEW_CONTROLLER_REVIEWS="reviewsViewController";
    public static final String NAME_VIEW_CONTROLLER_ABOUT_US="aboutUsViewController";
    public static final String NAME_VIEW_CONTROLLER_BONUSES="bonusesViewController";
    public static final String NAME_VIEW_CONTROLLER_CALL_US="callUsViewController";
    public static final String NAME_VIEW_CONTROLLER_AUTHORIZE="authorizationNavController";
    public static final String NAME_VIEW_CONTROLLER_CONSTRUCTOR="constructorViewController";



    /**
     * Left empty, so getDefaultPostParams and getServiceApp both fall back to the package name; a
     * non-empty value would replace it in both places.
     */
    public static final String APP_ID="";
    //последний созданный заказ
    public static CreateOrderResult LastCreatedOrder=null;

    //контролируем переспросы кода по смс
    private static long SecondsForSendSms=60;

    /**
     * Guards against running two countdown timers. The setters, getters and tick task all lock
     * MainApp.class while they update this flag and the seconds counter, which starts at 60.
     */
    private static boolean isActiveTimerSendSms=false;
    /**
     * A Timer cannot be scheduled again once cancelled, so StartTimerSendSms replaces both the
     * timer and its task each time instead of reusing these initial objects.
     */
    private static Timer timerForLimitSendSms=new Timer();
    private static TickCountLimitSecondsSendSms tickSendSmsTask=new TickCountLimitSecondsSendSms();

    /**
     * Millisecond timestamp of the last password-reminder SMS; -1 means none has been recorded.
     */
    private static long lastDateSendSmsRemainPassword=-1;

    /**
     * Millisecond timestamp of the last share; -1 means none has been recorded.
     */
    private static long lastDateShared = -1;

    /**
     * Negative values are ignored and leave the previous count; zero is accepted.
     */
    public static synchronized void setSecondsForSendSms(int newtime){
        if(newtime>=0){
            SecondsForSendSms=newtime;
        }
    }
    public static synchronized boolean IsActiveTimerLimitSendSms(){
        return  isActiveTimerSendSms;
    }
    /**
     * Narrows the stored long to int; the count starts at 60 or an int from the setter and only
     * decreases, so it fits.
     */
    public static synchronized int getSeconsForSendSms(){
        return  (int) SecondsForSendSms;
    }
    /**
     * Starts only when no timer is active. The task runs with no delay and a one-second period, so
     * the first decrement is immediate: with 60 set, the count is 59 right after starting and
     * reaches 0 on the sixtieth tick, at about 59 seconds, where the timer stops itself. The count
     * is not reset here; starting again after it reached 0 drops it to -1 on the first tick and
     * stops at once, so setSecondsForSendSms must be called first.
     */
    public static synchronized void StartTimerSendSms(){
        Log.d(TAG_TEST,"begin StartTimerSendSms");
        if(isActiveTimerSendSms==false){
            timerForLimitSendSms=new Timer();
            tickSendSmsTask=new TickCountLimitSecondsSendSms();
            timerForLimitSendSms.schedule(tickSendSmsTask,0,1000);
            isActiveTimerSendSms=true;
            Log.d(TAG_TEST,"Запускаем системный таймер для ограничения отсылки смс");
        }
    }
    /**
     * Cancels the timer and clears the flag only when a timer is active, so repeated calls do
     * nothing. The tick task calls this from its own run, which Timer allows; the schedule ends
     * after that run finishes.
     */
    public static synchronized void StopTimerSendSms(){
        Log.d(TAG_TEST,"begin StopTimerSendSms");
        if(isActiveTimerSendSms==true){
            if(timerForLimitSendSms!=null){
                timerForLimitSendSms.cancel();
            }
            isActiveTimerSendSms=false;
            Log.d(TAG_TEST,"Останавливаем системный таймер для ограничения отсылки смс");
        }
    }
    /**
     * Runs once per second on the Timer's background thread. It takes the MainApp.class lock, the
     * same monitor the static synchronized methods use, so its call to StopTimerSendSms re-enters
     * the lock instead of blocking.
     */
    static class TickCountLimitSecondsSendSms extends TimerTask{
        public void run() {
            synchronized (MainApp.class) {
                SecondsForSendSms=SecondsForSendSms-1;
                if(SecondsForSendSms<=0){
                    StopTimerSendSms();
                }
            }
            Log.d(TAG_TEST,"change time for buy "+SecondsForSendSms);
        }
    }

    /**
     * Expects a millisecond timestamp on the same clock as Date.getTime, because the
     * remaining-time method subtracts it from the current time.
     */
    public static void setLastDateSendSmsRemainPassword(long dstTime){
        lastDateSendSmsRemainPassword=dstTime;
    }

    /**
     * Returns the whole seconds left in a 60-second window after the last password-reminder SMS,
     * rounded down: if it was sent 15,500 ms ago, 44,500 ms remain and 44 is returned. Returns 0
     * when nothing is recorded (-1), once the window has passed, and for any stored value below
     * -1.
     */
    public static int getCountSecondsToSendSmsRemaindPassword(){
           int countsec=0;
        if(lastDateSendSmsRemainPassword>-1 || lastDateSendSmsRemainPassword==-1) {

            if(lastDateSendSmsRemainPassword!=-1){
                Date dateN = new Date();
                long timeNow = dateN.getTime();

                long timeWill= lastDateSendSmsRemainPassword + 1000 * 60 ;
                long temp=timeWill-timeNow;
                if(temp>0){
                    countsec=(int)(temp/1000);
                }
            }


        }
        return  countsec;
    }

    public static void setLastDateShared(long dstTime){
        lastDateShared=dstTime;
    }

    /**
     * Same calculation with a 3-second window after the last share: 1,200 ms after it, 1,800 ms
     * remain and 1 is returned. In the final second, truncation already gives 0.
     */
    public static int getCountSecondsToShared(){
        int countsec=0;
        if(lastDateShared>-1 || lastDateShared==-1) {

            if(lastDateShared!=-1){
                Date dateN = new Date();
                long timeNow = dateN.getTime();

                long timeWill= lastDateShared + 1000 * 3 ;
                long temp=timeWill-timeNow;
                if(temp>0){
                    countsec=(int)(temp/1000);
                }
            }


        }
        return  countsec;
    }
}

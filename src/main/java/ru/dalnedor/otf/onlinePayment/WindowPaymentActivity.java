/*
 * Shows an external payment page in a WebView and closes with a result once navigation reaches a
 * known outcome address. onCreate reads the page URL from the intent extras, styles the screen and
 * reads the success, failure and cancel addresses from stored settings, and only then loads the
 * page. The inner WebViewClient keeps all navigation inside the view and checks every page start
 * against those addresses. Success returns RESULT_OK; failure shows an error toast and returns
 * RESULT_CANCELED. The toolbar back button also returns RESULT_CANCELED.
 */
package ru.dalnedor.otf.onlinePayment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.SuccessCreateOrderActivity;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Toaster;

public class WindowPaymentActivity extends PreloaderActivity {
    /**
     * Intent extra key for the payment page address; when any extras are present it is required
     * and must be non-empty.
     */
    public static final String EXTRA_URL_PAYMENT_PAGE = "urlPaymentPage";
    WebView mWebView;
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    /**
     * The outcome addresses stay empty until onCreate reads them from settings.
     */
    String successPayment = "";
    String failedPayment = "";
    String paymentURL = "";
    String canceledPayment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG_TEST, "Create WindowPaymentActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_payment);
        HelperApp.setColorStatusBar(WindowPaymentActivity.this, ColorManager.getColorNavigationBar());
        View rootLayout = findViewById(R.id.root_view);
        rootLayout.setBackgroundColor(ColorManager.getColorPrimary());

        View preloaderLayout = findViewById(R.id.main_preloader_container);
        preloaderLayout.setBackgroundColor(ColorManager.getColorPreloaderLayout());

        //Получение входных данных и их обработка
        Bundle data = getIntent().getExtras();
        // Without extras no check runs and paymentURL keeps its initial value; with extras, a
        // missing or empty address throws IllegalArgumentException and the activity does not
        // start.
        if (data != null) {
            if (data.containsKey(EXTRA_URL_PAYMENT_PAGE)) {
                String url = data.getString(EXTRA_URL_PAYMENT_PAGE, "");
                if (!url.isEmpty()) {
                    paymentURL = url;
                } else {
                    throw new IllegalArgumentException("Parameter EXTRA_URL_PAYMENT_PAGE is not correct.");
                }
            } else {
                throw new IllegalArgumentException("Not found parameter EXTRA_URL_PAYMENT_PAGE");
            }
        }

        //ToolBar обработка
        RelativeLayout btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the failure path, which sets RESULT_CANCELED with no data, the back
                // button adds the extra tempResult = 1.
                Intent data = new Intent();
                data.putExtra("tempResult", 1);
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        ImageView imageView = btnBack.findViewById(R.id.iv_btn_back);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_arrow));

        TextView tvToolbeText = findViewById(R.id.btn_back_text);
        tvToolbeText.setVisibility(View.GONE);

        // Binds the timer label from the layout set above, so it must come after setContentView.
        initPreloader();

        TextView titlePage = findViewById(R.id.title);
        titlePage.setText("Оплата");


        //region Обработчик WebView
        mWebView = findViewById(R.id.window_payment_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(ColorManager.getColorWhite());
        WebViewClientFG webViewClient = new WebViewClientFG();
        // The client uses this parent to show the failure toast and to finish the screen.
        webViewClient.setParent(this);
        mWebView.setWebViewClient(webViewClient);

        Log.d(TAG_TEST, "Смотрим текущую покупку.");


        // These are read before loadUrl, so the first onPageStarted already compares against the
        // stored addresses.
        successPayment = StorageSettingAppManager.getUrlSuccessPayment();
        failedPayment = StorageSettingAppManager.getUrlFailPaymentPage();
        canceledPayment = StorageSettingAppManager.getUrlCancelPaymentSB();
        mWebView.loadUrl(paymentURL);
    }

    /**
     * Opens the order confirmation screen, then sets RESULT_OK before finish so the caller
     * receives it.
     */
    private void goToActivitySuccessCreateOrder() {
        Intent succesCrOrder = new Intent(this, SuccessCreateOrderActivity.class);
        startActivity(succesCrOrder);
        setResult(RESULT_OK);
        finish();
    }


    private class WebViewClientFG extends WebViewClient {

        private Activity parent;

        public void setParent(Activity parent) {
            this.parent = parent;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG_TEST, "Осуществляется переход по ссылке: " + url);
            // Loading the link here and returning true keeps every link inside this WebView
            // instead of passing it to another app.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG_TEST, "Событие начала загрузки страницы " + url);


            // The substring checks run in order, so a URL that contains several stored addresses
            // counts as the first match: success, then failure, then cancel.
            if (url.contains(successPayment)) {
                // Close everything.
                //Всё хорошо.
                setResult(RESULT_OK);
                finish();
                return;
            } else if (url.contains(failedPayment)) {
                //если всё плохо
                Toaster.ShowShortError(parent, "При совершении платежа произошла ошибка либо банк отказал в оплате.");
                Log.d(TAG_TEST, "Банк сообщил об ошибке при оплате.");
                setResult(RESULT_CANCELED);
                Log.d(TAG_TEST, "Закрываем текущую активность.");
                parent.finish();
                return;
            } else if (url.contains(canceledPayment)) {
                //Если по ссылке сам перешёл. Жмёт отказаться от оплаты.
                Log.d(TAG_TEST, "Пользователь нажал ссылку \"Откзаться от оплаты\"");
                // The cancel page is only logged; the screen stays open and the page keeps
                // loading.
                return;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        Log.d(TAG_TEST, "Удаляем из памяти наш webView и его клиент.");
        // Detaching the client first stops later page events from reaching WebViewClientFG after
        // the activity is destroyed.
        mWebView.setWebViewClient(null);
        mWebView.freeMemory();
        super.onDestroy();
    }
}

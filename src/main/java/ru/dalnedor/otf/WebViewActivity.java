/*
 * Opens a web page in a WebView under a title, with both given through intent extras, and can
 * overlay a fading preloader. onCreate sets up the action bar, a placeholder title, the colours
 * and the WebView. It then checks the extras and finishes if either key is missing; otherwise it
 * sets the real title and loads the URL. The WebView gets a WebViewClientOTF whose parent is this
 * activity. As an IPreloader, the activity offers setVisiblePreload to show or hide the overlay.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.dalnedor.otf.core.Classes.WebViewClientOTF;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IPreloader;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class WebViewActivity extends LogActivity implements IPreloader {

    /**
     * Intent extra key for the page title; it must be present or the activity finishes at once.
     */
    public static final String EXTRA_TITLE_ACTIVITY          = "name";
    /**
     * Intent extra key for the URL to load; it is required together with the title key.
     */
    public static final String EXTRA_URL_PAGE                = "link";

    /**
     * Log tag used for the missing-extras errors in onCreate.
     */
    private String TAG_TEST = "kk_WebViewActivity";
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");

    private TextView tv_title_activity;
    private RelativeLayout btn_back;

    private WebView mWebView;

    /**
     * Only the custom title view changes, and only once settingActionBar has created it. Titles
     * longer than 15 characters hide the back button's text.
     */
    public void setTitle(String title) {

        if (tv_title_activity == null) return;

        tv_title_activity.setText(title);

        int visibleBackText = title.length() <= 15 ? View.VISIBLE : View.GONE;
        btn_back.findViewById(R.id.btn_back_text).setVisibility(visibleBackText);
    }

    /**
     * Needs mWebView, so it can only run after initObjects.
     */
    private void goToUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Runs before initObjects but after settingActionBar, because it dereferences btn_back without
     * a null check.
     */
    private void updateUIScheme() {

        HelperApp.setColorStatusBar(this, ColorManager.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));

        if (tv_title_activity != null)
            tv_title_activity.setTextColor(Color.parseColor (COLOR_TITLE_NAV_BAR));

        TextView tv = (TextView)btn_back.findViewById(R.id.btn_back_text);

        if (tv != null)
            tv.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));

        ImageView iv = (ImageView)btn_back.findViewById(R.id.iv_btn_back);

        if (iv != null) {
            // SRC_ATOP tints only the arrow's opaque pixels, keeping its shape.
            iv.setColorFilter(Color.parseColor(COLOR_TINT_ICONS), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // The light status bar flag needs API 23 (M), and setting it replaces any other system UI
        // flags.
        if (StorageSettingAppManager.isDarkStatusbarIconsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Looks up the overlay on every call and does nothing if the layout lacks it. Each call also
     * recolours the spinner with the primary colour. Showing fades in over 150 ms; hiding fades
     * out over 350 ms from whatever alpha the view currently has.
     */
    @Override
    public void setVisiblePreload(boolean visible) {

        ToLog("begin setVisiblePreload: " + visible);

        final LinearLayout ll_preloader = (LinearLayout) findViewById(R.id.ll_preloader);

        if (ll_preloader != null) {
            ProgressBar progress = (ProgressBar) ll_preloader.findViewById(R.id.progress_bar_1);
            if (progress != null)
                progress.getIndeterminateDrawable().setColorFilter(ColorManager.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

            // A show makes the preloader visible before its fade in; otherwise visibility changes
            // when the fade ends or is cancelled. The cancel handlers apply the same state as the
            // end handlers, so an interrupted fade still leaves the requested visibility.
            if (visible) {
                ll_preloader.setVisibility(View.VISIBLE);
                ll_preloader.animate()
                        .alpha(1f)
                        .setDuration(150)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ll_preloader.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                ll_preloader.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .start();
            }
            else {
                ll_preloader.animate()
                        .alpha(0f)
                        .setDuration(350)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ll_preloader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                ll_preloader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .start();
            }
            // While the overlay is visible it consumes every touch, so taps cannot reach the
            // WebView beneath. Once it is GONE it receives no touches at all.
            ll_preloader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        isTest = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        settingActionBar();

        // Placeholder title that is replaced further down once valid extras are read.
        setTitle("Заголовок");

        updateUIScheme();
        initObjects();

        // Получить входные параметры
        Bundle extras = getIntent().getExtras();

        // finish() only schedules closing and does not stop onCreate, so the return is what
        // prevents the rest from running.
        if (extras == null) {
            finish();
            Log.e(TAG_TEST, "Не переданы входящие параметры для активности");
            return;
        }

        // Both keys are required; a missing title or URL key closes the screen without loading
        // anything.
        if (!extras.containsKey(EXTRA_TITLE_ACTIVITY) || !extras.containsKey(EXTRA_URL_PAGE)) {
            finish();
            Log.e(TAG_TEST, "Не переданы входящие параметры для активности");
            return;
        }

        String title = extras.getString(EXTRA_TITLE_ACTIVITY);
        // An empty title is replaced with a fixed fallback title.
        title = title.equals("") ? "Информация" : title;

        setTitle(title);
        // The empty-string default is used when the URL key maps to null, since the key's presence
        // was already checked.
        goToUrl(extras.getString(EXTRA_URL_PAGE, ""));
    }

    private void settingActionBar() {

        ActionBar actionBar = getSupportActionBar();
        View custom_bar = LayoutInflater.from(this).inflate(R.layout.action_bar_with_title, null);

        tv_title_activity = (TextView) custom_bar.findViewById(R.id.title);

        tv_title_activity.setEllipsize (TextUtils.TruncateAt.END);

        btn_back = (RelativeLayout) custom_bar.findViewById(R.id.btn_back);

        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ImageView iv_btn_back = (ImageView) btn_back.findViewById(R.id.iv_btn_back);
            if (iv_btn_back != null)
                Picasso.with(this).load(R.drawable.ic_back_arrow).into(iv_btn_back);
        }

        actionBar.setCustomView(custom_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        Toolbar parent =(Toolbar) custom_bar.getParent();
        if (parent != null)
            parent.setContentInsetsAbsolute(0,0);
    }

    /**
     * Must run before goToUrl, because it is what assigns mWebView.
     */
    private void initObjects() {

        mWebView = (WebView)findViewById(R.id.web_view);
        // JavaScript is enabled so pages that depend on scripts can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(getResources().getColor(R.color.colorWhiteFFF));
        WebViewClientOTF otf_client = new WebViewClientOTF();
        // Gives the client a reference to this activity before it is attached to the WebView.
        otf_client.setParent(this);
        mWebView.setWebViewClient(otf_client);
    }
}

/*
 * Confirmation screen shown after an order is placed. It reads the shared MainApp.LastCreatedOrder
 * and shows its number, its total and its product list, plus a payment-status line when the order
 * carries an online payment URL. It then clears that shared field. onCreate first builds the
 * action bar and sets the title, then initObjects finds and checks the content views and fills the
 * total and list. updateUIScheme comes last because it dereferences btn_back and the content views
 * without re-checking them. Any later onCreate of this activity finds the order null and shows
 * only the layout's default texts and an empty list.
 */
package ru.dalnedor.otf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.core.Adapter.BasketProductsSimpleAdapter;
import ru.dalnedor.otf.core.Classes.ProductItemSimple;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Components.ListViewExtended;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class SuccessCreateOrderActivity extends LogActivity {

    /**
     * These colour strings are read from settings at construction and parsed by Color.parseColor
     * in updateUIScheme, which throws IllegalArgumentException for a string it cannot parse.
     */
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar","customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar","customTitleColor");
    private final String COLOR_BACK_UNDERLAY = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController","customBackgroundColor");
    private final String COLOR_BACK_HOLDER_INFO_ORDER = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController","customTableViewBackgroundColor");
    private final String COLOR_TEXT_TITLE_ORDER = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController","customOrderTitleTextColor");
    private final String COLOR_TEXT_ADDITIONAL_INFO = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController","customAdditionalInformationTextColor");
    private final String COLOR_TEXT_TITLE_PRICE = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController","customPriceTitleTextColor");
    private final String COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController","customPriceTextColor");

    private TextView tv_title_activity;

    private RelativeLayout btn_back;

    private ScrollView ll_underlay_background;
    private LinearLayout ll_holder_info_order;

    private TextView tv_number_order;
    private TextView tv_payment_status_order;
    private TextView tv_addition_info;
    private TextView tv_title_total;
    private TextView tv_total_price;

    private ListViewExtended lv_products;

    /**
     * Only the custom title view changes here; the window title is left untouched. The
     * 14-character title from onCreate is within the 15-character limit, so the back button's text
     * stays visible.
     */
    public void setTitle(String title) {

        if (tv_title_activity == null) return;

        tv_title_activity.setText(title);

        int visibleBackText = title.length() <= 15 ? View.VISIBLE : View.GONE;
        btn_back.findViewById(R.id.btn_back_text).setVisibility(visibleBackText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        isTest = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_success_create_order);

        settingActionBar();
        setTitle("Заказ оформлен");

        initObjects();
        updateUIScheme();

        // The order number and payment line are filled only when an order is present.
        if (MainApp.LastCreatedOrder != null) {

            tv_number_order.setText("Ваш заказ №" + MainApp.LastCreatedOrder.IdOrder);

            // The payment-status line is made visible only for a non-null, non-empty payment URL;
            // otherwise it keeps the visibility set in the layout.
            if (MainApp.LastCreatedOrder.urlOnlinePaymentSB != null && !MainApp.LastCreatedOrder.urlOnlinePaymentSB.isEmpty()) {
                tv_payment_status_order.setVisibility(View.VISIBLE);
            }
        }

        // Clears the shared order after it has been shown, so it is displayed only once.
        MainApp.LastCreatedOrder = null;
    }

    private void initObjects() {

        ll_underlay_background  = (ScrollView) findViewById(R.id.ll_underlay_background);
        ll_holder_info_order    = (LinearLayout) findViewById(R.id.ll_holder_info_order);
        tv_number_order         = (TextView) findViewById(R.id.tv_number_order);
        tv_payment_status_order = (TextView) findViewById(R.id.tv_payment_status_order);
        tv_addition_info        = (TextView) findViewById(R.id.tv_addition_info);
        tv_title_total          = (TextView) findViewById(R.id.tv_title_total);
        tv_total_price          = (TextView) findViewById(R.id.tv_total_price);
        lv_products             = (ListViewExtended) findViewById(R.id.lv_products);

        // Each missing view fails fast with an exception naming it, before updateUIScheme would
        // dereference it.
        if (ll_underlay_background == null) throw  new NullPointerException ("ll_underlay_background is null");
        if (ll_holder_info_order == null) throw  new NullPointerException ("ll_holder_info_order is null");
        if (tv_number_order == null) throw  new NullPointerException ("tv_number_order is null");
        if (tv_payment_status_order == null) throw  new NullPointerException ("tv_payment_status_order is null");
        if (tv_addition_info == null) throw  new NullPointerException ("tv_addition_info is null");
        if (tv_title_total == null) throw  new NullPointerException ("tv_title_total is null");
        if (tv_total_price == null) throw  new NullPointerException ("tv_total_price is null");
        if (lv_products == null) throw  new NullPointerException ("lv_products is null");

        if (MainApp.LastCreatedOrder != null) {
            // The (int) cast truncates the fraction before formatting. A total of 1499.99 becomes
            // "1499", goes through formatBalance, and then gets a space and the currency text
            // appended.
            tv_total_price.setText(HelperApp.formatBalance("" + (int)MainApp.LastCreatedOrder.TotalPrice) + " " + StorageSettingAppManager.getCurrencyText());

            List<ProductItemSimple> products = MainApp.LastCreatedOrder.ProductsList;
            // The list view is bound to the order's own product list.
            BasketProductsSimpleAdapter basketProductsAdapter = new BasketProductsSimpleAdapter(this, products);
            lv_products.setAdapter(basketProductsAdapter);
        }
    }

    private void settingActionBar() {

        ActionBar actionBar = getSupportActionBar();
        View custom_bar = LayoutInflater.from(this).inflate(R.layout.action_bar_with_title, null);

        tv_title_activity = (TextView) custom_bar.findViewById(R.id.title);

        tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);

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

        // After setCustomView the custom bar sits inside the support Toolbar; zero content insets
        // remove the default left gap.
        Toolbar parent = (Toolbar) custom_bar.getParent();
        if (parent != null)
            parent.setContentInsetsAbsolute(0, 0);
    }

    private void updateUIScheme() {

        HelperApp.setColorStatusBar(this, ColorManager.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));

        if (tv_title_activity != null)
            tv_title_activity.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));

        // Unlike the title view, btn_back is used here without a null check, so the bar layout
        // must contain R.id.btn_back.
        TextView tv = (TextView)btn_back.findViewById(R.id.btn_back_text);

        if (tv != null)
            tv.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));

        ImageView iv = (ImageView)btn_back.findViewById(R.id.iv_btn_back);

        if (iv != null) {
            // SRC_ATOP paints the tint only over the arrow's opaque pixels, so the icon keeps its
            // shape while changing colour.
            iv.setColorFilter(Color.parseColor(COLOR_TINT_ICONS), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // The content colours below need the views that initObjects has already found and checked.
        ll_underlay_background.setBackgroundColor(Color.parseColor(COLOR_BACK_UNDERLAY));
        ll_holder_info_order.setBackgroundColor(Color.parseColor(COLOR_BACK_HOLDER_INFO_ORDER));
        tv_number_order.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_ORDER));
        tv_payment_status_order.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_ORDER));
        tv_addition_info.setTextColor(Color.parseColor(COLOR_TEXT_ADDITIONAL_INFO));
        tv_title_total.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_PRICE));
        tv_total_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));

        // The light status bar flag needs API 23 (M), and setting it replaces any other system UI
        // flags.
        if (StorageSettingAppManager.isDarkStatusbarIconsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}

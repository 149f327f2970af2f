/*
 * Runs the basket screen. It binds and themes its views, then shows regular goods, add-ons,
 * constructor items and bonus items in four lists, and lets the user set a gift message, a promo
 * code and a delivery region. Every basket change goes through updateInfoBasket, which starts the
 * base class's update task. Its outcome arrives in ShowResult, which merges the server's prices
 * and lines into mBasket and redraws through viewInfoBasket. The order button loads self-delivery
 * points and runs the available-time task, whose success opens the order form. Child screens
 * report back through onActivityResult by request code, and the chosen region is shared through
 * Repository.selectedRegion.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import retrofit2.Response;

import ru.dalnedor.otf.core.Adapter.BasketProductsAdapter;
import ru.dalnedor.otf.core.Classes.BasketItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.Region;
import ru.dalnedor.otf.core.Classes.SimpleBasketItem;
import ru.dalnedor.otf.core.Classes.SimpleCategoryProduct;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Components.ListViewExtended;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.webService.Result.AvailableTimeResult;
import ru.dalnedor.otf.webService.Result.PointsSelfDeliveryResult;

/**
 * mBasket, taskManager, updateBasketTask, mTitle, isTest and the widget views
 * tv_count_product_text and tv_total_price are not declared in this class, so they come from
 * BasketWidgetActivity; this class only reads and updates them.
 */
public class BasketActivity extends BasketWidgetActivity {
    /**
     * All four adapters are recreated on every redraw. basketProductsAdapter is also used in
     * onActivityResult to find the edited item by its position, so that position must refer to the
     * adapter's current list.
     */
    BasketProductsAdapter basketProductsAdapter;
    BasketProductsAdapter basketAdditionalProductsAdapter;
    BasketProductsAdapter basketConstructorProductsAdapter;
    BasketProductsAdapter basketBonusProductsAdapter;

    LinearLayout container_btn_additional_products;
    TextView tv_btn_create_order;
    TextView tv_cost_delivery, tv_total_sum, tv_bonuses;
    TextView tv_area_delivery_value;
    TextView tv_zones_delivery;
    TextView tv_apply_promocode;
    ScrollView main_scroll;
    LinearLayout row_region;
    Switch switch_surprise;
    EditText et_text_by_gift, et_promocode;

    ListViewExtended lv_products,
            lv_addition_products,
            lv_bonus_products,
            lv_constructor_products;

    /**
     * The colour settings are read once per instance, when the activity object is constructed,
     * which is before onCreate. Each value is later passed to Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");

    private final String COLOR_BACKGROUND_TABLE = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");

    private final String COLOR_TEXT_COUNT_PRODUCT = Repository.getSettingValue("TSNTemplatedNavigationItem", "customCountTextColor");
    private final String COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceTextColor");
    private final String COLOR_BACKGROUND_PRICE = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor");

    private final String COLOR_SEPARATOR = Repository.getSettingValue("TSNTemplatedSeparatorView", "customBackgroundColor");
    private final String COLOR_BTN_TEXT = Repository.getSettingValue("TSNTemplatedButton", "customTextColor");
    private final String COLOR_BTN_BACK = Repository.getSettingValue("TSNTemplatedButton", "customBackgroundColor");

    private final String COLOR_LABEL_TEXT = Repository.getSettingValue("TSNTemplatedBasketOrderInformationTableViewCell", "customDescriptionLabelTextColor");
    private final String COLOR_LABEL_TEXT_VALUE = Repository.getSettingValue("TSNTemplatedBasketOrderInformationTableViewCell", "customValueLabelTextColor");
    private final String COLOR_TEXT_GIFT_CAPTION = Repository.getSettingValue("TSNTemplatedBasketGiftProductTableViewCell", "customTitleTextColor");
    private final String COLOR_TEXT_GIFT_VALUE = Repository.getSettingValue("TSNTemplatedBasketGiftProductTableViewCell", "customGiftMessageTextColor");
    private final String COLOR_GIFT_VALUE_PLACEHOLDER = Repository.getSettingValue("TSNTemplatedBasketGiftProductTableViewCell", "customGiftMessagePlaceholderTextColor");

    private final String COLOR_TEXT_BTN_PROMO_CODE = Repository.getSettingValue("TSNTemplatedBasketPromoCodeTableViewCell", "customButtonTintColor");

    /**
     * Kept across clicks so that repeated presses can check the task's status. An AsyncTask
     * instance can execute only once, so a finished task has to be replaced rather than rerun.
     */
    KKTask<AvailableTimeResult> getAvailableTimeTask;

    /**
     * When true, the next successful update result is not shown; the flag is cleared and one more
     * update request is started instead.
     */
    boolean isRepeateUpdateBasket = false;
    boolean isFirstLoad = true;
    Region selectedRegion = null;

    /**
     * Position in basketProductsAdapter of the item being edited on the modifiers screen; -1 means
     * no edit is in progress. It is set through setIndexEditingBasketItem and reset after every
     * modifiers result.
     */
    int indexEditingBasketItem = -1;

    public Region getSelectedRegion() {
        return selectedRegion;
    }

    /**
     * The null check lets this run before initObjects has bound the label. A null region shows the
     * "not selected" placeholder text instead of calling getTextValue.
     */
    public void setSelectedRegion(Region selectedRegion) {
        this.selectedRegion = selectedRegion;
        if(tv_area_delivery_value != null)
            tv_area_delivery_value.setText(selectedRegion == null ? "Не выбран" : this.selectedRegion.getTextValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds while the base class runs its own
        // onCreate.
        isTest = true;
        super.onCreate(savedInstanceState);

        // The layout must be set before initObjects: without it, findViewById returns null and
        // initObjects throws its NullPointerException checks.
        setContentView(R.layout.activity_basket);

        // initObjects must run before updateUIScheme, because updateUIScheme dereferences the
        // bound fields without null checks.
        initObjects();
        setTitle("Корзина");
        updateUIScheme();

        // Starts the first server sync. The totals and the add-on buttons are only filled in once
        // ShowResult receives the answer.
        updateInfoBasket();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the shared region on every resume, so a region chosen on another screen shows
        // up here.
        setSelectedRegion(Repository.selectedRegion);
    }

    @Override
    public void updateUIScheme() {
        ToLog("begin updateUIScheme");

        super.updateUIScheme();
        // The status bar and action bar colours come from ColorManager, while the title and menu
        // icon colours come from the setting strings read at construction.
        HelperApp.setColorStatusBar(this, ColorManager.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));

        if (mTitle != null)
            mTitle.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));

        ImageView iv_btn_menu = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.iv_btn_menu);
        // SRC_ATOP keeps the icon's shape and replaces its pixels with the tint colour.
        if(iv_btn_menu != null)
            iv_btn_menu.setColorFilter(Color.parseColor(COLOR_TINT_ICONS), PorterDuff.Mode.SRC_ATOP);

        tv_count_product_text.setTextColor(Color.parseColor(COLOR_TEXT_COUNT_PRODUCT));
        tv_total_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
        // The cast on the next line works only if this resource inflates to a GradientDrawable.
        // Setting the colour on it keeps the rounded corners instead of replacing the background
        // with a flat colour.
        tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        ((GradientDrawable)tv_total_price.getBackground()).setColor(Color.parseColor(COLOR_BACKGROUND_PRICE));

        tv_btn_create_order.setTextColor(Color.parseColor(COLOR_BTN_TEXT));
        tv_btn_create_order.setBackgroundColor(Color.parseColor(COLOR_BTN_BACK));

        main_scroll.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));
        // Collects every view under the content root whose tag equals the split_h_line string, so
        // each tagged divider gets the same separator colour as the scroll background.
        List<View> list_sl = HelperApp.getViewsByTag((ViewGroup) findViewById(android.R.id.content), getResources().getString(R.string.split_h_line));

        for (View view : list_sl)
            view.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));

        TextView tv_caption_cost_delivery = (TextView) findViewById(R.id.tv_caption_cost_delivery);
        tv_caption_cost_delivery.setTextColor(Color.parseColor(COLOR_LABEL_TEXT));

        TextView tv_caption_total_sum = (TextView) findViewById(R.id.tv_caption_total_sum);
        tv_caption_total_sum.setTextColor(Color.parseColor(COLOR_LABEL_TEXT));

        TextView tv_caption_bonuses = (TextView) findViewById(R.id.tv_caption_bonuses);
        tv_caption_bonuses.setTextColor(Color.parseColor(COLOR_LABEL_TEXT));

        tv_cost_delivery.setTextColor(Color.parseColor(COLOR_LABEL_TEXT_VALUE));
        tv_total_sum.setTextColor(Color.parseColor(COLOR_LABEL_TEXT_VALUE));
        tv_bonuses.setTextColor(Color.parseColor(COLOR_LABEL_TEXT_VALUE));

        switch_surprise.setTextColor(Color.parseColor(COLOR_TEXT_GIFT_CAPTION));
        // The switch's state colours are applied here and again in its change listener, so they
        // follow each toggle.
        ColorManager.setStatesListForSwitch(switch_surprise);

        et_text_by_gift.setTextColor(Color.parseColor(COLOR_TEXT_GIFT_VALUE));
        et_text_by_gift.setHintTextColor(Color.parseColor(COLOR_GIFT_VALUE_PLACEHOLDER));
        // A null background removes the default EditText underline, leaving only the text colours
        // set above.
        et_text_by_gift.setBackground(null);

        et_promocode.setBackground(null);
        tv_apply_promocode.setTextColor(Color.parseColor(COLOR_TEXT_BTN_PROMO_CODE));

        tv_zones_delivery.setTextColor(Color.parseColor(COLOR_TEXT_BTN_PROMO_CODE));
    }

    @Override
    public void initObjects() {
        ToLog("begin initObjects");

        // The base class binds its widgets first, so that tv_count_product_text and tv_total_price
        // exist when updateUIScheme uses them.
        super.initObjects();

        tv_btn_create_order = (TextView) findViewById(R.id.tv_btn_create_order);

        tv_cost_delivery = (TextView) findViewById(R.id.tv_cost_delivery);
        tv_total_sum = (TextView) findViewById(R.id.tv_total_sum);
        tv_bonuses = (TextView) findViewById(R.id.tv_bonuses);

        tv_area_delivery_value = (TextView) findViewById(R.id.tv_area_delivery_value);

        main_scroll = (ScrollView) findViewById(R.id.main_scroll);
        switch_surprise = (Switch) findViewById(R.id.switch_surprise);
        et_text_by_gift = (EditText) findViewById(R.id.et_text_by_gift);
        et_promocode = (EditText) findViewById(R.id.et_promocode);

        tv_apply_promocode = (TextView) findViewById(R.id.tv_apply_promocode);

        lv_products = (ListViewExtended) findViewById(R.id.lv_products);
        lv_addition_products = (ListViewExtended) findViewById(R.id.lv_addition_products);
        lv_bonus_products = (ListViewExtended) findViewById(R.id.lv_bonus_products);
        lv_constructor_products = (ListViewExtended) findViewById(R.id.lv_constructor_products);

        container_btn_additional_products = (LinearLayout) findViewById(R.id.container_btn_additional_products);

        row_region = (LinearLayout) findViewById(R.id.row_region);

        tv_zones_delivery = (TextView) findViewById(R.id.tv_zones_delivery);

        // Each required view is checked right away, so a layout that lacks one of these ids fails
        // at startup with the view's name in the message, not later inside a click handler.
        if (tv_btn_create_order == null)
            throw new NullPointerException("tv_btn_create_order is null");

        if (tv_cost_delivery == null)
            throw new NullPointerException("tv_cost_delivery is null");
        if (tv_total_sum == null)
            throw new NullPointerException("tv_total_sum is null");
        if (tv_bonuses == null)
            throw new NullPointerException("tv_bonuses is null");

        if (tv_area_delivery_value == null)
            throw new NullPointerException("tv_area_delivery_value is null");

        if (main_scroll == null)
            throw new NullPointerException("main_scroll is null");

        if (switch_surprise == null)
            throw new NullPointerException("switch_surprise is null");

        if (et_text_by_gift == null)
            throw new NullPointerException("et_text_by_gift is null");
        if (et_promocode == null)
            throw new NullPointerException("et_promocode is null");

        if (tv_apply_promocode == null)
            throw new NullPointerException("tv_apply_promocode is null");

        if (lv_products == null)
            throw new NullPointerException("lv_products is null");
        if (lv_addition_products == null)
            throw new NullPointerException("lv_addition_products is null");
        if (lv_bonus_products == null)
            throw new NullPointerException("lv_bonus_products is null");
        if (lv_constructor_products == null)
            throw new NullPointerException("lv_constructor_products is null");

        if (container_btn_additional_products == null)
            throw new NullPointerException("container_btn_additional_products is null");

        if (row_region == null)
            throw new NullPointerException("row_region is null");

        if (tv_zones_delivery == null)
            throw new NullPointerException("tv_zones_delivery is null");

        // Turning the switch on copies the current text into the basket as the gift message;
        // turning it off clears the message. The text stays in the field either way, so toggling
        // back on restores it.
        switch_surprise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ColorManager.setStatesListForSwitch(switch_surprise);

                if (isChecked) {
                    HelperApp.expand(et_text_by_gift, -1);
                    mBasket.setGiftMessage(et_text_by_gift.getText().toString());
                } else {
                    HelperApp.collapse(et_text_by_gift, 1);
                    mBasket.setGiftMessage("");
                }
            }
        });

        // Only afterTextChanged does work. It keeps the basket's gift message equal to the field
        // text while the switch is on, and empty while it is off.
        et_text_by_gift.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (switch_surprise.isChecked())
                    mBasket.setGiftMessage(s.toString());
                else
                    mBasket.setGiftMessage("");
            }
        });

        tv_apply_promocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the soft keyboard before applying the code
                View currentFocus = ((Activity) v.getContext()).getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // The code is stored locally and sent with the next update. ShowResult then either
                // shows it as the active code in the hint or clears it when the server reports
                // ErrorCode 40.
                mBasket.setPromoCode(et_promocode.getText().toString());

                updateInfoBasket();
            }
        });

        // The lists are filled from the local basket before any server answer, so items appear at
        // once and are replaced after the first update.
        updateBasketAdapter();
        updateAdditionalProductBasketAdapter();
        updateConstructorProductBasketAdapter();
        updateBonusProductBasketAdapter();

        // An empty basket closes the screen here. The listeners and visibility setup below are
        // then not attached, and finish() does not stop the rest of onCreate.
        if (mBasket.getCountProducts() == 0) {
            finish();
            return;
        }

        // Both requests are started together and nothing orders them. Only the available-time
        // result opens the order form; the self-delivery points are stored in Repository on their
        // own.
        tv_btn_create_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPointSelfDelivery();

                createTaskGetAvailableTime();
            }
        });

        setSelectedRegion(Repository.selectedRegion);

        row_region = (LinearLayout) findViewById(R.id.row_region);
        if (row_region != null) {
            // The region row is visible only when more than one region exists; for example, with
            // exactly one region it is GONE and cannot be tapped.
            boolean isAvaiableSelestRegions = Repository.getRegions().size() > 1;
            row_region.setVisibility(isAvaiableSelestRegions ? View.VISIBLE : View.GONE);

            row_region.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSelectRegion();
                }
            });
        }

        LinearLayout row_gift_container = (LinearLayout) findViewById(R.id.row_gift_container);
        if (row_gift_container != null)
            row_gift_container.setVisibility(StorageSettingAppManager.getIsShowGiftInBasket() ? View.VISIBLE : View.GONE);

        String url = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();
        // An empty URL setting hides the delivery-zones link. The click handler reads the setting
        // again and does nothing if it has become empty.
        tv_zones_delivery.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);

        tv_zones_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();

                if(!url.isEmpty()){
                    Intent intent = new Intent(BasketActivity.this, WebViewActivity.class);
                    intent.putExtra("name", "Зоны доставки");
                    intent.putExtra("link", url);
                    startActivity(intent);
                }
            }
        });

        if(StorageSettingAppManager.isDarkStatusbarIconsEnabled()) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version
            // check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void goToSelectRegion() {
        // The regions are copied into an ArrayList, which is Serializable, so the list can be put
        // into the intent as a Serializable extra.
        List<Region> list_regions = new ArrayList<>();
        list_regions.addAll(Repository.getRegions());

        Intent intent = new Intent(BasketActivity.this, SelectRegionActivity.class);

        intent.putExtra("regions", (Serializable) list_regions);

        // CODE_ACTIVITY_SELECT_REGION must match the region branch in onActivityResult.
        // CODE_ACTIVITY_BLANK_ORDER below and CODE_ACTIVITY_SELECT_ADDITIONAL_PRODUCT follow the same rule.
        startActivityForResult(intent, MainApp.CODE_ACTIVITY_SELECT_REGION);
    }

    private void goToCreateFormOrder(){
        // The order form is opened for a result; onActivityResult closes this screen when that
        // form returns RESULT_OK.
        startActivityForResult(new Intent(this, BlankOrderActivity.class), MainApp.CODE_ACTIVITY_BLANK_ORDER);
    }

    private void updateBasketAdapter() {
        // A new adapter is built over the basket's current goods list on each call, instead of
        // notifying the old one.
        List<BasketItem> list_products = mBasket.getListGoods();
        basketProductsAdapter = new BasketProductsAdapter(this, list_products);
        lv_products.setAdapter(basketProductsAdapter);
    }

    private void updateAdditionalProductBasketAdapter() {
        ToLog("begin updateAdditionalProductBasketAdapter");

        List<BasketItem> list_adds_products = mBasket.getListAdditionalGoods();
        ToLog("Выбрано дополнительных продуктов: " + list_adds_products.size());

        basketAdditionalProductsAdapter = new BasketProductsAdapter(this, list_adds_products);
        // The three extra lists each set TypeProduct to a different value (2, 3 and 4 in these
        // methods), while the main goods adapter keeps whatever value it was constructed with.
        basketAdditionalProductsAdapter.TypeProduct = 2;
        lv_addition_products.setAdapter(basketAdditionalProductsAdapter);
    }

    private void updateBonusProductBasketAdapter() {
        ToLog("begin updateBonusProductBasketAdapter");

        List<BasketItem> list_bonus_products = mBasket.getBasketBonusProductList();
        ToLog("Выбрано дополнительных продуктов: " + list_bonus_products.size());

        basketBonusProductsAdapter = new BasketProductsAdapter(this, list_bonus_products);
        basketBonusProductsAdapter.TypeProduct = 4;
        lv_bonus_products.setAdapter(basketBonusProductsAdapter);
    }

    private void updateConstructorProductBasketAdapter() {
        ToLog("begin updateConstructorProductBasketAdapter");

        List<BasketItem> list_constructor_products = mBasket.getListConstructorProducts();
        ToLog("Выбрано продуктов через конструктор: " + list_constructor_products.size());

        basketConstructorProductsAdapter = new BasketProductsAdapter(this, list_constructor_products);
        basketConstructorProductsAdapter.TypeProduct = 3;
        lv_constructor_products.setAdapter(basketConstructorProductsAdapter);
    }

    @Override
    public void updateInfoWidgetBasket() {
        super.updateInfoWidgetBasket();
    }

    @Override
    public void updateInfoBasket() {
        // Updates always go through the server; the screen is redrawn only after ShowResult has
        // merged the answer.
        createTaskUpdateBasket();
    }

    private void viewInfoBasket() {
        ToLog("begin viewInfoBasket");

        // Called only from ShowResult after the merge, so every value shown here reflects the
        // latest server totals.
        updateInfoWidgetBasket();

        tv_cost_delivery.setText(mBasket.getDeliverySum());
        // The int cast drops the fraction before formatting, so a total of 1249.9 is shown as 1249
        // followed by a space and the currency text.
        tv_total_sum.setText(HelperApp.formatBalance("" + (int) mBasket.getTotalPrice()) + " " + StorageSettingAppManager.getCurrencyText());

        String bonuses = mBasket.getCountBonuses();
        tv_bonuses.setText(bonuses);

        // The bonuses row is hidden when the value is the empty string. equalsIgnoreCase is called
        // on the value, so getCountBonuses must not return null.
        findViewById(R.id.holder_row_bonuses).setVisibility(bonuses.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);

        // This runs after every update, so old buttons are removed first; otherwise each refresh
        // would add a duplicate set.
        container_btn_additional_products.removeAllViews();

        for (SimpleCategoryProduct scp : mBasket.getSupplyAdditionalProductsList()) {
            container_btn_additional_products.addView(getBtnAdditionalProduct(getLayoutInflater(), scp));
        }

        updateBasketAdapter();
        updateAdditionalProductBasketAdapter();
        updateConstructorProductBasketAdapter();
        updateBonusProductBasketAdapter();

        // Covers the case where the server's answer removed every line, for example after an item
        // went out of stock; the screen then closes.
        if (mBasket.getCountProducts() == 0) {
            finish();
            return;
        }
    }

    private View getBtnAdditionalProduct(LayoutInflater layoutInflater, SimpleCategoryProduct scp) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied when the view is added to the container.
        View view = layoutInflater.inflate(R.layout.layout_btn_additional_product_item, null);

        view.setBackgroundColor(ColorManager.getColorBackBtnAdditionalProduct());

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setText(scp.getName());
            tv_name.setTextColor(ColorManager.getColorTextBtnAdditionalProduct());
            int id = scp.getId();
            // The category id is stored as a boxed Integer tag, and each click handler unboxes it
            // with an (int) cast, so one handler class serves every button.
            tv_name.setTag(id);

            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    goToActivitySelectAdditionalProducts(tag);
                }
            });

            // The parent row gets the same tag and handler, so a tap anywhere on the row opens the
            // category. The cast requires the label's parent to be a LinearLayout; any other
            // parent type throws ClassCastException.
            LinearLayout container = (LinearLayout) tv_name.getParent();
            if (container != null) {
                container.setTag(id);

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tag = (int) view.getTag();
                        goToActivitySelectAdditionalProducts(tag);
                    }
                });
            }
        }

        ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        if (iv_arrow != null) {
            // Picasso loads the bundled arrow drawable, and the colour filter then tints it to the
            // configured arrow colour.
            Picasso.with(this).load(R.drawable.ic_right_arrow_def).into(iv_arrow);
            iv_arrow.setColorFilter(ColorManager.getColorArrowBtnAdditionalProduct(), PorterDuff.Mode.SRC_ATOP);
        }

        View spl = view.findViewById(R.id.spl);
        spl.setBackgroundColor(ColorManager.getColorSeparatorLine());

        return view;
    }

    private void goToActivitySelectAdditionalProducts(int id) {
        Intent intent = new Intent(BasketActivity.this, SelectAdditionalProductsActivity.class);
        intent.putExtra("idCategory", id);
        // Whatever the chosen add-ons, the result branch for this request code refreshes the
        // basket from the server.
        startActivityForResult(intent, MainApp.CODE_ACTIVITY_SELECT_ADDITIONAL_PRODUCT);
    }

    public void createTaskGetAvailableTime() {
        ToLog("begin createTaskGetAvailableTime");

        // The request carries an empty JSON object; any parameters the task needs are added by the
        // task itself.
        JSONObject params = new JSONObject();

        if (getAvailableTimeTask == null) {
            getAvailableTimeTask = taskManager.getTaskGetAvailableTime(this, null);
            getAvailableTimeTask.execute(params);
        } else {
            AsyncTask.Status status = getAvailableTimeTask.getStatus();
            // Compares the enum names. PENDING runs the existing task, RUNNING ignores the press
            // so a double tap does not send two requests, and FINISHED builds a new task, passing
            // the old one to taskManager, because execute on a used AsyncTask throws
            // IllegalStateException.
            switch (status.toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getAvailableTimeTask.execute(params);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getAvailableTimeTask = taskManager.getTaskGetAvailableTime(this, getAvailableTimeTask);
                    getAvailableTimeTask.execute(params);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + status.toString());
                    break;
            }
        }
    }

    private void loadPointSelfDelivery(){
        JSONObject postParams = MainApp.getDefaultPostParams();

        retrofit2.Call<PointsSelfDeliveryResult> call = MainApp.getApi().getPointSelfDelivery(postParams.toJSONString());

        // enqueue runs the request in the background and reports through the callback below, so
        // the button handler returns immediately.
        call.enqueue(new retrofit2.Callback<PointsSelfDeliveryResult>() {
            @Override
            public void onResponse(retrofit2.Call<PointsSelfDeliveryResult> call, Response<PointsSelfDeliveryResult> response) {
                ToLog("begin onResponse createTaskGetRegions");

                PointsSelfDeliveryResult result = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses; such an answer is
                // dropped without a message and the stored points stay unchanged.
                if(result == null) return;

                ToLog("result: " + result.toString());

                if (result.Success) {
                    Repository.setPointsSelfDelivery(result.getPointsSelfDelivery());
                } else {
                    MessageManager.ShowErrorDialog(BasketActivity.this, result.Err_description);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<PointsSelfDeliveryResult> call, Throwable t) {
                // A network failure is only logged, and the order flow continues without refreshed
                // self-delivery points.
                ToLog("begin onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    public void ShowResult(MainApp.TASK_CODE task_code) {
        ToLog("begin ShowResult");

        // Both branches stop early when HelperApp.checkOnSuccess rejects the finished task,
        // leaving the basket and the screen unchanged.
        if (task_code == MainApp.TASK_CODE.UPDATE_BASKET) {
            if (!HelperApp.checkOnSuccess(this, updateBasketTask)) return;

            ToLog("isRepeateUpdateBasket: " + isRepeateUpdateBasket);

            if (isRepeateUpdateBasket) {
                ToLog("123123");
                isRepeateUpdateBasket = false;
                createTaskUpdateBasket();
                return;
            }

            // With ErrorCode 40 the server's description is shown and the promo code is cleared,
            // so the hint below falls back to the plain placeholder.
            if (updateBasketTask.Result.ErrorCode == 40) {
                MessageManager.ShowInfoDialog(BasketActivity.this, updateBasketTask.Result.Err_description);
                mBasket.setPromoCode("");
            }

            // Hint example: a null code gives an empty hint; "" gives the placeholder; "SALE"
            // gives "Активен код: SALE" and empties the field so the user sees that the code was
            // accepted.
            String hint = "";

            if (mBasket.getPromoCode() != null) {

                if (mBasket.getPromoCode().equals(""))
                    hint = "Промокод";
                else {
                    hint = "Активен код: " + mBasket.getPromoCode();
                    et_promocode.setText("");
                }
            }

            et_promocode.setHint(hint);

            // The server's totals replace the local ones before the lines are merged, and
            // viewInfoBasket later reads these values.
            mBasket.setTotalSumBasket(updateBasketTask.Result.TotalPrice);
            mBasket.setDeliverySum(updateBasketTask.Result.DeliveryPrice);
            mBasket.setCountBonuses(updateBasketTask.Result.BonusesCount);

            List<SimpleBasketItem> updatedPrice_list = updateBasketTask.Result.UpdatedPrice;
            List<BasketItem> mBasket_list = mBasket.getListGoods();

            // The first pass copies the server's count and price text into the first matching
            // basket line. Example: basket [A×1, B×2] and server [A×3, C×1] make A×3 here.
            for (int i = 0; i < updatedPrice_list.size(); i++) {

                SimpleBasketItem sbi = updatedPrice_list.get(i);

                for (int j = 0; j < mBasket_list.size(); j++) {

                    BasketItem bi = mBasket_list.get(j);

                    if (bi.isEquals(sbi)) {
                        bi.Count = sbi.getCount();
                        bi.TotalPrice = sbi.getPriceDescription();
                        break;
                    }
                }
            }

            // Находим позиции, которые добавлены к корзине при обновлении и добавляем в корзину
            List<BasketItem> list_basketItems_for_add = new ArrayList<>();

            for (int i = 0; i < updatedPrice_list.size(); i++) {

                SimpleBasketItem sbi = updatedPrice_list.get(i);

                boolean isFind = false;
                for (int j = 0; j < mBasket_list.size(); j++) {

                    BasketItem bi = mBasket_list.get(j);

                    if (bi.isEquals(sbi)) {
                        isFind = true;
                    }
                }

                if (!isFind) {
                    // A server line with no local match is added only if Repository knows it as a
                    // promo item; unknown ids are skipped. In the example, C is appended when
                    // getPromoItemById finds it.
                    ProductItem product = Repository.getPromoItemById(sbi.getId());

                    if (product != null) {
                        // The fields are copied into a new ProductItem, so setting the server's
                        // modifiers on the copy leaves the repository's shared item unchanged.
                        ProductItem new_product = new ProductItem();

                        new_product.setId(product.getId());
                        new_product.setName(product.getName());
                        new_product.setDescription(product.getDescription());
                        new_product.setPrice(product.getPrice());
                        new_product.setPrice_discounted(product.getPrice_discounted());
                        new_product.setImgUrl(product.getImgUrl());
                        new_product.setType(product.getType());
                        new_product.setWeight(product.getWeight());
                        new_product.setSelectedModifiers(sbi.getModifiers());

                        BasketItem new_basket_item = new BasketItem(new_product, sbi.getCount(), sbi.getPriceDescription());
                        new_basket_item.setModifiersList(sbi.getModifiers());

                        list_basketItems_for_add.add(new_basket_item);
                    }
                }
            }

            if (list_basketItems_for_add.size() > 0)
                mBasket.getListGoods().addAll(list_basketItems_for_add);

            // Удаляем из корзины позиции, которых нет в результатах обновления
            List<BasketItem> list_basketItems = mBasket.getListGoods();

            // The loop runs backwards, so remove(i) shifts only lines that have already been
            // checked. In the example, B has no server match and is removed, leaving [A×3, C×1].
            for (int i = list_basketItems.size() - 1; i >= 0; i--) {

                BasketItem bi = list_basketItems.get(i);

                boolean isFind = false;
                for (int j = 0; j < updatedPrice_list.size(); j++) {

                    SimpleBasketItem sbi = updatedPrice_list.get(j);

                    if (bi.isEquals(sbi)) {
                        isFind = true;
                    }
                }

                if (!isFind) {
                    list_basketItems.remove(i);
                }
            }

            // Stored before the redraw because viewInfoBasket builds the add-on buttons from this
            // list.
            mBasket.setSupplyAdditionalProductsList(updateBasketTask.Result.AdditionalProductSupply);
            viewInfoBasket();
        } else if (task_code == MainApp.TASK_CODE.GET_AVAIABLE_TIME) {
            if (!HelperApp.checkOnSuccess(this, getAvailableTimeTask)) return;

            // Both delivery-time lists are saved in Repository before the order form opens, so
            // that form has them when it starts.
            Repository.setAvaiableDeliveryTimeByUser(getAvailableTimeTask.Result.TimeDeliveryByUser);
            Repository.setAvaiableDeliveryTime(getAvailableTimeTask.Result.TimeDelivery);
            goToCreateFormOrder();
        }
    }

    public void setIndexEditingBasketItem(int indexEditingBasketItem) {
        // The position refers to basketProductsAdapter's current list and is read back when the
        // modifiers screen returns.
        this.indexEditingBasketItem = indexEditingBasketItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ToLog("активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);

        // The region label is refreshed for every returning screen, since any of them may have
        // changed Repository.selectedRegion.
        setSelectedRegion(Repository.selectedRegion);

        if (requestCode == MainApp.CODE_ACTIVITY_BLANK_ORDER) {
            ToLog("Закрылась активность создания заказа.");

            // A successful order passes RESULT_OK on to this screen's caller and closes the
            // basket; any other result leaves the basket open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            return;
        } else if (requestCode == MainApp.CODE_ACTIVITY_SELECT_ADDITIONAL_PRODUCT) {
            ToLog("Закрылась активность выбора добавки.");

            // The basket is refreshed whatever the result code, since the add-on screen may have
            // changed it before closing.
            updateInfoBasket();

            return;
        }else if(requestCode == ModifiersForProductActivity.CODE_ACTIVITY){
            if(resultCode == RESULT_OK){
                ProductItem productItem = null;
                // The count defaults to 1 when the result carries no countProduct extra.
                int countProduct = 1;

                if(data != null){
                    Bundle bundle = data.getExtras();

                    if(bundle != null){
                        if(bundle.containsKey("productItem")){
                            productItem = (ProductItem) bundle.get("productItem");
                        }

                        if(bundle.containsKey("countProduct")){
                            countProduct = bundle.getInt("countProduct");
                        }
                    }
                }

                // The edited line gets the new modifiers on both its product and its own list,
                // plus the new count, and is redrawn at once. updateInfoBasket then fetches the
                // server's prices for it.
                if(indexEditingBasketItem != -1) {
                    BasketItem itemBasket = (BasketItem) basketProductsAdapter.getItem(indexEditingBasketItem);
                    if(itemBasket != null && productItem != null) {
                        itemBasket.ProductItem.setSelectedModifiers(productItem.getSelectedModifiers());
                        itemBasket.setModifiersList(productItem.getSelectedModifiers());
                        itemBasket.Count = countProduct;

                        basketProductsAdapter.notifyDataSetChanged();
                    }
                }

                updateInfoBasket();
            }

            // The index is reset after every modifiers result, including a cancel, so a later
            // result cannot edit a stale position.
            indexEditingBasketItem = -1;
            return;
        } else if (requestCode == MainApp.CODE_ACTIVITY_SELECT_REGION) {
            ToLog("Закрылась активность выбора района.");

            // The chosen region is written to Repository first, so other screens and onResume read
            // the same value, and then shown in the label.
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras == null) return;

                if (!extras.containsKey("selectedRegion")) return;

                Region region = (Region) extras.get("selectedRegion");
                Repository.selectedRegion = region;
                setSelectedRegion(Repository.selectedRegion);
            }
            return;
        }
    }
}

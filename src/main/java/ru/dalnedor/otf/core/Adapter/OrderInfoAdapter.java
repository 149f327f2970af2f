/*
 * Shows a list of past orders, where each OrderInfo row shows status, date, total price, a toggle
 * that expands or collapses the order's product lines, and a button that refills the basket with
 * that order. getView inflates or reuses the row, colors it from Repository settings and rebuilds
 * the product container from getProductsList through getViewProduct. It sets the arrow, label and
 * container visibility from the order's expanded flag. The toggle's click flips that flag on the
 * OrderInfo itself, so a row bound later by getView shows the same state. The repeat button clears
 * the shared basket from MainApp, refills it and opens BasketActivity for a result on the Activity
 * given to the constructor.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.BasketActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.OrderInfo;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.ProductItemSimple;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class OrderInfoAdapter extends BaseAdapter implements IToLog {

    String TAG_TEST = "otf_" + getClass().getSimpleName();
    public boolean isTest = true;

    /**
     * These settings strings are read once per adapter and each is passed to Color.parseColor
     * while binding, so every one must be a color string that method accepts.
     */
    private final String COLOR_TEXT_BTN_TOGGLE = Repository.getSettingValue("TSNTemplatedPurchaseButtonTableViewCell", "customTextColor");
    private final String COLOR_TEXT_STATUS = Repository.getSettingValue("TSNTemplatedPurchaseOrderInfoTableViewCell", "customStatusTextColor");
    private final String COLOR_TEXT_DATE = Repository.getSettingValue("TSNTemplatedPurchaseOrderInfoTableViewCell", "customDateTextColor");
    private final String COLOR_TEXT_TITLE_PRICE = Repository.getSettingValue("TSNTemplatedPurchaseOrderInfoTableViewCell", "customPriceTitleTextColor");
    private final String COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedPurchaseOrderInfoTableViewCell", "customPriceValueTextColor");
    private final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    private final String COLOR_SEPARATOR = Repository.getSettingValue("TSNTemplatedSeparatorView", "customBackgroundColor");

    private final String COLOR_TEXT_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customTextColor");
    private final String COLOR_BACK_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customBackgroundColor");

    /**
     * 8 dp converted to pixels once; it pads the inner holder of each product line.
     */
    final int padding_8dp = MainApp.GetPixelsFromDp(8);


    /**
     * Logs to Logcat only while isTest is true, which is its starting value.
     */
    @Override
    public void ToLog(String msg) {
        if (isTest) {
            Log.d(TAG_TEST, msg);
        }
    }

    private Context context;
    /**
     * Held by reference, so changes to the caller's list show only after notifyDataSetChanged.
     */
    List<OrderInfo> sourceList;

    /**
     * Also used by getViewProduct.
     */
    private LayoutInflater inflater = null;
    private Activity currentActivity;

    public OrderInfoAdapter(Context context, List<OrderInfo> sourceList) {
        ToLog("create OrderInfoAdapter");
        this.context = context;
        this.sourceList = sourceList;
        // Throws ClassCastException if the Context is not an Activity, and this Activity later
        // launches the basket screen.
        currentActivity = (Activity)context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return sourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return sourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        OrderInfo orderInfo = (OrderInfo) getItem(position);
        // A null entry returns the passed-in view unchanged, possibly null.
        if(orderInfo == null) return view;

        if(view == null) {
            // A recycled row is reused, so each label, color, listener and the product list are
            // reset below on every bind.
            view = inflater.inflate(R.layout.layout_order_info, null);
        }
        view.setTag(orderInfo);

        View spl1 = view.findViewById(R.id.spl1);
        spl1.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));

        View spl2 = view.findViewById(R.id.spl2);
        spl2.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));

        TextView tv_status_order = (TextView) view.findViewById(R.id.tv_status_order);
        if(tv_status_order != null) {
            tv_status_order.setText(orderInfo.getStatusDescription());
            tv_status_order.setTextColor(Color.parseColor(COLOR_TEXT_STATUS));
        }

        TextView tv_date_order = (TextView) view.findViewById(R.id.tv_date_order);
        if(tv_date_order != null) {
            tv_date_order.setText(orderInfo.getDateDescription());
            tv_date_order.setTextColor(Color.parseColor(COLOR_TEXT_DATE));
        }

        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        if(tv_price != null) {
            // The total is cast to int, which drops any fraction (e.g. 1234.9 becomes "1234"),
            // then formatted by HelperApp.formatBalance and followed by a space and the currency
            // text.
            tv_price.setText(HelperApp.formatBalance("" + (int) orderInfo.getTotalPrice()) + " " + StorageSettingAppManager.getCurrencyText());
            tv_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
        }

        TextView tv_title_price = (TextView) view.findViewById(R.id.tv_title_price);
        if(tv_title_price != null) {
            tv_title_price.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_PRICE));
        }


        final TextView tv_btn_toggle_list_products = (TextView) view.findViewById(R.id.tv_btn_toggle_list_products);
        if (tv_btn_toggle_list_products != null) {
            tv_btn_toggle_list_products.setTextColor(Color.parseColor(COLOR_TEXT_BTN_TOGGLE));
            // The label follows the stored flag, as the product list does below.
            tv_btn_toggle_list_products.setText(view.getResources().getString(orderInfo.isExpanded() ? R.string.text_hide_list_products : R.string.text_show_list_products));
            // The listener reads the order from this tag, so it acts on whichever order the row
            // currently shows.
            tv_btn_toggle_list_products.setTag(orderInfo);
            tv_btn_toggle_list_products.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderInfo item = (OrderInfo) view.getTag();
                    // The flag is stored on the OrderInfo, not the view, so the state survives
                    // recycling and is applied again by getView.
                    boolean expanded = !item.isExpanded();
                    item.setExpanded(expanded);
                    // This walks up two levels from the button: its parent ll holds the arrow, and
                    // ll's parent holds container_products, so it relies on that nesting in
                    // layout_order_info.
                    LinearLayout ll = (LinearLayout) view.getParent();
                    LinearLayout parent = (LinearLayout) ll.getParent();

                    if(parent != null) {
                        LinearLayout container_products = (LinearLayout) parent.findViewById(R.id.container_products);
                        if (expanded == true) {
                            ToLog("expand");
                            // HelperApp animates the container open or shut, and getView later
                            // sets its visibility directly from the same flag.
                            HelperApp.expand(container_products, 1);
                        } else {
                            ToLog("collapse");
                            HelperApp.collapse(container_products, 1);
                        }
                    }


                    ImageView iv_direction_arrow = (ImageView)ll.findViewById(R.id.iv_direction_arrow);
                    if(iv_direction_arrow != null) {
                        if(expanded == true) {
                            ToLog("arrow up");
                            // A rotation of 180 degrees points the down-arrow image up for the
                            // expanded state, matching the rotation getView applies.
                            iv_direction_arrow.setRotation(180);
                            tv_btn_toggle_list_products.setText(view.getResources().getString(R.string.text_hide_list_products));
                        } else {
                            ToLog("arrow down");
                            iv_direction_arrow.setRotation(0);
                            tv_btn_toggle_list_products.setText(view.getResources().getString(R.string.text_show_list_products));
                        }
                    }

                }
            });
        }



        LinearLayout container_products = (LinearLayout) view.findViewById(R.id.container_products);
        if(container_products != null) {
            container_products.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));
            // Visibility follows the stored flag, so a rebound row opens or closes without
            // animation.
            container_products.setVisibility(orderInfo.isExpanded()? View.VISIBLE:View.GONE);

            // Lines from a previous bind are removed before one view per product is added, so the
            // container always matches this order's current product list.
            container_products.removeAllViews();
            for(ProductItemSimple item : orderInfo.getProductsList()) {
                container_products.addView(getViewProduct(item));
            }
        }


        ImageView iv_direction_arrow = (ImageView) view.findViewById(R.id.iv_direction_arrow);
        if (iv_direction_arrow != null) {
            Picasso.with(view.getContext()).load(R.drawable.ic_down_arrow).into(iv_direction_arrow);
            // The same down-arrow image is used for both states and is rotated 180 degrees when
            // expanded.
            iv_direction_arrow.setRotation(orderInfo.isExpanded() ? 180 : 0);
            // SRC_ATOP tints only the image's opaque pixels with the toggle text color.
            iv_direction_arrow.setColorFilter(Color.parseColor(COLOR_TEXT_BTN_TOGGLE), PorterDuff.Mode.SRC_ATOP);
        }


        TextView tv_btn_repeat_order = (TextView) view.findViewById(R.id.tv_btn_repeat_order);
        if (tv_btn_repeat_order != null) {
            tv_btn_repeat_order.setTextColor(COLOR_WHITE);
            // The cast throws ClassCastException unless the button's background is a
            // GradientDrawable, and its fill comes from ColorManager.getColorButton.
            GradientDrawable bgButton = (GradientDrawable) tv_btn_repeat_order.getBackground();
            bgButton.setColor(ColorManager.getColorButton());

            tv_btn_repeat_order.setTag(orderInfo);
            tv_btn_repeat_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderInfo item = (OrderInfo) view.getTag();
                    // A missing order logs an error and leaves the basket untouched.
                    if(item == null) {
                        Log.e(TAG_TEST, "В теге не найден объект заказа.");
                        return;
                    }

                    Basket basket = MainApp.getBasket();
                    // The basket is cleared first, so afterwards it holds only this order's
                    // products, replacing whatever it held before.
                    basket.clear();
                    ProductItem product_item;
                    for(ProductItemSimple item_simple : item.getProductsList()) {
                        // Each line is copied into a new ProductItem with id, name, image URL and
                        // price, and its count is passed separately to addProduct.
                        product_item = new ProductItem();
                        product_item.setId(item_simple.getId());
                        product_item.setName(item_simple.getName());
                        product_item.setImgUrl(item_simple.getImgUrl());
                        product_item.setPrice(item_simple.getPrice());
                        basket.addProduct(product_item, item_simple.getCount());
                    }

                    // The basket screen opens only after the basket has been refilled.
                    goToActivityBasket();
                }
            });
        }

        return view;
    }

    private void goToActivityBasket() {
        Intent intent = new Intent(currentActivity, BasketActivity.class);
        // CODE_ACTIVITY_BASKET identifies this basket launch in currentActivity's result handling.
        currentActivity.startActivityForResult(intent, MainApp.CODE_ACTIVITY_BASKET);
    }

    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    /**
     * Inflates a fresh product line with no parent and fills its image, name, weight, count and
     * price from the given item.
     */
    private LinearLayout getViewProduct(ProductItemSimple item) {
        View root_view = inflater.inflate(R.layout.layout_product_item_success_order, null);
        root_view.setTag(item);

        // The layout's own background and padding are cleared so that only the 8 dp inner padding
        // below applies.
        root_view.setBackground(null);
        root_view.setPadding(0,0,0,0);

        LinearLayout ll_holder_level_2 = (LinearLayout) root_view.findViewById(R.id.ll_holder_level_2);
        if(ll_holder_level_2 != null) {
            ll_holder_level_2.setPadding(padding_8dp, padding_8dp, padding_8dp, padding_8dp);
        }


        LinearLayout.LayoutParams lrParam = (LinearLayout.LayoutParams) root_view.getLayoutParams();
        if (lrParam != null) {
            root_view.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));
        }

        ImageView iv_logo_product = (ImageView) root_view.findViewById(R.id.iv_logo_product);
        if(iv_logo_product != null) {
            String url = item.getImgUrl();
            // The line is freshly inflated, so an empty URL only skips loading and there is no old
            // image to clear.
            if(!url.equalsIgnoreCase("")) {
                Picasso.with(root_view.getContext()).load(url).into(iv_logo_product);
            }
        }


        TextView tv_name_product = (TextView) root_view.findViewById(R.id.tv_name_product);
        if(tv_name_product != null) {
            tv_name_product.setText(item.getName());
        }


        TextView tv_weight_product = (TextView) root_view.findViewById(R.id.tv_weight_product);
        if(tv_weight_product != null) {
            tv_weight_product.setText(item.getWeight());
        }


        TextView tv_count_product = (TextView) root_view.findViewById(R.id.tv_count_product);
        if(tv_count_product != null) {
            tv_count_product.setBackgroundColor(Color.parseColor(COLOR_BACK_FIELD_COUNT));
            tv_count_product.setTextColor(Color.parseColor(COLOR_TEXT_FIELD_COUNT));
            // The count is shown with a leading "x", e.g. 3 becomes "x3".
            tv_count_product.setText("x" + item.getCount());
        }


        TextView tv_price = (TextView) root_view.findViewById(R.id.tv_price);
        if(tv_price != null) {
            tv_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
            tv_price.setText(item.getPriceDescription());
        }



        // The cast throws ClassCastException unless the root of layout_product_item_success_order
        // is a LinearLayout.
        return (LinearLayout) root_view;
    }
}

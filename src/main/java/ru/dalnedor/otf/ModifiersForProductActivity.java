/*
 * Lets the user pick modifiers for one product passed in the launching Intent, then returns that
 * product, carrying its chosen modifiers, and a quantity as the activity result. onCreate checks
 * the extras, adds a product card with a quantity stepper and one section per modifier group, and
 * in EDIT mode marks the cells saved on the product. The selection lives only in view tags: each
 * group container holds its ModGroupItem and each row holds a SectionCell. Validation, the price
 * sum and the returned modifier list all read those tags. Click handlers change a tagged cell,
 * redraw it through the matching invalidateViewCell method and refresh the total shown on the add
 * button.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ModGroupItem;
import ru.dalnedor.otf.core.Classes.ModItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.SectionCell;
import ru.dalnedor.otf.core.Classes.SimpleModItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Toaster;

public class ModifiersForProductActivity extends BasketWidgetActivity {

    /**
     * Extra keys shared by the launching Intent and the result Intent: the same product and count
     * keys are read in onCreate and written back when the user confirms.
     */
    public static final String EXTRA_PARAM_PRODUCT = "productItem";
    public static final String EXTRA_PARAM_COUNT_PRODUCT = "countProduct";
    public static final String EXTRA_PARAM_MODE = "modeActivity";
    public static final int CODE_ACTIVITY = 120;
    /**
     * Product taken from the extras; it gets its selected modifiers set just before it is returned
     * in the result Intent.
     */
    ProductItem currentProduct;
    /**
     * Holds one inflated group section per modifier group, in the order of the product's group
     * ids; validation, the sums and the basket list walk its children.
     */
    LinearLayout container_groups_modifiers;
    /**
     * Back button and title of the custom navigation bar; both stay null until settingActionBar2
     * inflates that bar, and setTitle relies on that.
     */
    RelativeLayout btn_back;
    TextView tv_title_activity, tv_btnAddToBasket;

    /**
     * These colour strings are read from Repository settings once per activity instance, when the
     * fields initialise before onCreate. They are later passed to Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");

    /**
     * Colours for the product card built by getViewProductItem; the weight colours are also used
     * for the bonuses badge, and the name colour for the old price.
     */
    private final String COLOR_PROPERTY_BACKGROUND = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPropertyViewBackgroundColor");
    private final String COLOR_PROPERTY_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPropertyTextColor");
    private final String COLOR_WEIGHT_BACKGROUND = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightContainerBackgroundColor");
    private final String COLOR_WEIGHT_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightTextColor");
    private final String COLOR_NAME_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customNameTextColor");
    private final String COLOR_DESCRIPTION_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customDescriptionTextColor");
    private final String COLOR_PRICE_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPriceTextColor");
    private final String COLOR_BACK_BTN_BUY = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonBackgroundColor");
    private final String COLOR_BTN_BUY_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonTextColor");

    /**
     * Quantity of the product. It starts at 1 and can be replaced by the count extra. The minus
     * button stops at 1, but an extra of 0 or below is kept and then rejected by validateData.
     */
    int countItemsForBuy = 1;
    /**
     * CREATE starts with nothing selected; EDIT also marks the modifiers already stored on the
     * product once all groups are built.
     */
    ModeActivity currentMode = ModeActivity.CREATE;
    public enum ModeActivity {
        CREATE, EDIT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base initialisation and the colour scheme so that the views
        // they style already exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modificator_for_product);
        super.initObjects();
        updateUIScheme2();

        Bundle extras = getIntent().getExtras();
        // Each of the three input checks shows a toast, returns RESULT_CANCELED and finishes; the
        // return stops onCreate before any view is built.
        if (extras == null) {
            Toaster.ShowShortBottom(ModifiersForProductActivity.this, "Нет данных для обработки.");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (!extras.containsKey(EXTRA_PARAM_PRODUCT)) {
            Toaster.ShowShortBottom(ModifiersForProductActivity.this, "Не передан продукт.");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Bundle.get returns the stored object as is, so a value of another type under this key
        // makes the cast throw ClassCastException.
        currentProduct = (ProductItem) extras.get(EXTRA_PARAM_PRODUCT);
        if (currentProduct == null) {
            Toaster.ShowShortBottom(ModifiersForProductActivity.this, "Информация о продукте повреждена.");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (extras.containsKey(EXTRA_PARAM_MODE)) {
            // valueOf accepts only the exact names CREATE or EDIT; any other text throws
            // IllegalArgumentException, and a null value throws NullPointerException on toString.
            currentMode = ModeActivity.valueOf(extras.get(EXTRA_PARAM_MODE).toString());
        }

        if (extras.containsKey(EXTRA_PARAM_COUNT_PRODUCT)) {
            // Bundle.getInt returns 0 when the value under this key is not an int, which
            // validateData then reports as a missing quantity.
            countItemsForBuy = extras.getInt(EXTRA_PARAM_COUNT_PRODUCT);
        }

        // Goes through the override below, which also updates the custom title when one exists.
        setTitle(currentProduct.getNameWindowModifiers());

        tv_btnAddToBasket = findViewById(R.id.tv_btnAddToBasket);
        // The background is set to a shape drawable so the cast to GradientDrawable holds and
        // setColor can tint it with the primary colour.
        tv_btnAddToBasket.setBackgroundResource(R.drawable.tags_round_corners_24dp);
        tv_btnAddToBasket.setTextColor(ColorManager.getColorWhite());
        GradientDrawable btnAddToBasketDrawable = (GradientDrawable)tv_btnAddToBasket.getBackground();
        btnAddToBasketDrawable.setColor(ColorManager.getColorPrimary());
        tv_btnAddToBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateData shows its own dialog on failure, so the handler only stops here and
                // the activity stays open.
                if (!validateData()) {
                    return;
                }
                // Both modes return the same data: the product with the modifiers collected from
                // the view tags at this moment, plus the quantity, under the same keys used for
                // input.
                if (currentMode == ModeActivity.CREATE) {
                    currentProduct.setSelectedModifiers(getListModifiersForBasket());
                    Intent i = new Intent();
                    i.putExtra(EXTRA_PARAM_PRODUCT, currentProduct);
                    i.putExtra(EXTRA_PARAM_COUNT_PRODUCT, countItemsForBuy);
                    setResult(RESULT_OK, i);
                } else {
                    currentProduct.setSelectedModifiers(getListModifiersForBasket());
                    Intent i = new Intent();
                    i.putExtra(EXTRA_PARAM_PRODUCT, currentProduct);
                    i.putExtra(EXTRA_PARAM_COUNT_PRODUCT, countItemsForBuy);
                    setResult(RESULT_OK, i);
                }
                finish();
            }
        });

        FrameLayout productWrapper = findViewById(R.id.frame_product_info);
        productWrapper.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        GradientDrawable frameWrapperDrawable = (GradientDrawable)productWrapper.getBackground();
        frameWrapperDrawable.setColor(ColorManager.getColorWhite());
        // The card is attached before updateTextCountProduct runs, because that method finds the
        // quantity view through the activity and only sees it once it is in the hierarchy.
        productWrapper.addView(getViewProductItem(getLayoutInflater(), currentProduct));
        updateTextCountProduct();

        container_groups_modifiers = findViewById(R.id.container_groups_modifiers);
        // Clears the container so it holds only group sections; later loops cast every child to
        // RelativeLayout and look up the group's row container inside it.
        container_groups_modifiers.removeAllViews();
        for (Integer id_mod_group :
                currentProduct.getModGroups()) {
            // Group ids with no group in Repository are skipped, so there can be fewer sections
            // than ids on the product.
            ModGroupItem modGroup = Repository.getModGroupById(id_mod_group);
            if (modGroup == null) {
                continue;
            }
            View viewGroup = getViewGroupModifiers(getLayoutInflater(), modGroup);
            container_groups_modifiers.addView(viewGroup);
        }

        // Restoring runs only after every group section exists, because displaySelectedModifiers
        // finds cells by walking the built views.
        if (currentMode == ModeActivity.EDIT) {
            displaySelectedModifiers();
        }

        // The total is worked out after any restore, so the add button shows the product price
        // plus the restored modifiers from the start.
        updateTotalSum();

        // Inherited from BasketWidgetActivity; refreshes the basket widget for this screen.
        updateInfoWidgetBasket();

    }

    /**
     * Marks as selected every row whose cell id equals a saved modifier id and copies the saved
     * count into it. It scans all groups for each saved item, so an id found in two groups is
     * marked in both. Rows that match nothing are left as they are. Example: a saved item with id
     * 7 and count 2 turns the cell with id 7 selected with count 2.
     */
    private void displaySelectedModifiers() {
        for (SimpleModItem smi :
                currentProduct.getSelectedModifiers()) {
            int countGroups = container_groups_modifiers.getChildCount();
            for (int s = 0; s < countGroups; s++){
                // The cast needs the root of the group layout to be a RelativeLayout, as
                // getViewGroupModifiers inflates it.
                RelativeLayout holderSectionGroup = (RelativeLayout)container_groups_modifiers.getChildAt(s);
                if (holderSectionGroup == null) {
                    continue;
                }
                LinearLayout sectionModGroup = holderSectionGroup.findViewById(R.id.container_modifiers);
                if (sectionModGroup == null) {
                    continue;
                }
                // getViewGroupModifiers stores the group on this container, which is how the row
                // type is known here.
                ModGroupItem modGroup = (ModGroupItem) sectionModGroup.getTag();
                if (modGroup == null) {
                    continue;
                }
                int countSections = sectionModGroup.getChildCount();
                for (int k = 0; k < countSections; k++) {
                    View view = sectionModGroup.getChildAt(k);
                    SectionCell cell = (SectionCell) view.getTag();
                    if (smi.getIdModifier() == cell.getId()) {
                        cell.setSelected(true);
                        cell.setCountProduct(smi.getCount());
                    }
                    // The row is redrawn on every pass, even when this saved item did not match
                    // it, so it shows any earlier match made by this loop.
                    view.setTag(cell);

                    // Types 2 and 3 use the type 1 cell, as getViewGroupModifiers builds them.
                    if (modGroup.getSelectedType() == 1 || modGroup.getSelectedType() == 2 || modGroup.getSelectedType() == 3) {
                        invalidateViewCell1(view);
                    } else if (modGroup.getSelectedType() == 4){
                        invalidateViewCell4(view);
                    } else if (modGroup.getSelectedType() == 5) {
                        invalidateViewCell5(view);
                    }
                }
            }
        }
    }

    /**
     * Checks the quantity and every group's selection against its limits and gathers all problems
     * into one message, not only the first. Counts are sums of per-row counts, not the number of
     * selected rows. Returns true only when no message was added; otherwise it shows a dialog and
     * returns false.
     */
    private boolean validateData(){
        boolean result = false;
        StringBuilder sb = new StringBuilder("");

        // Only reachable with a count of 0 or below coming from the launching extra, since the
        // stepper stops at 1.
        if (countItemsForBuy <= 0) {
            sb.append("Не указано количество товара.\n");
        }
        // Try validate modifiers
        int countSectionModGroup = container_groups_modifiers.getChildCount();

        for (int s = 0; s < countSectionModGroup; s++){
            RelativeLayout holderSectionGroup = (RelativeLayout)container_groups_modifiers.getChildAt(s);
            if (holderSectionGroup == null) {
                continue;
            }
            LinearLayout sectionModGroup = holderSectionGroup.findViewById(R.id.container_modifiers);
            if (sectionModGroup == null) {
                continue;
            }
            ModGroupItem modGroup = (ModGroupItem) sectionModGroup.getTag();
            if (modGroup == null) {
                continue;
            }

            // A required group fails when nothing is chosen. With min and max different the total
            // must lie in that range; with min equal to max it must hit that number exactly.
            // Example: min 1, max 3, two rows with count 2 each gives 4, which is out of range.
            if ( modGroup.isRequired() ) {
                int countSelectedModifiers =getCountSelectedModifiers(sectionModGroup);
                if (countSelectedModifiers <= 0) {
                    sb.append(String.format("В группе \"%s\" не выбрано ни одного пункта.\n\n", modGroup.getName()));
                } else if ( modGroup.getMinCountMod() != modGroup.getMaxCountMod() &&
                        ( countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod() )) {
                    sb.append(String.format("В группе \"%1$s\" необходимо выбрать пунктов: от %2$d до %3$d.\n\n",
                            modGroup.getName(),
                            modGroup.getMinCountMod(),
                            modGroup.getMaxCountMod()));
                } else if (modGroup.getMinCountMod() == modGroup.getMaxCountMod()) {
                    if (countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod()) {
                        // The exact-count message also reports how many were chosen, e.g. min and
                        // max 2 with one chosen lists 2 and 1.
                        sb.append(String.format("В группе \"%1$s\" необходимо выбрать пунктов: %2$d.\n \u0412\u044b\u0431\u0440\u0430\u043d\u043e %3$d\n\n",
                                modGroup.getName(),
                                modGroup.getMinCountMod(),
                                countSelectedModifiers));
                    }
                }
            } else {
                // An optional group with nothing chosen always passes; once anything is chosen the
                // same range or exact rule as for required groups applies.
                int countSelectedModifiers =getCountSelectedModifiers(sectionModGroup);
                if ( modGroup.getMinCountMod() != modGroup.getMaxCountMod() &&
                        countSelectedModifiers > 0 &&
                        ( countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod() )) {
                    sb.append(String.format("В группе \"%1$s\" можно выбрать пунктов: от %2$d до %3$d.\n\n",
                            modGroup.getName(),
                            modGroup.getMinCountMod(),
                            modGroup.getMaxCountMod()));
                } else if (modGroup.getMinCountMod() == modGroup.getMaxCountMod() &&
                        countSelectedModifiers > 0) {
                    if (countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod()) {
                        sb.append(String.format("В группе \"%1$s\" можно выбрать пунктов: %2$d.\n\n",
                                modGroup.getName(),
                                modGroup.getMinCountMod()));
                    }
                }

            }

        }

        // An empty builder means no check added a message.
        if (sb.toString().equals("")) {
            result = true;
        } else {
            // trim drops the blank lines that end the last message before the dialog shows it.
            MessageManager.ShowInfoDialog(this, sb.toString().trim());
        }

        return result;
    }

    /**
     * Puts a custom view with a title and back button into the support action bar in place of the
     * default title and home button.
     */
    private void settingActionBar2() {
        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflater = LayoutInflater.from(this);
        View customNavigationBar = inflater.inflate(R.layout.action_bar_with_title, null);
        tv_title_activity = customNavigationBar.findViewById(R.id.title);
        // Long titles end with an ellipsis instead of wrapping in the bar.
        tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);

        btn_back = customNavigationBar.findViewById(R.id.btn_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back button acts like the system back key, so the activity ends without
                    // setting RESULT_OK.
                    onBackPressed();
                }
            });
            ImageView imageView = btn_back.findViewById(R.id.iv_btn_back);
            if (imageView != null) {
                Picasso.with(this)
                        .load(R.drawable.ic_back_arrow)
                        .into(imageView);
            }
        }

        actionBar.setCustomView(customNavigationBar);
        // Only the custom view is shown; title and home-as-up are turned off so they do not sit
        // beside it.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // After setCustomView the inflated view sits inside the Toolbar; clearing its content
        // insets lets the custom bar span the full width.
        Toolbar parent = (Toolbar) customNavigationBar.getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Always updates the base title; the custom title and the back text change only once
     * settingActionBar2 has set tv_title_activity and btn_back.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        if (tv_title_activity == null) return;
        tv_title_activity.setText(title);
        // The back text is hidden for titles longer than 15 characters, e.g. a 20-character title
        // hides it to leave room.
        btn_back.findViewById(R.id.btn_back_text).setVisibility(
                title.length() > 15 ? View.GONE : View.VISIBLE );
    }

    /**
     * Applies the base scheme, then colours the status bar and action bar with the navigation bar
     * colour.
     */
    public void updateUIScheme2() {
        super.updateUIScheme();

        HelperApp.setColorStatusBar(ModifiersForProductActivity.this, ColorManager.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));

        // The custom title is tinted only when settingActionBar2 has already created it.
        if (tv_title_activity != null) {
            tv_title_activity.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
        }
    }

    /**
     * Builds the product card shown above the groups: image, badges, texts, prices and a quantity
     * stepper whose buttons change countItemsForBuy and refresh the total.
     */
    private LinearLayout getViewProductItem(LayoutInflater inflater, ProductItem product){
        View convertView;
        convertView = inflater.inflate(R.layout.layout_single_small_product_item, null);

        if (product == null) {
            return null;
        }

        double widthView = HelperApp.GetWidthScreen((Activity) convertView.getContext());
        final int HEIGTH_PROCENT = 70;
        // The image height is 70% of the screen width, e.g. a width of 1080 px gives 756 px, and
        // the image holder gets the same height.
        int heightView = (int) (widthView * (HEIGTH_PROCENT / 100.0D));

        ImageView imageProduct = convertView.findViewById(R.id.iv_img_product);
        if (imageProduct != null) {
            imageProduct.getLayoutParams().height = heightView;

            // An empty image URL skips loading and leaves the layout's own image in place.
            if (!product.getImgUrl().equalsIgnoreCase("")) {
                Picasso.with(convertView.getContext())
                        .load(product.getImgUrl())
                        .placeholder(R.drawable.image_placeholder_2)
                        .into(imageProduct);
            }

            RelativeLayout holderImg = convertView.findViewById(R.id.holder_img);
            if (holderImg != null) {
                holderImg.getLayoutParams().height = heightView;
            }

        }

        TextView tv_property = convertView.findViewById(R.id.tv_property);
        if (tv_property != null) {
            // The property badge is shown and tinted only when the product has property text;
            // otherwise it is removed from the layout.
            if (!product.getProperty().equals("")) {
                tv_property.setText(product.getProperty());
                tv_property.setVisibility(View.VISIBLE);
                tv_property.setBackgroundResource(R.drawable.tags_round_corners_24dp);
                GradientDrawable drawable = (GradientDrawable) tv_property.getBackground();
                drawable.setColor(Color.parseColor(COLOR_PROPERTY_BACKGROUND));
                tv_property.setTextColor(Color.parseColor(COLOR_PROPERTY_TEXT));
            } else {
                tv_property.setVisibility(View.GONE);
            }
        }

        TextView tvBonusesCountProduct = convertView.findViewById(R.id.tv_bonuses_count);
        if (tvBonusesCountProduct != null) {
            tvBonusesCountProduct.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable drawable = (GradientDrawable) tvBonusesCountProduct.getBackground();
            drawable.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tvBonusesCountProduct.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));
            String descriptionBonuses = product.getBonusesDescription();
            tvBonusesCountProduct.setText(descriptionBonuses);
            // The bonuses badge is hidden when its text is empty.
            tvBonusesCountProduct.setVisibility(descriptionBonuses.equals("") ? View.GONE : View.VISIBLE );
        }

        TextView tv_weight = convertView.findViewById(R.id.tv_weight);
        if (tv_weight != null) {
            tv_weight.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable drawable = (GradientDrawable) tv_weight.getBackground();
            drawable.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_weight.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));
            tv_weight.setText(product.getWeight());
        }

        TextView tv_name = convertView.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
            tv_name.setText(product.getName());
        }

        TextView tv_description = convertView.findViewById(R.id.tv_description);
        if (tv_description != null) {
            tv_description.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
            tv_description.setText(product.getDescription());
        }

        RelativeLayout rl_holder_old_price = convertView.findViewById(R.id.rl_holder_old_price);
        if (rl_holder_old_price != null) {
            // Math.round gives a whole number, e.g. 199.6 becomes 200.0, and that float text is
            // passed to HelperApp.formatBalance.
            float priceOld = Math.round(product.getPrice_discounted());
            TextView tv_price_old = convertView.findViewById(R.id.tv_price_old);
            if (tv_price_old != null) {
                tv_price_old.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
                tv_price_old.setText(HelperApp.formatBalance("" + priceOld) + " " + StorageSettingAppManager.getCurrencyText());
            }
            // An old price of 0 or -1 hides the whole old price block.
            boolean displayItem = (priceOld != 0) && (priceOld != -1);
            rl_holder_old_price.setVisibility(displayItem ? View.VISIBLE : View.GONE);

            if (displayItem) {
                LinearLayout ll_line_1 = rl_holder_old_price.findViewById(R.id.ll_line_1);
                if (ll_line_1 != null) {
                    // measure(0,0) measures the block with no size limits, so the inner line gets
                    // the block's natural width.
                    rl_holder_old_price.measure(0,0);
                    ll_line_1.getLayoutParams().width = rl_holder_old_price.getMeasuredWidth();
                }
            }
        }

        TextView tv_price = convertView.findViewById(R.id.tv_price);
        if (tv_price != null) {
            tv_price.setTextColor(Color.parseColor(COLOR_PRICE_TEXT));
            // The current price is rounded the same way as the old price before formatting.
            float price = Math.round(product.getPrice());
            String currencyText = StorageSettingAppManager.getCurrencyText();
            tv_price.setText(HelperApp.formatBalance("" + price) + currencyText);
        }

        LinearLayout holderBtns = convertView.findViewById(R.id.holder_btns);
        TextView tvBtnBuy = convertView.findViewById(R.id.tv_btn_buy);
        // On this card the buy button is hidden and the plus and minus buttons are shown, so the
        // card works only as a quantity stepper.
        tvBtnBuy.setVisibility(View.GONE);
        holderBtns.setVisibility(View.VISIBLE);

        TextView tv_remove_product = convertView.findViewById(R.id.tv_remove_product);
        if (tv_remove_product != null) {
            tv_remove_product.setTag(product);
            tv_remove_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_remove_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_remove_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The minus button does not go below 1; pressing it at 1 still refreshes the
                    // text and total.
                    if (countItemsForBuy > 1) {
                        countItemsForBuy--;
                    }
                    updateTextCountProduct();
                    updateTotalSum();
                }
            });
        }
        TextView tv_add_product = convertView.findViewById(R.id.tv_add_product);
        if (tv_add_product != null) {
            tv_add_product.setTag(product);
            tv_add_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_add_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_add_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The plus button has no upper limit.
                    countItemsForBuy++;
                    updateTextCountProduct();
                    updateTotalSum();
                }
            });
        }
        TextView tv_count_product = convertView.findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            tv_count_product.setTextColor(Color.parseColor(COLOR_BACK_BTN_BUY));
        }

        // The cast needs the root of the product card layout to be a LinearLayout.
        return (LinearLayout) convertView;
    }

    /**
     * Looks the quantity view up through the activity, so it does nothing until the product card
     * is attached.
     */
    void updateTextCountProduct(){
        TextView tv_count_product = findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            tv_count_product.setText("" + countItemsForBuy);
        }
    }

    private void updateTotalSum() {
        float sumItems = calculateTotalSum();
        String currencyText = StorageSettingAppManager.getCurrencyText();
        // %.0f rounds the total to a whole number and %2$s takes the currency text, e.g. 349.5
        // with a currency text gives 350 followed by that text.
        tv_btnAddToBasket.setText(String.format("Добавить в корзину (%.0f %2$s)", sumItems, currencyText));
    }

    /**
     * Builds one group section: a header, then one row per modifier of the group. The group's
     * selection type picks the row layout and how clicks change the counts.
     */
    private View getViewGroupModifiers(LayoutInflater inflater, ModGroupItem group) {
        View convertView;
        convertView = inflater.inflate(R.layout.layout_group_modifiers, null);

        LinearLayout container_modifiers = convertView.findViewById(R.id.container_modifiers);
        // The layout must give this container a shape background, since the cast to
        // GradientDrawable has no check.
        GradientDrawable drawableGroupModifiers = (GradientDrawable)container_modifiers.getBackground();
        drawableGroupModifiers.setColor(ColorManager.getColorWhite());
        // Rows find their group through this tag on their parent; validation and the click
        // handlers depend on it.
        container_modifiers.setTag(group);

        TextView tv_name_group = convertView.findViewById(R.id.tv_name_group);
        String nameGroup = group.getName();
        boolean showRequired = group.isRequired();
        // Required groups get an asterisk after their name.
        tv_name_group.setText(showRequired ? nameGroup + " *" : nameGroup );

        TextView tv_description_group = convertView.findViewById(R.id.tv_description_group);
        String pureGroupDescription = group.getDescription();
        tv_description_group.setText(pureGroupDescription);
        tv_description_group.setVisibility(pureGroupDescription.equals("") ? View.GONE : View.VISIBLE );

        List<ModItem> modifiers = Repository.getModsListByGroupId(group.getId());

        for (ModItem modifier:
                modifiers) {
            SectionCell section = new SectionCell();
            section.setId(modifier.getId());
            section.setName(modifier.getName());
            section.setDescription(modifier.getDescription());
            section.setPrice(modifier.getPrice());

            // Every row is made clickable, so the click listeners in the cell builders are always
            // attached.
            section.setClickableCell( true );

            // Selection type of the group decides the cell layout and selection rules
            View sectionView = null;
            // Type 1 allows many rows, each with counts above 1; type 2 many rows with count 1
            // each; type 3 one row whose count can grow; type 4 one row with count 1; type 5 a
            // switch per row with count 0 or 1. Other types add no row.
            if (group.getSelectedType() == 1) {
                section.setMultipleSelect(true);
                section.setMultipleValues(true);
                sectionView = getViewCellType1(getLayoutInflater(), section);
            } else if (group.getSelectedType() == 2) {
                section.setMultipleSelect(true);
                section.setMultipleValues(false);
                sectionView = getViewCellType1(getLayoutInflater(), section);
            } else if (group.getSelectedType() == 3) {
                section.setMultipleSelect(false);
                section.setMultipleValues(true);
                sectionView = getViewCellType1(getLayoutInflater(), section);
            } else if (group.getSelectedType() == 4) {
                section.setMultipleSelect(false);
                section.setMultipleValues(false);
                sectionView = getViewCellType4(getLayoutInflater(), section);
            } else if (group.getSelectedType() == 5) {
                section.setMultipleSelect(true);
                section.setMultipleValues(false);
                sectionView = getViewCellType5(getLayoutInflater(), section);
            }

            if (sectionView != null) {
                container_modifiers.addView(sectionView);
            }
            // Types 4 and 5 are redrawn after being added, because their price display reads the
            // group from the parent, which exists only once the row is attached.
            if (group.getSelectedType() == 4) {
                invalidateViewCell4(sectionView);
            } else if (group.getSelectedType() == 5) {
                invalidateViewCell5(sectionView);
            }

        }

        return convertView;
    }

    /**
     * Row for types 1 to 3. A tap adds to the row's count while the group total is below the group
     * maximum; the clear button resets the row.
     */
    private View getViewCellType1(LayoutInflater inflater, final SectionCell cell){
        // Types 1 to 3 use the layout named layout_cell_type_3.
        final View vi = inflater.inflate(R.layout.layout_cell_type_3, null);
        vi.setTag(cell);
        // This first redraw runs before the row has a parent, so group-dependent price display is
        // not applied yet.
        invalidateViewCell1(vi);
        LinearLayout container_info = vi.findViewById(R.id.holder_row);
        if (container_info != null) {
            if (cell.isClickableCell()) {
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SectionCell cellParam = (SectionCell) view.getTag();
                        if (cellParam == null) {
                            return;
                        }
                        // The parent is the group's row container, since getViewGroupModifiers
                        // adds the row there.
                        LinearLayout containerModifiers = (LinearLayout) view.getParent();
                        if (containerModifiers == null) {
                            return;
                        }
                        ModGroupItem modGroupParams = (ModGroupItem) containerModifiers.getTag();
                        if (modGroupParams == null) {
                            return;
                        }
                        int currentCountSelected = getCountSelectedModifiers(containerModifiers);
                        // The limit uses the group total before this tap. Example: maximum 5 and a
                        // total of 5 shows the limit dialog instead of adding.
                        if (currentCountSelected < modGroupParams.getMaxCountMod()) {
                            if (cell.isMultipleSelect()) {
                                if (cell.isMultipleValues())
                                    cellParam.setCountProduct(cellParam.getCountProduct() + 1);
                                else cellParam.setCountProduct(1);
                            } else {
                                // Single-select types clear every row of the group first.
                                // valueCount is taken before clearing, so a row at count 2 ends at
                                // 3 in type 3 and at 1 in type 4.
                                int countCells = containerModifiers.getChildCount();
                                int valueCount = cellParam.getCountProduct() + 1;
                                for (int i = 0; i < countCells; i++) {
                                    View tempView = containerModifiers.getChildAt(i);
                                    SectionCell tempCell = (SectionCell) tempView.getTag();
                                    tempCell.setCountProduct(0);
                                    tempCell.setSelected(false);
                                    tempView.setTag(tempCell);
                                    invalidateViewCell1(tempView);
                                }
                                if (cell.isMultipleValues())
                                    cellParam.setCountProduct(valueCount);
                                else cellParam.setCountProduct(1);
                            }
                            // The row is marked selected even when its count came from a set value
                            // rather than an increment.
                            cellParam.setSelected(true);
                            view.setTag(cellParam);
                            invalidateViewCell1(vi);
                            updateTotalSum();
                        } else {
                            // max selected items
                            MessageManager.ShowInfoDialog(
                                    ModifiersForProductActivity.this,
                                    "В данной категории максимально можно выбрать ингредиентов: " + modGroupParams.getMaxCountMod());
                        }
                    }
                });

            }
        }

        // invalidateViewCell1 tags this button with the same cell object as the row, so changes
        // made here show in the row's redraw.
        TextView tv_clear_select = vi.findViewById(R.id.tv_clear_select);
        if (tv_clear_select != null) {
            tv_clear_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SectionCell cellParam = (SectionCell) view.getTag();
                    if (cellParam == null) {
                        return;
                    }

                    // Deselecting also sets the count to 0, which keeps the sum in
                    // calculateSumGroupModifiers correct for rows that are not selected.
                    cellParam.setSelected(false);
                    cellParam.setCountProduct(0);
                    view.setTag(cellParam);
                    invalidateViewCell1(vi);
                    updateTotalSum();
                }
            });
        }

        return vi;
    }

    /**
     * Sums the counts of the selected rows in one group. Example: selected rows with counts 2 and
     * 1 plus an unselected row give 3.
     */
    private int getCountSelectedModifiers(LinearLayout containerModifiers) {
        int result = 0;
        int countCell = containerModifiers.getChildCount();
        for (int i = 0; i < countCell; i++) {
            View tempCellView = containerModifiers.getChildAt(i);
            SectionCell tempCell = (SectionCell) tempCellView.getTag();
            if (tempCell != null && tempCell.isSelected()) {
                result += tempCell.getCountProduct();
            }
        }
        return result;
    }

    /**
     * Row for type 4: a tap clears every row of the group, then selects this one with count 1,
     * like a radio button. No maximum is checked and tapping the selected row keeps it selected.
     */
    private View getViewCellType4(LayoutInflater inflater, SectionCell cell){
        final View vi = inflater.inflate(R.layout.layout_cell_type_1, null);
        vi.setTag(cell);
        invalidateViewCell4(vi);

        if (cell.isClickableCell()) {

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SectionCell cellParam = (SectionCell) view.getTag();
                    if (cellParam == null) {
                        return;
                    }

                    // Every row in the group is deselected and set to count 0 before this row is
                    // chosen, so only one row stays selected.
                    LinearLayout containerModifiers = (LinearLayout) view.getParent();
                    if (containerModifiers != null) {
                        int countCells = containerModifiers.getChildCount();
                        for (int i = 0; i < countCells; i++) {
                            View tempView = containerModifiers.getChildAt(i);
                            SectionCell tempCell = (SectionCell) tempView.getTag();
                            tempCell.setSelected(false);
                            tempCell.setCountProduct(0);
                            tempView.setTag(tempCell);
                            invalidateViewCell4(tempView);
                        }
                    }

                    cellParam.setCountProduct(1);
                    cellParam.setSelected(true);
                    view.setTag(cellParam);
                    invalidateViewCell4(vi);

                    calculateTotalSum();
                    // Rewrites the add button text with the new total.
                    updateTotalSum();
                }
            });

        }

        return vi;
    }

    /**
     * Row for type 5: a switch turns the row on with count 1 or off with count 0, with no group
     * maximum check.
     */
    private View getViewCellType5(LayoutInflater inflater, SectionCell cell){
        // Type 5 uses the layout named layout_cell_type_4.
        final View vi = inflater.inflate(R.layout.layout_cell_type_4, null);
        vi.setTag(cell);
        invalidateViewCell5(vi);

        Switch mySwitch = vi.findViewById(R.id.switch_1);
        if (mySwitch != null) {
            if (cell.isClickableCell()) {
                mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        // Walks two levels up from the switch to the row root, whose tag holds the
                        // cell; this needs the switch to sit in a LinearLayout directly inside the
                        // row's LinearLayout.
                        LinearLayout holderInfo = (LinearLayout) compoundButton.getParent();
                        if (holderInfo == null) {
                            return;
                        }
                        LinearLayout rootSectionView = (LinearLayout) holderInfo.getParent();
                        if (rootSectionView == null) {
                            return;
                        }
                        SectionCell cellParam = (SectionCell) rootSectionView.getTag();
                        // When a redraw changes the checked state, as restoring a selection does,
                        // this listener also runs and sets the count to 1.
                        cellParam.setSelected(b);
                        cellParam.setCountProduct(b ? 1 : 0);
                        rootSectionView.setTag(cellParam);
                        // The redraw calls setChecked with the state just set; CompoundButton
                        // notifies only on a real change, so the listener does not run again.
                        invalidateViewCell5(rootSectionView);
                        updateTotalSum();
                    }
                });
            }
        }

        return vi;
    }

    /**
     * Redraws a type 1 to 3 row from its tagged cell: colours for the selected state, name, count,
     * price and description, and the clear button and count badge.
     */
    private void invalidateViewCell1(View view) {
        SectionCell cell = (SectionCell) view.getTag();
        // Selected rows get the primary colour as background and white text; others get white
        // background and common text colours.
        view.setBackgroundColor(cell.isSelected() ? ColorManager.getColorPrimary() : ColorManager.getColorWhite());

        TextView tv_name_cell = view.findViewById(R.id.tv_name_cell);
        if (tv_name_cell != null) {
            tv_name_cell.setTag(cell);
            tv_name_cell.setText(cell.getName());
            if (cell.isSelected()){
                tv_name_cell.setTextColor(ColorManager.getColorWhite());
            } else {
                tv_name_cell.setTextColor(ColorManager.getColorCommonText());
            }
        }


        TextView tv_clear_select = view.findViewById(R.id.tv_clear_select);
        if (tv_clear_select != null) {
            // The clear button carries the cell so its listener can find it without walking
            // parents.
            tv_clear_select.setTag(cell);
            tv_clear_select.setTextColor(ColorManager.getColorWhite());
        }


        TextView tv_count_product = view.findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            tv_count_product.setTextColor(ColorManager.getColorPrimary());
            tv_count_product.setBackgroundResource(R.drawable.back_cirle_badge_small);
            GradientDrawable drawable = (GradientDrawable) tv_count_product.getBackground();
            if (drawable != null) {
                drawable.setColor(ColorManager.getColorWhite());
            }
            tv_count_product.setText(cell.getCountProduct() + "");
        }

        TextView tv_price_product = view.findViewById(R.id.tv_price_product);
        if (tv_price_product != null) {
            tv_price_product.setText(cell.getPriceText());
            if (cell.isSelected()){
                tv_price_product.setTextColor(ColorManager.getColorWhite());
            } else {
                tv_price_product.setTextColor(ColorManager.getColorCommonText());
            }
        }
        // The group is known only when the row already has a parent; before that the price display
        // is left unchanged.
        ModGroupItem modGroup = null;
        LinearLayout sectionView = (LinearLayout) view.getParent();
        if (sectionView != null) {
            modGroup = (ModGroupItem) sectionView.getTag();
        }
        // The price is only ever made visible here, and only for groups that display prices;
        // otherwise the layout's own visibility stays.
        if (modGroup != null && modGroup.isDisplayPrice()) {
            tv_price_product.setVisibility(View.VISIBLE);
        }

        LinearLayout container_info = view.findViewById(R.id.container_info);
        if (container_info != null) {
            if (cell.isSelected()) {
                tv_clear_select.setVisibility(View.VISIBLE);
                tv_count_product.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the space of the clear button and badge, so the row size stays
                // the same when selection changes.
                tv_clear_select.setVisibility(View.INVISIBLE);
                tv_count_product.setVisibility(View.INVISIBLE);
            }
        }

        TextView tv_description = view.findViewById(R.id.tv_description);
        if (tv_description != null) {
            String descriptionCell = cell.getDescription();
            if (descriptionCell == null) descriptionCell = "";
            tv_description.setText(descriptionCell);
            if (cell.isSelected()){
                tv_description.setTextColor(ColorManager.getColorWhite());
            } else {
                tv_description.setTextColor(ColorManager.getColorDisabledText());
            }
            // An empty or null description hides the description line.
            tv_description.setVisibility(descriptionCell.equals("") ? View.GONE : View.VISIBLE );
        }

        View view_separator = view.findViewById(R.id.spl1);
        view_separator.setBackgroundColor(ColorManager.getColorSeparatorLine());

    }

    /**
     * Redraws a type 4 row from its tagged cell with the same selected colours as type 1 rows;
     * there is no count badge.
     */
    private void invalidateViewCell4(View view) {
        SectionCell cell = (SectionCell) view.getTag();
        view.setBackgroundColor(cell.isSelected() ? ColorManager.getColorPrimary() : ColorManager.getColorWhite());

        TextView tv_name_cell = view.findViewById(R.id.tv_name_cell);
        if (tv_name_cell != null) {
            tv_name_cell.setTag(cell);
            tv_name_cell.setText(cell.getName());
            if (cell.isSelected()){
                tv_name_cell.setTextColor(ColorManager.getColorWhite());
            } else {
                tv_name_cell.setTextColor(ColorManager.getColorCommonText());
            }
        }

        TextView tv_description = view.findViewById(R.id.tv_description);
        if (tv_description != null) {
            String descriptionCell = cell.getDescription();
            if (descriptionCell == null) descriptionCell = "";
            tv_description.setText(descriptionCell);
            if (cell.isSelected()){
                tv_description.setTextColor(ColorManager.getColorWhite());
            } else {
                tv_description.setTextColor(ColorManager.getColorDisabledText());
            }
            tv_description.setVisibility(descriptionCell.equals("") ? View.GONE : View.VISIBLE );
        }

        ModGroupItem modGroup = null;
        LinearLayout sectionView = (LinearLayout) view.getParent();

        if (sectionView != null) {
            modGroup = (ModGroupItem) sectionView.getTag();
        }

        // The price text and its visibility are updated only once the row has a parent group; this
        // redraw can hide the price as well as show it.
        if (modGroup != null) {
            TextView tv_price_product = view.findViewById(R.id.tv_price_product);
            if (tv_price_product != null) {
                tv_price_product.setText(cell.getPriceText());
                if (cell.isSelected()){
                    tv_price_product.setTextColor(ColorManager.getColorWhite());
                } else {
                    tv_price_product.setTextColor(ColorManager.getColorCommonText());
                }
            }

            tv_price_product.setVisibility(modGroup.isDisplayPrice() ? View.VISIBLE : View.GONE);
        }

        View view_separator = view.findViewById(R.id.spl1);
        view_separator.setBackgroundColor(ColorManager.getColorSeparatorLine());

    }

    /**
     * Redraws a type 5 row: the switch shows the name and checked state, and the description stays
     * in the disabled colour whether selected or not.
     */
    private void invalidateViewCell5(View view) {
        SectionCell cell = (SectionCell) view.getTag();

        Switch tv_name_cell = view.findViewById(R.id.switch_1);
        if (tv_name_cell != null) {
            ModGroupItem modGroup = null;

            LinearLayout holderSection = (LinearLayout) view.getParent();
            if (holderSection != null) {
                modGroup = (ModGroupItem) holderSection.getTag();
            }
            boolean isDisplayPriceItem = false;
            if (modGroup != null) {
                isDisplayPriceItem = modGroup.isDisplayPrice();
            }

            String textCellMod = cell.getName();
            // When the group displays prices, the price text follows the name in brackets on the
            // switch label.
            if (isDisplayPriceItem) {
                tv_name_cell.setText(textCellMod + " (" + cell.getPriceText() + ")");
            } else {
                tv_name_cell.setText(textCellMod);
            }

            // Keeps the switch in step with the cell, for example after displaySelectedModifiers
            // marks it.
            tv_name_cell.setChecked(cell.isSelected());
            tv_name_cell.setTextColor(ColorManager.getColorCommonText());
            ColorManager.setStatesListForSwitch(tv_name_cell);
        }

        TextView tv_description = view.findViewById(R.id.tv_description);
        if (tv_description != null) {
            String descriptionCell = cell.getDescription();
            if (descriptionCell == null) descriptionCell = "";
            tv_description.setText(descriptionCell);
            tv_description.setTextColor(ColorManager.getColorDisabledText());
            tv_description.setVisibility(descriptionCell.equals("") ? View.GONE : View.VISIBLE );
        }

        View view_separator = view.findViewById(R.id.spl1);
        view_separator.setBackgroundColor(ColorManager.getColorSeparatorLine());

    }

    /**
     * Returns a type 4 row for a cell whose type is 4, and an empty plain View for any other type.
     */
    private View getViewCellOfGroup(LayoutInflater inflater, SectionCell cell) {
        View view = new View(this);
        if (cell.getTypeCell() == 4) {
            view = getViewCellType4(inflater, cell);
        }
        return view;
    }

    private void resetCellsOfSection(ModGroupItem groupModifiers) {
    }

    /**
     * Total = (product price + modifier sums of all groups) × quantity. Example: price 300, rows
     * 50 × 2 and 30 × 1, quantity 2 gives (300 + 130) × 2 = 860. Without the group container only
     * the product price × quantity is returned.
     */
    private float calculateTotalSum() {
        float sumItems = 0f;

        if (currentProduct != null) {
            sumItems += currentProduct.getPrice();
        }

        if (container_groups_modifiers == null) {
            return sumItems * countItemsForBuy;
        }

        int countGroups = container_groups_modifiers.getChildCount();

        // Every child of container_groups_modifiers must contain R.id.container_modifiers, because no
        // null check is made here.
        for (int i = 0; i < countGroups; i++) {
            View rootGroup = container_groups_modifiers.getChildAt(i);
            LinearLayout groupModifiers = rootGroup.findViewById(R.id.container_modifiers);
            sumItems += calculateSumGroupModifiers(groupModifiers);
        }

        return sumItems * countItemsForBuy;
    }

    /**
     * Adds price × count for every row in one group, selected or not; unselected rows add nothing
     * because every deselect path in this class sets the count to 0 as well.
     */
    private float calculateSumGroupModifiers(LinearLayout groupModifier) {
        float result = 0f;

        int countCell = groupModifier.getChildCount();
        for (int i = 0; i < countCell; i++) {
            View view = groupModifier.getChildAt(i);
            SectionCell cell = (SectionCell) view.getTag();
            result += (cell.getPrice() * cell.getCountProduct());
        }

        return result;
    }

    /**
     * Turns the selected rows into id and count pairs, group by group in display order. Returns an
     * empty list when the group container was never set.
     */
    public List<SimpleModItem> getListModifiersForBasket(){
        List<SimpleModItem> items = new ArrayList<>();

        if (container_groups_modifiers == null) {
            return items;
        }

        int countGroups = container_groups_modifiers.getChildCount();
        for (int i = 0; i < countGroups; i++) {
            View rootGroup = container_groups_modifiers.getChildAt(i);
            LinearLayout groupModifiers = rootGroup.findViewById(R.id.container_modifiers);
            int countItems = groupModifiers.getChildCount();
            for (int o = 0; o < countItems; o++) {
                View view = groupModifiers.getChildAt(o);
                SectionCell cell = (SectionCell) view.getTag();
                if (cell.isSelected()) {
                    // Only selected rows are taken, so unselected rows do not appear even with a
                    // leftover count.
                    items.add(new SimpleModItem(cell.getId(), cell.getCountProduct()));
                }
            }
        }

        return items;
    }

}

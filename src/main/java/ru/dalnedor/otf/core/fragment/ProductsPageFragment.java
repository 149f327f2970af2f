/*
 * Builds one page of a product catalog. It takes the menu sub-item chosen by the page number, lays
 * its products out as cards two per row in a vertical list, adds a block at the bottom that slides
 * the host activity to the next category, and shows a constructor entry point when the sub-item
 * has one. Colors come from settings that Repository field initializers read once per fragment
 * instance. getViewRowHolderProductItem pairs cards and gives them equal heights, and
 * getViewProductItem builds each card and wires its buy, plus and minus buttons to the host
 * activity when it implements IBasket. The next-category block casts the host to
 * CatalogProductActivity, and the activities started here return their results to that host.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.dalnedor.otf.CatalogProductActivity;
import ru.dalnedor.otf.ConstructorActivity;
import ru.dalnedor.otf.ModifiersForProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.ConstructorSimple;
import ru.dalnedor.otf.core.Classes.HolderProductItemRow;
import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class ProductsPageFragment extends Fragment {

    /**
     * Log tag made from the class name with an "otf_" prefix.
     */
    static final String TAG_TEST = "otf_" + ProductsPageFragment.class.getSimpleName();
    /**
     * These settings are read when the fragment object is constructed, not each time a view is
     * built. Each one is later passed to Color.parseColor, so it must hold a color string that
     * method accepts, or building the views throws.
     */
    private final String COLOR_BACKGROUND_TABLE = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");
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
     * Assigned in onCreateView; stays null until the first view is built.
     */
    RelativeLayout btn_open_constructor;
    /**
     * Captured in onCreate. The click handlers and the next-category block use this reference
     * rather than calling getActivity() when they run.
     */
    Activity currentActivity;
    /**
     * One-based page index: page N shows Repository.getMenuSubItemByIndex(N - 1), so page 1 maps
     * to sub-item 0.
     */
    int pageNumber;
    int backColor;
    private int parentCategoryId;

    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    static final String ARGUMENT_ID_PARENT_CATEGORY = "idParentCategory";

    /**
     * Only the page goes into the arguments bundle, which the framework keeps and restores when it
     * recreates the fragment; onCreate reads it back from there.
     */
    public static ProductsPageFragment newInstance(Activity activity, int page) {

        ProductsPageFragment pageFragment = new ProductsPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);

        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance or be given an equivalent bundle.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        currentActivity = getActivity();
        Random rnd = new Random();
        // Random RGB with alpha 40 out of 255, so the result is a faint translucent tint. A new
        // value is picked on every onCreate, including after recreation.
        backColor = Color.argb(40, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so no parent layout params are applied here; the fragment
        // manager attaches the returned view.
        final View view = inflater.inflate(R.layout.fragment_product_list, null);
        List<ProductItem> productItemsList = new ArrayList<>();
        // Converts the one-based page to a sub-item index. If no sub-item exists, the list stays
        // empty and the page shows only the next-category block and the constructor area.
        MenuItem menuItem = Repository.getMenuSubItemByIndex(pageNumber - 1);
        if (menuItem != null) productItemsList = menuItem.getProductItemList();

        LinearLayout linearLayout = view.findViewById(R.id.holder_list_products);
        int count = productItemsList.size();
        // The index advances twice per pass, once in the body and once in the header, so each row
        // takes two products. For count 5 the rows are (0,1), (2,3) and (4,null).
        for (int i = 0; i < count; i++) {
            HolderProductItemRow holderProductItemRow = new HolderProductItemRow();
            holderProductItemRow.setLeftItem(productItemsList.get(i));
            i++;
            if (i < count) {
                holderProductItemRow.setRightItem(productItemsList.get(i));
            }else {
                // With an odd count, the last row gets a null right item, and
                // getViewRowHolderProductItem fills that side with a white placeholder.
                holderProductItemRow.setRightItem(null);
            }
            View viewRowHolderProductItem = getViewRowHolderProductItem(inflater, holderProductItemRow);
            if (linearLayout != null) {
                linearLayout.addView(viewRowHolderProductItem);
            }

        }

        //Добавляем блок "Перейти в категорию ..."
        View viewNextRightCategory = getViewButtonNextCategory(currentActivity.getLayoutInflater());
        // Added after the product loop so the next-category block ends up below every row. It is
        // inflated through the activity's inflater, not the one passed in.
        linearLayout.addView(viewNextRightCategory);


         btn_open_constructor = view.findViewById(R.id.btn_open_constructor);
        if (btn_open_constructor != null) {
            // The shape resource is set first so that getBackground() returns it. That drawable is
            // then cast to GradientDrawable and tinted with the primary color, so the resource
            // must be a shape drawable.
            btn_open_constructor.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            ((GradientDrawable) btn_open_constructor.getBackground()).setColor(ColorManager.getColorPrimary());
        }
        TextView tv_text_btn_constructor = view.findViewById(R.id.tv_text_btn_constructor);
        if (tv_text_btn_constructor != null) {
            // The button text uses the same buy-button text color setting as the product cards.
            tv_text_btn_constructor.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));

        }

        LinearLayout container_constructors = view.findViewById(R.id.container_constructors);
        if (container_constructors != null) {
            // Hidden by default. It becomes visible only when the sub-item for this page has at
            // least one constructor.
            container_constructors.setVisibility(View.GONE);

            //Установка изображения, если оно есть
            ImageView iv_constructor_item = view.findViewById(R.id.iv_constructor_item);
            // The page must not be -1 and must be below the size of Repository.getMenuItems().
            // With four menu items, pages 1 to 3 pass, and the sub-item lookup below again uses
            // pageNumber - 1.
            if (iv_constructor_item != null && pageNumber != -1 && pageNumber < Repository.getMenuItems().size()) {
                MenuItem menuSubItemByIndex = Repository.getMenuSubItemByIndex(pageNumber - 1);
                if (menuSubItemByIndex != null) {
                    List<ConstructorSimple> constructorList = menuSubItemByIndex.getConstructorSimpleList();
                    if (constructorList.size() > 0) {
                        container_constructors.setVisibility(View.VISIBLE);

                        // Only the first constructor in the list is offered; its name becomes the
                        // button text.
                        ConstructorSimple constructorItem = constructorList.get(0);
                        tv_text_btn_constructor.setText(constructorItem.getName());

                        String imgUrl = constructorItem.getImgUrl();
                        if (imgUrl != null && !imgUrl.isEmpty()) {
                            // The image view is made visible only when a non-empty URL exists;
                            // otherwise it keeps the visibility set in the layout.
                            iv_constructor_item.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(imgUrl)
                                    .into(iv_constructor_item);
                        }
                        // The constructor id is stored in the button tag and read back inside the
                        // click handler. This keeps the listener independent of local variables.
                        btn_open_constructor.setTag(constructorItem.getId());

                        btn_open_constructor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("kk_","begin onClick");
                                // Unboxing cast, so the tag must be an Integer, as set just above.
                                int id = (int) v.getTag();
                                Intent intentConstructor = new Intent(currentActivity, ConstructorActivity.class);
                                // ConstructorActivity receives the constructor id under the extra
                                // key "id".
                                intentConstructor.putExtra("id", id);
                                // The request is started on the activity, so CODE_ACTIVITY_CONSTRUCTOR is
                                // delivered to the activity's onActivityResult, not to this
                                // fragment.
                                currentActivity.startActivityForResult(intentConstructor, MainApp.CODE_ACTIVITY_CONSTRUCTOR);
                            }
                        });
                    }
                }
            }
        }


        return view;
    }


    /**
     * Добавляет кнопку "Следующая категория"
     */
    private View getViewButtonNextCategory(LayoutInflater layoutInflater) {
        // Inflated with a null root. The caller adds the result to the page list.
        View view = layoutInflater.inflate(R.layout.layout_btn_next_category, null);
        view.findViewById(R.id.root_view).setBackgroundColor(ColorManager.getColorWhite());

        TextView tv_btn_next = view.findViewById(R.id.tv_btn_next);

        ((GradientDrawable) tv_btn_next.getBackground()).setColor(ColorManager.getColorButton());
        tv_btn_next.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));

        // The host must be a CatalogProductActivity. It supplies the name of the category after
        // this page, and that name fills both texts below.
        String nameNextRightCategory = ((CatalogProductActivity) currentActivity).getNameNextRightCategory(pageNumber);
        tv_btn_next.setText(String.format("Перейти в \"%s\"", nameNextRightCategory));

        TextView tv_text_next = view.findViewById(R.id.tv_text_next);
        tv_text_next.setTextColor(ColorManager.getColorCommonText());
        tv_text_next.setText(String.format("Ещё у нас есть \"%s\"", nameNextRightCategory));

        // Tapping the button asks the host activity to slide to the next category. Nothing else on
        // this page changes.
        tv_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CatalogProductActivity) currentActivity).slideToRightNextCategory();
            }
        });

        return view;
    }

    /**
     * Создает HolderProductItemRow из двух товаров
     * Если товары имеют различную высоту, то
     * высота обоих layout-ов выравнивается относительно максимальной
     *
     * @param layoutInflater   LayoutInflater
     * @param holderProductRow HolderProductItemRow два товара
     */
    private View getViewRowHolderProductItem(LayoutInflater layoutInflater, HolderProductItemRow holderProductRow) {
        // Each row is a fresh inflation; its left and right holders receive the cards built below.
        View resultView = layoutInflater.inflate(R.layout.layout_holder_row_product_item, null);

        LinearLayout holder_row = resultView.findViewById(R.id.holder_row);
        LinearLayout holder_left_item = resultView.findViewById(R.id.holder_left_item);
        LinearLayout holder_right_item = resultView.findViewById(R.id.holder_right_item);

        //получаем левый товар
        ProductItem leftProduct = holderProductRow.getLeftItem();
        //Заполняем левый товар и добавляем его в контейнер
        if (leftProduct != null && holder_left_item != null) {
            // getViewProductItem returns null only for a null product, and a null result is simply
            // not added.
            LinearLayout viewProductItem = getViewProductItem(layoutInflater, leftProduct);
            if (viewProductItem != null) {
                holder_left_item.addView(viewProductItem);
            }
        }

        //Получаем правый товар
        ProductItem rightProduct = holderProductRow.getRightItem();

        if (rightProduct != null) {
            //Заполняем правый товар и добавляем его в контейнер
            LinearLayout viewProductItem;
            if (holder_right_item != null) {
                viewProductItem = getViewProductItem(layoutInflater, rightProduct);
                if (viewProductItem != null) {
                    holder_right_item.addView(viewProductItem);
                }
            }
        }else {
            // A white filler view takes the right half of a one-item row, so that side shows
            // white.
            View viewEmpty = new View(currentActivity);
            viewEmpty.setBackgroundColor(ColorManager.getColorWhite());
            holder_right_item.addView(viewEmpty);
        }

        // Runs for every row, whether or not it has a right item.
        Log.d("kk_", "pageNumber: " + pageNumber);

        //Выравниваем по высоте два товара
        if (leftProduct == null || rightProduct == null) return resultView;

        // The views are not attached yet, so they are measured by hand. The row is capped at the
        // screen width and each half at half of it, with height UNSPECIFIED so each reports its
        // natural content height. On a 1080 px wide screen each half is measured at most 540 px
        // wide.
        int widthScreen = HelperApp.GetWidthScreen(getActivity());
        //Устанавливаем ширину строки =  условной ширине экрана
        holder_row.measure(View.MeasureSpec.makeMeasureSpec(widthScreen, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //Устанавливаем ширину каждому из LinearLayout = 1/2 ширины экрана
        holder_left_item.measure(View.MeasureSpec.makeMeasureSpec(widthScreen/2, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The right half gets the same half-width limit as the left, so both cards wrap their text
        // at the same width before their heights are compared.
        holder_right_item.measure(View.MeasureSpec.makeMeasureSpec(widthScreen/2, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The root container of each card, found by id inside its half. Their measured heights are
        // the values compared below.
        LinearLayout container1 = holder_left_item.findViewById(R.id.container_product_item);
        LinearLayout container2 = holder_right_item.findViewById(R.id.container_product_item);


        // These getters return the sizes from the manual measure calls above; before those calls
        // they would read 0.
        int height1 = container1.getMeasuredHeight();
        int height2  = container2.getMeasuredHeight();
        int heightRow = holder_row.getMeasuredHeight();

        Log.d("kk_", String.format("Item1: %1$s; Item2: %2$s", leftProduct.getName(), rightProduct.getName()));
        Log.d("kk_", String.format("height1: %1$s; height2: %2$s; heightRow: %3$s", height1, height2, heightRow));

        // Keeps the taller card height. For 600 and 720, height1 becomes 720.
        if (height1 != height2) {
            height1 = height1 < height2 ? height2 : height1;
        }

        // If the whole row measured taller than the taller card, the height becomes heightRow +
        // 50. For heightRow 800 and height1 720, that gives 720 + 80 + 50 = 850.
        if (heightRow > height1) {
            height1 = height1 + (heightRow - height1) + 50;
        }

        // The same height is written into the existing layout params of both halves and both card
        // containers. Because the views have not been laid out yet, these values are used at their
        // first layout after the row is added.
        ViewGroup.LayoutParams layoutParams = holder_left_item.getLayoutParams();
        layoutParams.height = height1;

        layoutParams = holder_right_item.getLayoutParams();
        layoutParams.height = height1;

        layoutParams = container2.getLayoutParams();
        layoutParams.height = height1;

        layoutParams = container1.getLayoutParams();
        layoutParams.height = height1;

        return resultView;
    }


    /**
     * Passing gridLayout as root attaches the card right away, and inflate then returns gridLayout
     * itself. So the lookups below search through that whole parent, not just the new card.
     */
    private void addViewProductItem(LayoutInflater layoutInflater, ViewGroup gridLayout, ProductItem tempProductItem) {
        final View view = layoutInflater.inflate(R.layout.layout_single_small_product_item, gridLayout);
        //Установка стилей
        if (tempProductItem == null) return;

        // Image height is half the screen width times 0.9; on a 1080 px wide screen that is 486
        // px. The context must be an Activity for this cast.
        int heightImage = (int) (HelperApp.GetWidthScreen((Activity) view.getContext()) * 0.5 * 0.9);

        ImageView iv_img_product = view.findViewById(R.id.iv_img_product);
        if (iv_img_product != null) {
            ViewGroup.LayoutParams layoutParams = iv_img_product.getLayoutParams();
            layoutParams.height = heightImage;
            // The image is loaded only for a non-empty URL, and getImgUrl() must not return null
            // here.
            if (!tempProductItem.getImgUrl().equalsIgnoreCase("")) {
                Picasso.with(view.getContext())
                        .load(tempProductItem.getImgUrl())
                        .into(iv_img_product);
            }

            // The image holder gets the same height as the image, so a card keeps its image area
            // even before Picasso delivers the picture.
            RelativeLayout holder_img = view.findViewById(R.id.holder_img);
            if (holder_img != null) {
                layoutParams = holder_img.getLayoutParams();
                layoutParams.height = heightImage;
            }
        }

        TextView tv_property = view.findViewById(R.id.tv_property);
        if (tv_property != null) {
            // The property tag is shown with a fixed tint only when the text is non-empty;
            // otherwise it is removed from layout with GONE.
            if (!tempProductItem.getProperty().equals("")) {
                tv_property.setText(tempProductItem.getProperty());
                tv_property.setVisibility(View.VISIBLE);
                tv_property.setBackgroundResource(R.drawable.tags_round_corners_10dp);
                ((GradientDrawable) tv_property.getBackground()).setColor(Color.parseColor("#fff200"));
            } else {
                tv_property.setVisibility(View.GONE);
            }
        }

        TextView tv_weight = view.findViewById(R.id.tv_weight);
        if (tv_weight != null) {
            tv_weight.setText(tempProductItem.getWeight());
        }

        TextView tv_name = view.findViewById(R.id.tv_name);
        if (tv_name != null) tv_name.setText(tempProductItem.getName());

        TextView tv_description = view.findViewById(R.id.tv_description);
        if (tv_description != null) tv_description.setText(tempProductItem.getDescription());

        TextView tv_price = view.findViewById(R.id.tv_price);
        if (tv_price != null) {
            String currencyText = StorageSettingAppManager.getCurrencyText();
            // The price is written as returned by getPrice(), without the rounding and formatting
            // used in getViewProductItem.
            tv_price.setText(tempProductItem.getPrice() + " " + currencyText);
        }
    }


    /**
     * Builds one product card and returns it unattached. The caller places it in a row holder.
     */
    private LinearLayout getViewProductItem(LayoutInflater layoutInflater, ProductItem tempProductItem) {
        final View view = layoutInflater.inflate(R.layout.layout_single_small_product_item, null);
        Log.d(TAG_TEST, "tempProductItem.Id: " + tempProductItem.getId());
        //Установка стилей
        if (tempProductItem == null) return null;

        // Same image height rule as addViewProductItem: half the screen width times 0.9.
        int heightImage = (int) (HelperApp.GetWidthScreen((Activity) view.getContext()) * 0.5 * 0.9);

        ImageView iv_img_product = view.findViewById(R.id.iv_img_product);
        if (iv_img_product != null) {
            ViewGroup.LayoutParams layoutParams = iv_img_product.getLayoutParams();
            layoutParams.height = heightImage;
            if (!tempProductItem.getImgUrl().equalsIgnoreCase("")) {
                // Picasso scales the picture to 512 by 512 and shows the placeholder drawable
                // until loading finishes.
                Picasso.with(view.getContext())
                        .load(tempProductItem.getImgUrl())
                        .resize(512,512)
                        .placeholder(R.drawable.image_placeholder_2)
                        .into(iv_img_product);
            }

            RelativeLayout holder_img = view.findViewById(R.id.holder_img);
            if (holder_img != null) {
                layoutParams = holder_img.getLayoutParams();
                layoutParams.height = heightImage;
            }
        }

        TextView tv_property = view.findViewById(R.id.tv_property);
        if (tv_property != null) {
            if (!tempProductItem.getProperty().equals("")) {
                tv_property.setText(tempProductItem.getProperty());
                tv_property.setVisibility(View.VISIBLE);
                // The rounded shape is set before the tint so that the cast below gets a
                // GradientDrawable. Both colors come from the property settings.
                tv_property.setBackgroundResource(R.drawable.tags_round_corners_24dp);
                ((GradientDrawable) tv_property.getBackground()).setColor(Color.parseColor(COLOR_PROPERTY_BACKGROUND));
                tv_property.setTextColor(Color.parseColor(COLOR_PROPERTY_TEXT));
            } else {
                tv_property.setVisibility(View.GONE);
            }
        }

        TextView tv_bonuses_count = view.findViewById(R.id.tv_bonuses_count);
        if (tv_bonuses_count != null) {
            tv_bonuses_count.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            ((GradientDrawable) tv_bonuses_count.getBackground()).setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_bonuses_count.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));
            String bonusesDescription = tempProductItem.getBonusesDescription();
            tv_bonuses_count.setText(bonusesDescription);
            // The bonuses label is hidden when the description is empty; the description must not
            // be null, because equals is called on it.
            tv_bonuses_count.setVisibility(bonusesDescription.equals("") ? View.GONE : View.VISIBLE);

        }

        //Устанавливаем значение для веса
        TextView tv_weight = view.findViewById(R.id.tv_weight);
        if (tv_weight != null) {
            tv_weight.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            ((GradientDrawable) tv_weight.getBackground()).setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_weight.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));
            tv_weight.setText(tempProductItem.getWeight());
            // The weight tag is hidden when the weight is null or empty, so an empty tag never
            // shows.
            int visibility = tempProductItem.getWeight() == null || tempProductItem.getWeight().isEmpty() ? View.GONE : View.VISIBLE;
            tv_weight.setVisibility(visibility);
        }

        TextView tv_name = view.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
            tv_name.setText(tempProductItem.getName());
        }

        TextView tv_description = view.findViewById(R.id.tv_description);
        if (tv_description != null) {
            tv_description.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
            tv_description.setText(tempProductItem.getDescription());
        }

        RelativeLayout rl_holder_old_price = view.findViewById(R.id.rl_holder_old_price);
        if (rl_holder_old_price != null) {
            // Rounded to a whole number and then stored as a float, so the string passed to
            // formatBalance ends in ".0". For example, 349.6 becomes "350.0".
            float classicPrice = Math.round(tempProductItem.getPrice_discounted());
            TextView tv_price_old = view.findViewById(R.id.tv_price_old);
            if (tv_price_old != null) {
                tv_price_old.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
                tv_price_old.setText(HelperApp.formatBalance(classicPrice + "") + " " + StorageSettingAppManager.getCurrencyText());
            }

            // The old-price block shows only when that value is neither 0 nor -1.
            boolean showOldPrice = classicPrice != 0 && classicPrice != -1;
            rl_holder_old_price.setVisibility(showOldPrice ? View.VISIBLE : View.GONE);
            if (showOldPrice) {
                //Применяем стили
                LinearLayout ll_line_1 = rl_holder_old_price.findViewById(R.id.ll_line_1);
                if (ll_line_1 != null) {
                    // measure(0, 0) measures with both specs UNSPECIFIED, giving the block's
                    // natural width. ll_line_1 is then sized to that width.
                    rl_holder_old_price.measure(0, 0);
                    ViewGroup.LayoutParams layoutParams = ll_line_1.getLayoutParams();
                    layoutParams.width = rl_holder_old_price.getMeasuredWidth();
                }
            }

        }


        TextView tv_price = view.findViewById(R.id.tv_price);
        if (tv_price != null) {
            tv_price.setTextColor(Color.parseColor(COLOR_PRICE_TEXT));

            // The current price uses the same rounding and formatting steps as the old price,
            // followed by the currency text.
            float price = Math.round(tempProductItem.getPrice());
            String currencyText = StorageSettingAppManager.getCurrencyText();
            tv_price.setText(HelperApp.formatBalance(price + "") + " " + currencyText);
        }

        final LinearLayout holder_btns = view.findViewById(R.id.holder_btns);

        // The basket is available only when the host activity implements IBasket. Without it, the
        // buttons still animate but change no basket.
        IBasket iBasket = null;
        if (currentActivity instanceof IBasket) {
            iBasket = (IBasket) currentActivity;
        }
        // Final copies are made for the anonymous click listeners. Each listener checks its copy
        // for null and then casts currentActivity again.
        final IBasket basketForBuy = iBasket;
        TextView tv_btn_buy = view.findViewById(R.id.tv_btn_buy);
        if (tv_btn_buy != null) {
            // The product goes in the tag, and the listener reads it back from the view it
            // receives.
            tv_btn_buy.setTag(tempProductItem);
            tv_btn_buy.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            ((GradientDrawable) tv_btn_buy.getBackground()).setColor(ColorManager.getColorButton());
            tv_btn_buy.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));

            tv_btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (basketForBuy != null) {
                        IBasket iBasket = (IBasket) currentActivity;
                        ProductItem tag = (ProductItem) v.getTag();
                        // Products with modifier groups go to ModifiersForProductActivity first,
                        // with ModifiersForProductActivity.CODE_ACTIVITY. The result goes to the host activity, since the
                        // activity starts it. The early return skips the buy-to-counter swap.
                        if(tempProductItem.getModGroups().size()>0)
                        {
                            Intent intent = new Intent(currentActivity, ModifiersForProductActivity.class);
                            intent.putExtra("productItem",tempProductItem);
                            currentActivity.startActivityForResult(intent, ModifiersForProductActivity.CODE_ACTIVITY);
                            return;
                        }
                        else {
                            // Adds one unit and sends a metrics event. The counter text is then
                            // read back from the basket rather than incremented locally, so it
                            // shows the basket's total for this product id.
                            iBasket.addProduct(tag, 1);
                            MainApp.metricaEvent("Добавлен товар в корзину", tag.getName());

                            // The buy button's parent is expected to be a RelativeLayout that also
                            // contains the counter.
                            RelativeLayout holder_product_item = (RelativeLayout) v.getParent();
                            TextView tv_count_product = holder_product_item.findViewById(R.id.tv_count_product);

                            if (tv_count_product != null) {
                                //Установка количества в корзине для товара
                                int countProductItemsById = iBasket.getCountProductItemsById(tag.getId());
                                tv_count_product.setText(countProductItemsById + "");
                            }
                        }
                    }

                    // Swaps the buy button for the counter controls. The button fades with hide_2
                    // and holder_btns appears when show_2 starts. This also runs when no basket
                    // exists, but not for products with modifier groups, which return early.
                    LinearLayout holder_btns = ((RelativeLayout) v.getParent()).findViewById(R.id.holder_btns);
                    Animation animHide = AnimationUtils.loadAnimation(v.getContext(), R.anim.hide_2);
                    animHide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // INVISIBLE rather than GONE keeps the button's space, so the card
                            // layout does not shift.
                            v.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.startAnimation(animHide);


                    Animation animShow = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_2);
                    animShow.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // holder_btns is made visible as the show animation starts, so the
                            // fade-in is seen.
                            holder_btns.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                    if (holder_btns != null) {
                        holder_btns.startAnimation(animShow);
                    }
                }
            });
        }

        // Same basket reference as the buy button, in a separate final copy for this listener.
        final IBasket basketForRemove = iBasket;

        TextView btn_remove_product = view.findViewById(R.id.tv_remove_product);
        if (btn_remove_product != null) {
            btn_remove_product.setTag(tempProductItem);
            btn_remove_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            btn_remove_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));

            btn_remove_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductItem tag = (ProductItem) v.getTag();
                    // Without a product in the tag there is no id to remove, so the click only
                    // logs an error.
                    if (tag == null) {

                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо рабтать");
                        return;
                    }
                    int idProduct = tag.getId();

                    int countInBasket = 0;
                    if (basketForRemove != null) {
                        IBasket iBasket = (IBasket) currentActivity;

                        // Removes one unit, then reads the remaining count back from the basket
                        // for the counter text.
                        iBasket.removeProduct(idProduct, 1);
                        countInBasket = iBasket.getCountProductItemsById(idProduct);
                        // The minus button's parent is expected to be the holder_btns LinearLayout
                        // that contains the counter.
                        LinearLayout holder_btns = (LinearLayout) v.getParent();
                        TextView tv_count_product = holder_btns.findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText(countInBasket + "");
                        }
                    }

                    // When the count reaches 0, the counter controls fade out and the buy button
                    // fades back in. Without a basket the count stays 0, so every tap takes this
                    // path.
                    if (countInBasket == 0) {
                        LinearLayout holder_btns = (LinearLayout) v.getParent();
                        Animation animHide = AnimationUtils.loadAnimation(v.getContext(), R.anim.hide_2);
                        animHide.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder_btns.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder_btns.startAnimation(animHide);

                        // The controls' parent is expected to be the card RelativeLayout that
                        // holds the buy button.
                        RelativeLayout holder_product_item = (RelativeLayout) holder_btns.getParent();
                        final TextView btn_buy = holder_product_item.findViewById(R.id.tv_btn_buy);
                        Animation animShow = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_2);
                        animShow.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                btn_buy.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // If the buy button is missing, only an error is logged; the counter
                        // controls still hide.
                        if (btn_buy != null) {
                            btn_buy.startAnimation(animShow);
                        } else {
                            Log.e("kk_", "Не найдена кнопка \"В корзину\"");
                        }
                    }
                }
            });
        }

        final IBasket basketForAdd = iBasket;

        TextView btn_add_product = view.findViewById(R.id.tv_add_product);
        if (btn_add_product != null) {
            btn_add_product.setTag(tempProductItem);
            btn_add_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            btn_add_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));

            btn_add_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (basketForAdd != null) {
                        IBasket iBasket = (IBasket) currentActivity;
                        ProductItem tag = (ProductItem) v.getTag();
                        // Adds one unit; the count shown is the basket's total for this product id
                        // afterwards.
                        iBasket.addProduct(tag, 1);
                        MainApp.metricaEvent("Добавлен товар в корзину", tag.getName());

                        // The plus button's parent is expected to be holder_btns, where the
                        // counter text lives.
                        LinearLayout holder_btns = (LinearLayout) v.getParent();
                        TextView tv_count_product = holder_btns.findViewById(R.id.tv_count_product);

                        if (tv_count_product != null) {
                            //Установка количества в корзине для товара
                            int countProductInBasket = iBasket.getCountProductItemsById(tag.getId());
                            tv_count_product.setText(countProductInBasket + "");
                        }
                    }
                }
            });
        }

        TextView tv_count_product = view.findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            // The counter uses the description text color setting.
            tv_count_product.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
        }


        // Restores the card state when it is rebuilt. If the basket already holds this product,
        // the counter shows its count and the buy button is hidden. This step expects
        // tv_count_product, holder_btns and tv_btn_buy to be found in the layout.
        if (iBasket != null){
            int countInBasket = iBasket.getCountProductItemsById(tempProductItem.getId());
            if (countInBasket > 0) {
                tv_count_product.setText(countInBasket + "");
                holder_btns.setVisibility(View.VISIBLE);
                tv_btn_buy.setVisibility(View.INVISIBLE);
            }
        }


        // The root of the card layout must be a LinearLayout for this cast.
        return (LinearLayout) view;
    }
    private void goToConstructorActivity() {

    }


}

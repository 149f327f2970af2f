/*
 * Shows bonus products as a two-column grid inside the hosting activity. The host supplies the
 * data: creating the view or pulling to refresh asks an ITaskGettingBonusProductsList host to
 * start a load, and the result comes back through setProductsList, which stops the refresh spinner
 * and rebuilds every row. Each row is inflated from a layout and filled with one or two item
 * cards, and when both sides are filled they get a common height. Card colours come from settings
 * read when the fragment is constructed. Each card's buy, add and remove buttons change bonus
 * counts through an IBasket host and animate between the buy button and the counter panel.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.HolderProductItemRow;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.Inteface.IBonusProductsList;
import ru.dalnedor.otf.core.Inteface.ITaskGettingBonusProductsList;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class BonusProductsListFragment extends Fragment implements IToLog, IBonusProductsList {
    /**
     * The log tag is built from the runtime class's simple name, so a subclass logs under its own
     * name.
     */
    String TAG_TEST = "otf_" + getClass().getSimpleName();
    /**
     * Gates ToLog. It is public and starts as true, so debug logging stays on unless a caller
     * clears it.
     */
    public boolean isTest = true;

    private SwipeRefreshLayout refresh1;
    private LinearLayout holder_list_products;

    /**
     * Null until getBonusProductsList or setProductsList first runs. setProductsList stores the
     * caller's list object itself, so later changes to that list show up here, but they are not
     * drawn until the next rebuild.
     */
    private List<ProductItem> mBonusProductsList;
    /**
     * These colour strings are read from Repository settings once, when the instance is
     * constructed. They are only parsed by Color.parseColor while cards are built, so a value
     * parseColor rejects makes card building throw at that point, not here.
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
     * Taken from a different settings group from the card colours and used only for the root
     * view's background in initObjects.
     */
    private final String COLOR_BACKGROUND = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");

    /**
     * Set in onCreateView and read later by the refresh listener and the add button, so it is null
     * until the view has been created.
     */
    private Activity currentActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToLog("onCreate " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToLog("onCreateView " + getClass().getSimpleName());
        currentActivity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_bonus_products_list, container, false);
        // initObjects has to run before the load request. The result is delivered to
        // setProductsList, which uses refresh1 and holder_list_products, so a result that arrived
        // earlier would hit null fields.
        initObjects(rootView);
        updateUIScheme();
        // A load is started only when the host implements ITaskGettingBonusProductsList. Otherwise
        // the grid stays empty until someone calls setProductsList.
        if (currentActivity instanceof ITaskGettingBonusProductsList){
            ((ITaskGettingBonusProductsList)currentActivity).createTaskGetBonusProductsList();
        }
        return rootView;
    }

    @Override
    public void ToLog(String message){
        if (isTest)
            Log.d(TAG_TEST, message);
    }

    /**
     * Looks up the swipe layout and the row container and throws NullPointerException at once if
     * the layout lacks either one. It then wires pull-to-refresh to the same load request and
     * paints the root background.
     */
    private void initObjects(View rootView) {
        refresh1 = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh1);
        holder_list_products = (LinearLayout) rootView.findViewById(R.id.holder_list_products);
        if (refresh1 == null) throw new NullPointerException("refresh1 is null");
        if (holder_list_products == null) throw new NullPointerException("holder_list_products is null");
        refresh1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only re-requests the load. The spinner is stopped in
                // setProductsList when the host hands back a result.
                if (currentActivity instanceof ITaskGettingBonusProductsList){
                    ((ITaskGettingBonusProductsList)currentActivity).createTaskGetBonusProductsList();
                }
            }
        });



        rootView.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
    }

    private void updateUIScheme() {
        ColorManager.getColorPrimary();
    }

    @Override
    public List<ProductItem> getBonusProductsList() {
        ToLog("begin getBonusProductsList");
        if (mBonusProductsList == null)
            mBonusProductsList = new ArrayList<>();
        return mBonusProductsList;
    }

    @Override
    public void setProductsList(List<ProductItem> bonusProductsList) {
        ToLog("begin setProductsList");
        refresh1.setRefreshing(false);
        if (bonusProductsList == null)
            mBonusProductsList = new ArrayList<>();
        else
            mBonusProductsList = bonusProductsList;
        buildListProducts();
    }

    /**
     * Clears the container and rebuilds it from mBonusProductsList, taking items in pairs. For
     * example, 5 items give rows (0,1), (2,3) and (4, empty), which is 3 rows.
     */
    private void buildListProducts(){
        ToLog("begin buildListProducts");
        holder_list_products.removeAllViews();
        int countElements = mBonusProductsList.size();
        ToLog("Элементов в списке:" + countElements);
        for (int i = 0; i < countElements; i++){
            HolderProductItemRow holderProductItemRow = new HolderProductItemRow();
            holderProductItemRow.setLeftItem(mBonusProductsList.get(i));
            // This extra step plus the loop's own increment moves two items per row. The bounds
            // check below leaves the right slot null when the count is odd.
            i += 1;
            if (i < countElements) {
                holderProductItemRow.setRightItem(mBonusProductsList.get(i));
            } else {
                holderProductItemRow.setRightItem(null);
            }
            // Uses getActivity() for the inflater, so the fragment must still be attached while
            // rows are built.
            View viewRowHolderProductItem = getViewRowHolderProductItem(getActivity().getLayoutInflater(), holderProductItemRow);
            ToLog("Создали держатель строки с двумя продуктами. " + (viewRowHolderProductItem == null));
            if (holder_list_products != null){
                holder_list_products.addView(viewRowHolderProductItem);
            }
        }
    }

    /**
     * Inflates one row with no parent, fills the left and right holders with cards when their
     * items are present, and then evens out the heights of a full row. A row with a single item
     * keeps its natural height.
     */
    private View getViewRowHolderProductItem(LayoutInflater inflater, HolderProductItemRow holderProductItemRow) {
        ToLog("begin getViewRowHolderProductItem");
        View rowHolder = inflater.inflate(R.layout.layout_holder_row_product_item, null);
        LinearLayout holder_row = (LinearLayout) rowHolder.findViewById(R.id.holder_row);
        LinearLayout holderLeft = (LinearLayout) rowHolder.findViewById(R.id.holder_left_item);
        LinearLayout holderRight = (LinearLayout) rowHolder.findViewById(R.id.holder_right_item);
        ProductItem leftProductItem = holderProductItemRow.getLeftItem();
        if (leftProductItem != null && holderLeft != null) {
            View productItemView = getViewProductItem(inflater, leftProductItem);
            if (productItemView != null)
                holderLeft.addView(productItemView);
        }
        ProductItem rightProductItem = holderProductItemRow.getRightItem();
        if (rightProductItem != null && holderRight != null) {
            View productItemView = getViewProductItem(inflater, rightProductItem);
            if (productItemView != null)
                holderRight.addView(productItemView);
        }

        // Both items in a row get the height of the taller one
        if(leftProductItem != null && rightProductItem != null) {
            // Measures the row at up to the full screen width and each holder at up to half of it,
            // with unlimited height, to get their natural heights before layout. For example, a
            // 1080 px screen gives each side up to 540 px.
            int widthDisplay = HelperApp.GetWidthScreen(getActivity());
            int itemWidth = widthDisplay / 2;
            holder_row.measure(View.MeasureSpec.makeMeasureSpec(widthDisplay, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holderLeft.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holderRight.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The item layout must contain container_product_item, because leftContainer and
            // rightContainer are used without a null check.
            LinearLayout leftContainer = (LinearLayout) holderLeft.findViewById(R.id.container_product_item);
            LinearLayout rightContainer = (LinearLayout) holderRight.findViewById(R.id.container_product_item);
            // Heights are read from the inner card containers, not from the holders, because the
            // containers hold each card's content.
            int height1 = leftContainer.getMeasuredHeight();
            int height2 = rightContainer.getMeasuredHeight();
            int heightRow = holder_row.getMeasuredHeight();
            Log.d("kk_", String.format("Item1: %1$s; Item2: %2$s", leftProductItem.getName(), rightProductItem.getName()));
            Log.d("kk_", String.format("height1: %1$s; height2: %2$s; heightRow: %3$s", height1, height2, heightRow));
            // Takes the taller of the two cards. For example, heights 400 and 460 give 460.
            int maxHeight = height1;
            if (height1 != height2) {
                if (height1 < height2) {
                    maxHeight = height2;
                }
            }
            // If the measured row is taller than the tallest card, the height becomes the row
            // height plus 50. For example, row 500 and card 460 give delta 40, so 460 + 40 + 50 =
            // 550 px.
            if (heightRow > maxHeight){
                int delta = heightRow - maxHeight;
                maxHeight += delta + 50;
            }
            // The same height is written into the layout params of both holders and both
            // containers. It takes effect when the row is laid out after being added to the list.
            ViewGroup.LayoutParams p1 = holderLeft.getLayoutParams();
            p1.height = maxHeight;
            ViewGroup.LayoutParams p2 = holderRight.getLayoutParams();
            p2.height = maxHeight;

            rightContainer.getLayoutParams().height = maxHeight;
            leftContainer.getLayoutParams().height = maxHeight;

        }
        return rowHolder;
    }

    /**
     * Builds one product card. Most child views are looked up and filled only if the layout
     * contains them. The counter, the button panel and the buy button are also used without checks
     * in the final step.
     */
    private LinearLayout getViewProductItem(LayoutInflater inflater, ProductItem tempProductItem) {
        View rootProductItem = inflater.inflate(R.layout.layout_single_small_product_item, null);
        Log.d(TAG_TEST, "tempProductItem.Id: " + tempProductItem.getId());
        if (tempProductItem == null)
            return null;
        ImageView iv_img_product;
        // The cast relies on the inflater coming from the activity, which the row builder
        // supplies, so the card's context is an Activity.
        int screenWidth = HelperApp.GetWidthScreen((Activity) rootProductItem.getContext());
        // The image is 45% of the screen width. For example, 1080 px gives 486 px, which is used
        // for both the image and its holder.
        int imgHeight = (int) ((double) screenWidth * 0.5 * 0.9);

        iv_img_product = (ImageView) rootProductItem.findViewById(R.id.iv_img_product);
        if (iv_img_product != null) {
            iv_img_product.getLayoutParams().height = imgHeight;
            // An empty URL skips Picasso, so the image view keeps its layout default. A non-empty
            // URL shows the placeholder until the image loads.
            if (!tempProductItem.getImgUrl().equalsIgnoreCase("")) {
                Picasso.with(rootProductItem.getContext()).load(tempProductItem.getImgUrl()).placeholder(R.drawable.image_placeholder_2).into(iv_img_product);
            }
            RelativeLayout holderImg = (RelativeLayout) rootProductItem.findViewById(R.id.holder_img);
            if (holderImg != null) {
                holderImg.getLayoutParams().height = imgHeight;
            }
        }

        //Наклейка на изображение
        TextView tv_property = (TextView) rootProductItem.findViewById(R.id.tv_property);
        if (tv_property != null) {
            // The sticker is hidden when the property text is empty. Otherwise the rounded
            // background is set before the getBackground cast, so the cast relies on that drawable
            // resource being a shape drawable.
            if (tempProductItem.getProperty().equals("")) {
                tv_property.setVisibility(View.GONE);
            } else {
                tv_property.setText(tempProductItem.getProperty());
                tv_property.setVisibility(View.VISIBLE);
                tv_property.setBackgroundResource(R.drawable.tags_round_corners_24dp);
                GradientDrawable drawable = (GradientDrawable) tv_property.getBackground();
                drawable.setColor(Color.parseColor(COLOR_PROPERTY_BACKGROUND));
                tv_property.setTextColor(Color.parseColor(COLOR_PROPERTY_TEXT));
            }
        }

        //Количество бонусов
        TextView tv_bonuses_count = (TextView) rootProductItem.findViewById(R.id.tv_bonuses_count);
        if (tv_bonuses_count != null) {
            // The bonus badge reuses the weight badge colours and is hidden when its text is
            // empty.
            tv_bonuses_count.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable drawable = (GradientDrawable) tv_bonuses_count.getBackground();
            drawable.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_bonuses_count.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));
            String tempText = tempProductItem.getBonusesDescription();
            tv_bonuses_count.setText(tempText);
            tv_bonuses_count.setVisibility(tempText.equals("") ? View.GONE : View.VISIBLE);
        }

        //Вес
        TextView tv_weight = (TextView) rootProductItem.findViewById(R.id.tv_weight);
        if (tv_weight != null) {
            tv_weight.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable drawable = (GradientDrawable) tv_weight.getBackground();
            drawable.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_weight.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));
            String tempText = tempProductItem.getWeight();
            tv_weight.setText(tempText);
            tv_weight.setVisibility(tempText.equals("") ? View.GONE : View.VISIBLE);
        }

        //наименование товара
        TextView tv_name = (TextView) rootProductItem.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
            tv_name.setText(tempProductItem.getName());
        }

        //Описание товара
        TextView tv_description = (TextView) rootProductItem.findViewById(R.id.tv_description);
        if (tv_description != null) {
            tv_description.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
            tv_description.setText(tempProductItem.getDescription());
        }

        //Старая цена (цена со скидкой)
        RelativeLayout rl_holder_old_price = (RelativeLayout) rootProductItem.findViewById(R.id.rl_holder_old_price);
        if (rl_holder_old_price != null) {
            // The price is rounded to a whole value but kept as a float, so the string passed to
            // formatBalance looks like "150.0" for 149.6.
            float tempPriceValue = Math.round(tempProductItem.getPrice_discounted());
            TextView tv_price_old = (TextView) rootProductItem.findViewById(R.id.tv_price_old);
            if (tv_price_old != null) {
                tv_price_old.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
                tv_price_old.setText(HelperApp.formatBalance("" + tempPriceValue) + " " + StorageSettingAppManager.getCurrencyText());
            }
            // The old-price block shows only when the rounded value is neither 0 nor -1, so 0.4
            // rounds to 0 and hides it. The text is still set while the block is hidden.
            boolean isHolderVisible = (tempPriceValue != 0f) && (tempPriceValue != -1f);
            rl_holder_old_price.setVisibility(isHolderVisible ? View.VISIBLE : View.GONE);
            if (isHolderVisible) {
                LinearLayout ll_line_1 = (LinearLayout) rl_holder_old_price.findViewById(R.id.ll_line_1);
                if (ll_line_1 != null) {
                    // measure(0, 0) means unspecified in both directions, giving the holder's
                    // natural width, which is then copied to ll_line_1 so both have the same
                    // width.
                    rl_holder_old_price.measure(0, 0);
                    ll_line_1.getLayoutParams().width = rl_holder_old_price.getMeasuredWidth();
                }
            }
        }

        //Цена товара
        TextView tv_price = (TextView) rootProductItem.findViewById(R.id.tv_price);
        if (tv_price != null) {
            tv_price.setTextColor(Color.parseColor(COLOR_PRICE_TEXT));
            // Rounded prices above zero are shown with the currency text. Otherwise the product's
            // price text is used. For example, 0.3 rounds to 0 and shows getPriceText().
            float temp = Math.round(tempProductItem.getPrice());
            if (temp > 0) {
                tv_price.setText(HelperApp.formatBalance("" + temp) + " " + StorageSettingAppManager.getCurrencyText());
            } else {
                tv_price.setText(tempProductItem.getPriceText());
            }
        }

        //Функции обратки кнопки купить товар
        LinearLayout holder_btns = (LinearLayout) rootProductItem.findViewById(R.id.holder_btns);
        TextView tv_btn_buy = (TextView) rootProductItem.findViewById(R.id.tv_btn_buy);
        if (tv_btn_buy != null) {
            // The product is stored as the view tag so the click listener reads it from the
            // clicked view.
            tv_btn_buy.setTag(tempProductItem);
            tv_btn_buy.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            GradientDrawable gradientDrawable = (GradientDrawable) tv_btn_buy.getBackground();
            gradientDrawable.setColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_btn_buy.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewBuyBtn) {
                    // The basket is reached through the button's context, while the add button
                    // goes through currentActivity.
                    Context viewContext = viewBuyBtn.getContext();
                    if (viewContext instanceof IBasket){
                        IBasket iBasket = (IBasket)viewContext;
                        float sumRequireBasket = iBasket.getTotalSumBasket();
                        // When the basket total is under 700, an info dialog is shown and the
                        // click stops: nothing is added and the buttons stay as they are.
                        if (sumRequireBasket < 700f){
                            MessageManager.ShowInfoDialog(viewBuyBtn.getContext(), viewBuyBtn.getResources().getString(R.string.text_required_action_for_add_bonus_product));
                            return;
                        }
                        ProductItem productItem = (ProductItem)viewBuyBtn.getTag();
                        iBasket.addBonusProduct(productItem, 1);
                        MainApp.metricaEvent("Добавлен бонусный товар в корзину", productItem.getName());
                        // Assumes the buy button's parent is a RelativeLayout that also contains
                        // the counter.
                        RelativeLayout parentBlock = (RelativeLayout)viewBuyBtn.getParent();
                        TextView tv_count_product = (TextView) parentBlock.findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText("" + iBasket.getCountBonusProductItemsById(productItem.getId()));
                        }
                    }
                    // The swap animation below runs whether or not the context is an IBasket.
                    RelativeLayout parentBlock = (RelativeLayout)viewBuyBtn.getParent();
                    LinearLayout panelBtns = (LinearLayout) parentBlock.findViewById(R.id.holder_btns);
                    // The buy button fades out with hide_2 and becomes INVISIBLE at the end, so it
                    // keeps its space. The button panel becomes visible as soon as show_2 starts.
                    Animation anim = AnimationUtils.loadAnimation(viewBuyBtn.getContext(), R.anim.hide_2);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation anim) {
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            viewBuyBtn.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }
                    });
                    viewBuyBtn.startAnimation(anim);

                    Animation anim2 = AnimationUtils.loadAnimation(viewBuyBtn.getContext(), R.anim.show_2);
                    anim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation anim2) {
                            panelBtns.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation anim2) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation anim2) {
                        }
                    });
                    if (panelBtns != null)
                        panelBtns.startAnimation(anim2);
                }
            });
        }

        //кнопка удалить
        TextView tv_remove_product = (TextView) rootProductItem.findViewById(R.id.tv_remove_product);
        // The remove button takes one unit of this product out of the basket and falls back to the
        // buy button once none are left.
        if (tv_remove_product != null) {
            tv_remove_product.setTag(tempProductItem);
            tv_remove_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_remove_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_remove_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewRemoveBtn) {
                    ProductItem productItem = (ProductItem)viewRemoveBtn.getTag();
                    // Without a tagged product there is nothing to remove, so the click only logs
                    // an error.
                    if (productItem == null) {
                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо работать");
                        return;
                    }
                    int productItemId = productItem.getId();
                    int countProductItems = 0;
                    Context viewContext = viewRemoveBtn.getContext();
                    if (viewContext instanceof IBasket){
                        IBasket iBasket = (IBasket)viewContext;
                        float sumRequireBasket = iBasket.getTotalSumBasket();
                        // The remove button is gated by the same basket-total threshold as buying,
                        // so under 700 even removal shows the dialog and stops.
                        if (sumRequireBasket < 700f){
                            MessageManager.ShowInfoDialog(viewRemoveBtn.getContext(), viewRemoveBtn.getResources().getString(R.string.text_required_action_for_add_bonus_product));
                            return;
                        }
                        iBasket.removeBonusProduct(productItemId, 1);
                        countProductItems = iBasket.getCountBonusProductItemsById(productItemId);
                        // Assumes the remove button's parent is the LinearLayout button panel that
                        // also holds the counter.
                        LinearLayout blockHolderBtns = (LinearLayout)viewRemoveBtn.getParent();
                        TextView tv_count_product = (TextView) blockHolderBtns.findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText("" + countProductItems);
                        }
                    }
                    // countProductItems starts at 0, so a context that is not an IBasket also
                    // takes this branch. The panel fades out to INVISIBLE and the buy button is
                    // shown again.
                    if (countProductItems == 0){
                        LinearLayout panelBtns = (LinearLayout)viewRemoveBtn.getParent();
                        Animation anim = AnimationUtils.loadAnimation(viewRemoveBtn.getContext(), R.anim.hide_2);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation anim) {
                            }

                            @Override
                            public void onAnimationEnd(Animation anim) {
                                panelBtns.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation anim) {
                            }
                        });
                        panelBtns.startAnimation(anim);


                        // The panel's parent is assumed to be the RelativeLayout that also holds
                        // the buy button, the same parent the buy button's click handler uses.
                        RelativeLayout parentBlock = (RelativeLayout)panelBtns.getParent();
                        final TextView btn_buy = (TextView) parentBlock.findViewById(R.id.tv_btn_buy);
                        Animation anim2 = AnimationUtils.loadAnimation(viewRemoveBtn.getContext(), R.anim.show_2);
                        anim2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation anim2) {
                                btn_buy.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationEnd(Animation anim2) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation anim2) {
                            }
                        });
                        if (btn_buy != null) {
                            btn_buy.startAnimation(anim2);
                        } else {
                            Log.e("kk_", "Не найдена кнопка \"В корзину\"");
                        }
                    }
                }
            });
        }

        //кнопка добавить
        TextView tv_add_product = (TextView) rootProductItem.findViewById(R.id.tv_add_product);
        // The add button adds one more unit behind the same threshold check but never hides the
        // panel. Its basket comes from currentActivity, so it does nothing before onCreateView has
        // run.
        if (tv_add_product != null) {
            tv_add_product.setTag(tempProductItem);
            tv_add_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_add_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_add_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewAddBtn) {
                    if (currentActivity instanceof IBasket){
                        IBasket iBasket = (IBasket)currentActivity;
                        float sumRequireBasket = iBasket.getTotalSumBasket();
                        if (sumRequireBasket < 700f){
                            MessageManager.ShowInfoDialog(viewAddBtn.getContext(), viewAddBtn.getResources().getString(R.string.text_required_action_for_add_bonus_product));
                            return;
                        }
                        ProductItem productItem = (ProductItem)viewAddBtn.getTag();
                        iBasket.addBonusProduct(productItem, 1);
                        MainApp.metricaEvent("Добавлен бонусный товар в корзину", productItem.getName());
                        // Assumes the add button sits directly in the LinearLayout panel that
                        // holds the counter.
                        LinearLayout parentBlock = (LinearLayout)viewAddBtn.getParent();
                        TextView tv_count_product = (TextView) parentBlock.findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText("" + iBasket.getCountBonusProductItemsById(productItem.getId()));
                        }
                    }
                }
            });
        }

        TextView count_product = (TextView) rootProductItem.findViewById(R.id.tv_count_product);
        if (count_product != null) {
            count_product.setTextColor(Color.parseColor(COLOR_BACK_BTN_BUY));
        }


        // Restores the starting state when the card is built. If the basket already holds this
        // product, the counter shows its quantity, the panel is visible and the buy button is
        // INVISIBLE. These three views are used without null checks, so the card layout must
        // contain them.
        Context context = getContext();
        if (context instanceof IBasket){
            int quantity = ((IBasket)context).getCountBonusProductItemsById(tempProductItem.getId());
            if (quantity > 0) {
                count_product.setText("" + quantity);
                holder_btns.setVisibility(View.VISIBLE);
                tv_btn_buy.setVisibility(View.INVISIBLE);
            }
        }

        // The cast requires the card layout's root element to be a LinearLayout.
        return (LinearLayout) rootProductItem;
    }
}

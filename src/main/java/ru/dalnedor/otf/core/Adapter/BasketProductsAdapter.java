/*
 * Binds each basket entry to a row inflated from layout_basket_item. The row's controls are
 * coloured from template settings that the constructor reads once. getView reuses a recycled row
 * when one is passed in. It shows either the buy button or the quantity panel depending on the
 * entry's Count, loads the product image, and disables add and remove for promotional items. Every
 * button handler works through the hosting activity when it implements IBasket and branches on the
 * public TypeProduct field, so the caller must set that field before rows are bound.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.BasketActivity;
import ru.dalnedor.otf.ModifiersForProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.BasketItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;

public class BasketProductsAdapter extends BaseAdapter implements IToLog {

    /**
     * Colour strings for the row controls, each later passed to Color.parseColor in getView, so
     * every value returned by Repository must be a colour string parseColor accepts or binding a
     * row throws IllegalArgumentException.
     */
    private final String COLOR_BACK_BTN_DECREASE;
    private final String COLOR_TEXT_BTN_DECREASE;
    private final String COLOR_BACK_BTN_INCREASE;
    private final String COLOR_TEXT_BTN_INCREASE;
    private final String COLOR_BORDER_FIELD_COUNT;
    private final String COLOR_TEXT_FIELD_COUNT;
    private final String COLOR_BACK_FIELD_COUNT;
    private final String COLOR_TEXT_PRICE;
    private final String COLOR_BORDER_DEL_BTN;
    private final String COLOR_BACK_DEL_BTN;
    private final String COLOR_TEXT_DEL_BTN;
    private LayoutInflater inflater = null;
    /**
     * The tag is built from the runtime class name, so a subclass logs under its own name.
     */
    String TAG_TEST = "otf_" + getClass().getSimpleName();
    /**
     * Starts as true, so ToLog writes every message to the debug log unless a caller switches it
     * off.
     */
    public boolean isTest = true;

    private Context context;
    private Activity currentActivity;
    /**
     * Read by getCount and getItem only; each position maps to one row, and the adapter itself
     * never adds to or removes from this list.
     */
    List<BasketItem> sourceList;
    /**
     * Selects which basket category every button handler acts on: judged by the IBasket calls
     * reached, 1 is ordinary products, 2 additional, 3 constructor and 4 bonus. Any other value
     * leaves the basket untouched.
     */
    public int TypeProduct = 1;

    /**
     * All colour settings are read once here, so later changes to those settings reach only a
     * newly created adapter.
     */
    public BasketProductsAdapter(Context context, List<BasketItem> sourceList){
        ToLog("create BasketProductsAdapter");
        this.COLOR_BACK_BTN_DECREASE = Repository.getSettingValue("TSNTemplatedDecreaseCountButton", "customBackgroundColor");
        this.COLOR_TEXT_BTN_DECREASE = Repository.getSettingValue("TSNTemplatedDecreaseCountButton", "customTextColor");
        this.COLOR_BACK_BTN_INCREASE = Repository.getSettingValue("TSNTemplatedIncreaseCountButton", "customBackgroundColor");
        this.COLOR_TEXT_BTN_INCREASE = Repository.getSettingValue("TSNTemplatedIncreaseCountButton", "customTextColor");
        this.COLOR_BORDER_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customBorderColor");
        this.COLOR_TEXT_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customTextColor");
        this.COLOR_BACK_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customBackgroundColor");
        this.COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customPriceTextColor");

        this.COLOR_BORDER_DEL_BTN = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customDeleteButtonBorderColor");
        this.COLOR_BACK_DEL_BTN = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customDeleteButtonBackgroundColor");
        this.COLOR_TEXT_DEL_BTN = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customDeleteButtonTintColor");
        this.context = context;
        this.sourceList = sourceList;
        // The cast is unconditional, so the context passed in must be an Activity or construction
        // fails with ClassCastException; this activity is later used for basket calls and for
        // starting the modifier editor.
        currentActivity = (Activity) context;

        // Taken from the same context and used by getView whenever no recycled row is supplied.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void ToLog(String str) {
        if (isTest)   Log.d(TAG_TEST, str);
    }

    @Override
    public int getCount() {
        return sourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return sourceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entry's id changes when earlier entries are
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View convertViewLayout;
        // List.get throws for a position outside the list, so positions must stay within getCount.
        final BasketItem currentBasketItem = (BasketItem)this.getItem(position);
        // A null entry hands back whatever row was passed in, possibly null, without binding
        // anything to it.
        if (currentBasketItem == null){
            return convertView;
        }

        // A recycled row still carries the previous entry's listeners, tags and visibility, which
        // is why every control below is reset on each call rather than only on inflation.
        convertViewLayout = convertView == null ? inflater.inflate(R.layout.layout_basket_item, null) : convertView;
        // The row's tag holds the whole entry so code holding the row can recover which basket
        // item it shows.
        convertViewLayout.setTag( currentBasketItem );


        /*** --- объект кнопки buy --- ***/
        TextView buyButton = (TextView) convertViewLayout.findViewById( R.id.tv_btn_buy );
        if(buyButton != null) {

            buyButton.setTextColor( ColorManager.getColorWhite() );
            // The background resource is set before getBackground because the cast to
            // GradientDrawable on the next line relies on that drawable being the background.
            buyButton.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            GradientDrawable drawableGradient =  (GradientDrawable) buyButton.getBackground();
            drawableGradient.setColor( ColorManager.getColorButton() );

            // Paired with the panel at the quantity panel's visibility check: Count 0 shows only
            // the buy button, any other count shows only the panel.
            buyButton.setVisibility( currentBasketItem.Count == 0 ? View.VISIBLE : View.GONE );

            // The click handler reads the product back from this tag, so it always acts on the
            // product of the row's latest bind.
            buyButton.setTag( currentBasketItem.ProductItem );

            buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // The panel is found through the button's parent, which must be a
                    // RelativeLayout or the cast throws on click.
                    final LinearLayout panelBtns = (LinearLayout) ((RelativeLayout) v.getParent()).findViewById( R.id.holder_panel_info );

                    Animation hideViewBtnClicked = AnimationUtils.loadAnimation( v.getContext(), R.anim.hide_2);
                    hideViewBtnClicked.setAnimationListener( new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) { }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // INVISIBLE rather than GONE keeps the button's space, so neighbouring
                            // views do not shift while the panel fades in.
                            v.setVisibility( View.INVISIBLE );
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });

                    v.startAnimation( hideViewBtnClicked );


                    // The basket change happens in this animation's onAnimationStart, so it only
                    // occurs when panelBtns exists and the animation is started at the end of the
                    // click.
                    Animation showPanelBtns = AnimationUtils.loadAnimation( v.getContext(), R.anim.show_2);
                    showPanelBtns.setAnimationListener( new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            panelBtns.setVisibility( View.VISIBLE );

                            Context currentContext = v.getContext();
                            // The view's own context is checked here, not currentActivity; the
                            // product is added only when that context implements IBasket.
                            if ( currentContext instanceof IBasket){

                                IBasket basket = (IBasket) currentContext;
                                ProductItem tagProductItem = (ProductItem) v.getTag();


                                // Only types 1, 2 and 4 are handled here; with type 3 the panel
                                // still appears but nothing is added.
                                if (TypeProduct == 1 ) {
                                    basket.addProduct(tagProductItem, 1);
                                    MainApp.metricaEvent("Добавлен товар в корзину", tagProductItem.getName() );
                                }

                                if (TypeProduct == 2 ) {
                                    basket.addAdditionalProduct(tagProductItem, 1);
                                    MainApp.metricaEvent("Добавлен дополнительный товар в корзину", tagProductItem.getName() );
                                }

                                if (TypeProduct == 4 ) {
                                    basket.addBonusProduct(tagProductItem, 1);
                                    MainApp.metricaEvent("Добавлен бонусный товар в корзину", tagProductItem.getName() );
                                }

                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });

                    if (panelBtns != null) {

                        panelBtns.startAnimation( showPanelBtns );
                    }

                }
            });

        }
        /** --- объект кнопки buy --- ***/


        // показываем/скрываем панель
        LinearLayout panelInfo = (LinearLayout) convertViewLayout.findViewById( R.id.holder_panel_info );
        if (panelInfo != null){
            // Shown for any non-zero count, e.g. Count 2 shows the panel and hides the buy button.
            panelInfo.setVisibility( currentBasketItem.Count != 0 ? View.VISIBLE : View.GONE );
        }
        // показываем/скрываем панель


        // логотип товара
        final ImageView logoImage = (ImageView) convertViewLayout.findViewById(R.id.iv_logo_product);
        if (logoImage != null) {

            // The URL is dereferenced by equalsIgnoreCase below, so getImgUrl must not return
            // null.
            String imgUrl = currentBasketItem.ProductItem.getImgUrl();

            // An empty URL skips loading and clears the picture a recycled row still shows.
            if (!imgUrl.equalsIgnoreCase("") ){

                // Shows the placeholder until the download finishes, then the image scaled to 150
                // by 150 pixels.
                Picasso.with(convertViewLayout.getContext())
                        .load( imgUrl )
                        .placeholder(R.drawable.image_placeholder_2)
                        .resize(150, 150)
                        .into(logoImage);
            } else {
                // Cancelling first stops a load still pending from an earlier bind of this row
                // from landing after the picture is cleared.
                Picasso.with(convertViewLayout.getContext()).cancelRequest(logoImage);
                logoImage.setImageDrawable(null);
            }

            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Only products with at least one modifier group open the editor; for others
                    // the tap does nothing.
                    if ((currentBasketItem.ProductItem.getModGroups().size() > 0)) {

                        // The position captured at bind time is handed to BasketActivity so it can
                        // tell which entry the returned edit belongs to.
                        if (currentActivity instanceof BasketActivity){
                            ((BasketActivity)currentActivity).setIndexEditingBasketItem(position);
                        }


                        Intent intent = new Intent(currentActivity, ModifiersForProductActivity.class);
                        intent.putExtra( "productItem", currentBasketItem.ProductItem );
                        intent.putExtra( "countProduct", currentBasketItem.Count );
                        intent.putExtra( "modeActivity", ModifiersForProductActivity.ModeActivity.EDIT.toString() );

                        // The result returns with ModifiersForProductActivity.CODE_ACTIVITY and opens the editor in EDIT
                        // mode with the current count.
                        currentActivity.startActivityForResult( intent, ModifiersForProductActivity.CODE_ACTIVITY );
                    }
                }
            });
        }

        // наименование товара
        TextView nameText = (TextView) convertViewLayout.findViewById( R.id.tv_name_product );
        if (nameText != null) {
            nameText.setText( currentBasketItem.ProductItem.getName() );
        }
        // наименование товара


        /*** --- объект кнопки remove --- ***/
        TextView removeButton = (TextView) convertViewLayout.findViewById( R.id.tv_remove_product );
        if(removeButton != null) {

            // Decrease-button colours from the settings are applied on every bind.
            removeButton.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_DECREASE));
            removeButton.setTextColor(Color.parseColor( COLOR_TEXT_BTN_DECREASE));
            removeButton.setTag( currentBasketItem.ProductItem );

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is re-set on every bind, so a null here means the row was bound with
                    // no product.
                    ProductItem tagProductItem = (ProductItem) v.getTag();

                    if (tagProductItem == null ){
                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо работать" );
                        return;
                    }

                    int currBasketProductId = tagProductItem.getId();
                    int Count = 0;

                    if (currentActivity instanceof IBasket) {

                        IBasket basket = (IBasket) currentActivity;

                        if (TypeProduct == 1 ) {

                            // A product without selected modifiers is decremented by id alone;
                            // otherwise the modifier list is passed so the matching variant loses
                            // one. In both cases the count is then read back by id.
                            if (tagProductItem.getSelectedModifiers().size() == 0) {
                                basket.removeProduct(currBasketProductId, 1);
                                Count = basket.getCountProductItemsById(currBasketProductId);
                            } else{
                                basket.removeProductWithModifiers(currBasketProductId, tagProductItem.getSelectedModifiers(), 1);
                                Count = basket.getCountProductItemsById(currBasketProductId);
                            }
                        }

                        if (TypeProduct == 2 ) {
                            basket.removeAdditionalProduct(currBasketProductId, 1);
                            Count = basket.getCountAdditionalProductItemsById(currBasketProductId);
                        }

                        if (TypeProduct == 3 ) {
                            basket.removeConstructorProduct(currBasketProductId, 1);
                            Count = basket.getCountConstructorProductItemsById(currBasketProductId);
                        }


                        if (TypeProduct == 4 ) {
                            basket.removeBonusProduct(currBasketProductId, 1);
                            Count = basket.getCountBonusProductItemsById(currBasketProductId);
                        }



                        // The count label is found through the button's parent, which must be a
                        // LinearLayout. It shows the count the basket reports after the change,
                        // e.g. 3 before a tap gives 2.
                        TextView textViewCount = (TextView) ( (LinearLayout)v.getParent() ).findViewById( R.id.tv_count_product );
                        if (textViewCount != null){
                            textViewCount.setText( Count + "" );
                        }

                    }

                }
            });

            //    Если товар по акции, недоступен для удаления
            if ( Repository.getPromoItemById(currentBasketItem.ProductItem.getId()) != null ){
                // Both branches set the enabled state because a recycled row may carry the
                // opposite state from its previous entry.
                removeButton.setEnabled( false );
            }else{
                removeButton.setEnabled( true );
            }

        }
        /*** --- объект кнопки remove --- ***/


        /*** --- объект кнопки add --- ***/
        TextView addButton = (TextView) convertViewLayout.findViewById( R.id.tv_add_product );
        if(addButton != null) {

            // Increase-button colours from the settings are applied on every bind.
            addButton.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_INCREASE));
            addButton.setTextColor(Color.parseColor( COLOR_TEXT_BTN_INCREASE));
            addButton.setTag( currentBasketItem.ProductItem );

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (currentActivity instanceof IBasket){

                        IBasket basket = (IBasket) currentActivity;

                        ProductItem tagProductItem = (ProductItem) v.getTag();
                        int currBasketProductId = tagProductItem.getId();
                        int Count = 0;

                        // Each branch adds one unit, reads the category's new count for this id
                        // and logs an analytics event, e.g. 1 in the basket becomes 2 and the
                        // label shows "2".
                        if (TypeProduct == 1 ) {
                            basket.addProduct(tagProductItem, 1);
                            Count = basket.getCountProductItemsById(currBasketProductId);

                            MainApp.metricaEvent("Добавлен товар в корзину", tagProductItem.getName() );
                        }


                        if (TypeProduct == 2 ) {
                            basket.addAdditionalProduct(tagProductItem, 1);
                            Count = basket.getCountAdditionalProductItemsById(currBasketProductId);
                            MainApp.metricaEvent("Добавлен дополнительный товар в корзину", tagProductItem.getName() );
                        }

                        if (TypeProduct == 3 ) {
                            basket.addConstructorProduct(tagProductItem, 1);
                            Count = basket.getCountConstructorProductItemsById(currBasketProductId);
                            MainApp.metricaEvent("Добавлен товар конструктора в корзину", tagProductItem.getName() );
                        }

                        if (TypeProduct == 4 ) {
                            basket.addBonusProduct(tagProductItem, 1);
                            Count = basket.getCountBonusProductItemsById(currBasketProductId);
                            MainApp.metricaEvent("Добавлен бонусный товар в корзину", tagProductItem.getName() );
                        }

                        // Same parent lookup as the remove handler, so the add button must also
                        // sit inside a LinearLayout with the count label.
                        TextView textViewCount = (TextView) ( (LinearLayout)v.getParent() ).findViewById( R.id.tv_count_product );
                        if (textViewCount != null){
                            textViewCount.setText( Count + "" );
                        }

                    }

                }
            });

            // если товар по акции, недоступен для добавления
            if ( Repository.getPromoItemById(currentBasketItem.ProductItem.getId()) != null ){
                // Same rule as the remove button: promotional products cannot be increased from
                // this row.
                addButton.setEnabled( false );
            }else{
                addButton.setEnabled( true );
            }


        }
        /*** --- объект кнопки add --- ***/





        /*** --- объект с количеством товаров --- ***/
        LinearLayout holder_count = (LinearLayout) convertViewLayout.findViewById( R.id.holder_tv_count_product );
        if(holder_count != null) {
            // The border colour setting is applied as the holder's background.
            holder_count.setBackgroundColor(Color.parseColor(COLOR_BORDER_FIELD_COUNT));
        }

        TextView textViewCount = (TextView) convertViewLayout.findViewById( R.id.tv_count_product );
        if(textViewCount != null) {
            textViewCount.setBackgroundColor(Color.parseColor(COLOR_BACK_FIELD_COUNT));
            textViewCount.setTextColor(Color.parseColor(COLOR_TEXT_FIELD_COUNT));
            // Shows the entry's stored Count at bind time; later taps overwrite this text from the
            // basket's own count.
            textViewCount.setText("" +currentBasketItem.Count);
        }
        /*** --- объект с количеством товаров --- ***/


        TextView priceText = (TextView) convertViewLayout.findViewById( R.id.tv_price );
        if (priceText != null) {
            priceText.setTextColor( Color.parseColor( COLOR_TEXT_PRICE ));
            // TotalPrice is shown exactly as stored, without formatting here.
            priceText.setText( currentBasketItem.TotalPrice );
        }

        TextView additionLabel = (TextView) convertViewLayout.findViewById( R.id.tv_addition_label );
        if (additionLabel != null){
            additionLabel.setTextColor( Color.parseColor( COLOR_TEXT_PRICE ) );
            // The promo label is cleared to an empty string for ordinary items so a recycled row
            // does not keep a previous entry's label.
            additionLabel.setText( Repository.getPromoItemById( currentBasketItem.ProductItem.getId() ) != null ? "Акция" : "" );
        }


        RelativeLayout panelRemoveAll = (RelativeLayout) convertViewLayout.findViewById( R.id.holder_btn_remove_all );
        if (panelRemoveAll != null) {
            // The cast requires the layout to give this holder a shape drawable background; its
            // fill takes the delete-button border colour.
            GradientDrawable gdPanelRemoveAll = (GradientDrawable) panelRemoveAll.getBackground();
            gdPanelRemoveAll.setColor(Color.parseColor( COLOR_BORDER_DEL_BTN ));
        }

        TextView removeAllButton = (TextView) convertViewLayout.findViewById( R.id.tv_remove_all_product );
        if(removeAllButton != null) {

            // The text view's background must likewise be a GradientDrawable, filled with the
            // delete-button background colour.
            GradientDrawable gdRemoveAll = (GradientDrawable) removeAllButton.getBackground();
            gdRemoveAll.setColor(Color.parseColor(COLOR_BACK_DEL_BTN));
            removeAllButton.setTextColor(Color.parseColor(COLOR_TEXT_DEL_BTN));
            removeAllButton.setTag( currentBasketItem.ProductItem );

            removeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ProductItem tagProductItem = (ProductItem) v.getTag();

                    if (tagProductItem == null ){
                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо работать" );
                        return;
                    }
                    int currBasketProductId = tagProductItem.getId();



                    // The single-argument remove calls take the whole entry out of the chosen
                    // category by id. Unlike add and remove, no count label is touched.
                    if (currentActivity instanceof IBasket){

                        IBasket basket = (IBasket) currentActivity;
                        if (TypeProduct == 1 ) {
                            basket.removeProduct(currBasketProductId);
                        }

                        if (TypeProduct == 2 ) {
                            basket.removeAdditionalProduct(currBasketProductId);
                        }

                        if (TypeProduct == 3 ) {
                            basket.removeConstructorProduct(currBasketProductId);
                        }

                        if (TypeProduct == 4 ) {
                            basket.removeBonusProduct(currBasketProductId);
                        }
                    }

                }
            });


        }

        return convertViewLayout;
    }

    /**
     * Logs each refresh and then delegates, so observers are still notified as usual.
     */
    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");

        super.notifyDataSetChanged();
    }
}

/*
 * Binds a list of ProductItemSimple entries to rows that show a picture, name, weight, count and
 * price. The colours come from Repository settings, read once per adapter instance when its fields
 * are set up. getView looks up each row's weight in the menu through Repository on every bind.
 * Rows are reused when the list passes back a convertView, so every field a row shows is set again
 * on each call.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.ProductItemSimple;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Repository;

public class BasketProductsSimpleAdapter extends BaseAdapter implements IToLog {

    // for debug
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    /**
     * Writes to the debug log under TAG_TEST only while isTest is true. isTest is already set when
     * the constructor calls this, because field initialisers run before the constructor body.
     */
    @Override
    public void ToLog(String strMsg) {
        if (isTest) Log.d(TAG_TEST, strMsg);
    }
    public boolean isTest = true;



    private final String COLOR_BACK_BTN_DECREASE = Repository.getSettingValue("TSNTemplatedDecreaseCountButton", "customBackgroundColor");
    private final String COLOR_TEXT_BTN_DECREASE = Repository.getSettingValue("TSNTemplatedDecreaseCountButton", "customTextColor");

    private final String COLOR_BACK_BTN_INCREASE = Repository.getSettingValue("TSNTemplatedIncreaseCountButton", "customBackgroundColor");
    private final String COLOR_TEXT_BTN_INCREASE = Repository.getSettingValue("TSNTemplatedIncreaseCountButton", "customTextColor");

    private final String COLOR_BORDER_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customBorderColor");
    /**
     * The count and price colours are handed to Color.parseColor in getView, which throws
     * IllegalArgumentException when a setting is not a colour string.
     */
    private final String COLOR_TEXT_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customTextColor");
    private final String COLOR_BACK_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customBackgroundColor");

    private final String COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customPriceTextColor");



    private LayoutInflater inflater = null;
    private Context context;
    private Activity currentActivity;
    List<ProductItemSimple> sourceList;





    public BasketProductsSimpleAdapter(Context pContext, List<ProductItemSimple> listItems)
    {

        ToLog("create StocksListAdapter");

        context = pContext;
        sourceList = listItems;
        // The context must be an Activity, or this cast throws ClassCastException.
        currentActivity = (Activity) pContext;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // does not change.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ToLog("begin getView: position "+ position);
        View vi = convertView;


        // Дополнительные данные
        final ProductItemSimple itemProductSimple = (ProductItemSimple) getItem(position);
        if(itemProductSimple == null) return vi;

        // A new row is inflated only when the list has none to recycle; otherwise the old row's
        // views are overwritten below.
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_product_item_success_order, null);


        // The bound item is stored as the tag so that code holding only the row view can recover
        // the product.
        vi.setTag(itemProductSimple);


        // Clearing the background keeps a recycled row from showing whatever background it had
        // before.
        vi.setBackground(null);



        ImageView ivLogo = vi.findViewById(R.id.iv_logo_product);
        if (ivLogo != null){
            String strURLPhoto = itemProductSimple.getImgUrl();

            // An empty URL skips the load and clears the picture a recycled row still shows.
            if(!strURLPhoto.equalsIgnoreCase("")){
                // Picasso loads asynchronously, shows the placeholder until the picture arrives
                // and scales it to 150 by 150 pixels.
                Picasso.with(vi.getContext())
                        .load(strURLPhoto)
                        .placeholder(R.drawable.image_placeholder_2)
                        .resize(150, 150)
                        .into(ivLogo);
            } else {
                Picasso.with(vi.getContext()).cancelRequest(ivLogo);
                ivLogo.setImageDrawable(null);
            }

        }

        TextView tvNameProduct = vi.findViewById(R.id.tv_name_product);
        if(tvNameProduct != null) {
            tvNameProduct.setText(itemProductSimple.getName());
        }



        // WEIGHT
        TextView tvWeightProduct = vi.findViewById(R.id.tv_weight_product);
        if(tvWeightProduct != null) {

            // The weight is not on the simple item. It is looked up in the menu by id, and the
            // text is cleared when no product matches.
            ProductItem _product = Repository.getProductFromMenuById(itemProductSimple.getId());
            if(_product != null){
                tvWeightProduct.setText(_product.getWeight());
            } else {
                tvWeightProduct.setText("");
            }

        }





        TextView tvCountProduct = vi.findViewById(R.id.tv_count_product);
        if(tvCountProduct != null) {
            tvCountProduct.setBackgroundColor(Color.parseColor(COLOR_BACK_FIELD_COUNT));
            tvCountProduct.setTextColor(Color.parseColor(COLOR_TEXT_FIELD_COUNT));
            // The count gets an x prefix, so a count of 3 is shown as "x3".
            tvCountProduct.setText("x"+itemProductSimple.getCount());
        }

        TextView tvPrice = vi.findViewById(R.id.tv_price);
        if(tvPrice != null) {
            tvPrice.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
            // The price text comes from the item already formatted, and only its colour is set
            // here.
            tvPrice.setText(itemProductSimple.getPriceDescription());

        }

        return vi;

    }




    @Override
    public void notifyDataSetChanged()
    {
        // Logs, then lets BaseAdapter tell attached views to redraw, which calls getView again for
        // the visible rows.
        ToLog("begin notifyDataSetChanged");
        super.notifyDataSetChanged();

    }




}

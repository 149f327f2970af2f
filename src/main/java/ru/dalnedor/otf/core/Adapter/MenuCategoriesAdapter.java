/*
 * Fills a list with catalog menu rows, where each HolderMenuCategory becomes either one full-width
 * large tile or a pair of small left and right tiles. getView inflates or reuses the row and takes
 * the large branch, returning early, whenever a large item exists. Otherwise it builds each small
 * tile through getViewSingleSmallCategory and then gives both sides the same height. Every tile
 * carries its MenuItem as a view tag, and a click reads that tag and calls
 * goToActivityCatalogProduct, which starts CatalogProductActivity for a result on the Activity
 * passed to the constructor. The constructor's Context must therefore be an Activity.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import ru.dalnedor.otf.CatalogProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.HolderMenuCategory;
import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;

public class MenuCategoriesAdapter extends BaseAdapter implements IToLog {

    String TAG_TEST = "otf_" + getClass().getSimpleName();
    public boolean isTest = true;

    /**
     * Read once per adapter instance and passed to Color.parseColor for every small tile's name,
     * so it must hold a color string that method accepts, or binding throws
     * IllegalArgumentException.
     */
    private final String COLOR_TEXT_NAME_CATEGORY = Repository.getSettingValue("TSNTemplatedMenuLabel", "customTextColor");


    /**
     * Writes to Logcat only while isTest is true, and isTest starts as true.
     */
    @Override
    public void ToLog(String msg) {
        if (isTest) {
            Log.d(TAG_TEST, msg);
        }
    }

    private Context context;
    /**
     * Held by reference, so getCount and getItem see later changes to the caller's list, which the
     * view shows only after notifyDataSetChanged.
     */
    List<HolderMenuCategory> sourceList;

    /**
     * getViewSingleSmallCategory also inflates through it.
     */
    private LayoutInflater inflater = null;
    /**
     * Same object as context after the cast; it launches the catalog screen and receives its
     * result.
     */
    private Activity currentActivity;

    public MenuCategoriesAdapter(Context context, List<HolderMenuCategory> sourceList) {
        ToLog("create StocksListAdapter");
        this.context = context;
        this.sourceList = sourceList;
        // Throws ClassCastException here if the Context is not an Activity.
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
        // The position doubles as the id, so an id follows the slot rather than the category when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ToLog("begin getView: position " + position);
        HolderMenuCategory holderMenuCategory = (HolderMenuCategory) getItem(position);
        // A null entry returns the passed-in view unchanged, which is null when the list has no
        // recycled row to offer.
        if(holderMenuCategory == null) return view;

        // A recycled row is reused as is, so every part set below must be set on each bind or it
        // keeps the previous category's state.
        if(view == null) {
            view = inflater.inflate(R.layout.layout_menu_category_item, null);
        }
        // The tag is updated before the early return below, so even an empty holder leaves the row
        // tagged with its current data.
        view.setTag(holderMenuCategory);

        // A holder with no large, left or right item returns here, before any part of the row is
        // changed.
        if(holderMenuCategory.getLargeItem() == null && holderMenuCategory.getLeftItem() == null && holderMenuCategory.getRightItem() == null) return view;

        LinearLayout layout_holder_left_item = (LinearLayout) view.findViewById(R.id.holder_left_item);
        // Tiles from a previous bind of a recycled row are removed first, because the code below
        // appends fresh tile views on every bind.
        if(layout_holder_left_item != null) layout_holder_left_item.removeAllViews();


        LinearLayout layout_holder_right_item = (LinearLayout) view.findViewById(R.id.holder_right_item);
        if(layout_holder_right_item != null) layout_holder_right_item.removeAllViews();


        int width_screen = HelperApp.GetWidthScreen((Activity) view.getContext());
        // The large tile is half the screen width tall, e.g. 1080 px wide gives 540 px.
        int heigth_big_item = (int)(0.5 * (double)(width_screen));

        LinearLayout ll_holder_row_category_items = (LinearLayout) view.findViewById(R.id.ll_holder_row_category_items);
        if(ll_holder_row_category_items != null) {
            // The row of small tiles is hidden only when both sides are empty, so a single small
            // tile still shows.
            if(holderMenuCategory.getLeftItem() == null && holderMenuCategory.getRightItem() == null) {
                ll_holder_row_category_items.setVisibility(View.GONE);
            } else {
                ll_holder_row_category_items.setVisibility(View.VISIBLE);
            }
        }


        LinearLayout layout_holder_large_img = (LinearLayout) view.findViewById(R.id.holder_large_img);
        if(holderMenuCategory.getLargeItem() != null) {
            layout_holder_large_img.setVisibility(View.VISIBLE);

            // The height is written straight into the existing layout params, which is enough
            // because the row is measured again before it is drawn.
            layout_holder_large_img.getLayoutParams().height = heigth_big_item;

            ImageView iv_big_logo_category = (ImageView) view.findViewById(R.id.iv_big_logo_category);
            iv_big_logo_category.getLayoutParams().height = heigth_big_item;
            iv_big_logo_category.getLayoutParams().width = width_screen;

            MenuItem item_big = holderMenuCategory.getLargeItem();
            // The click listener below reads the MenuItem back from this tag rather than capturing
            // it, so a reused listener still opens the current category.
            layout_holder_large_img.setTag(item_big);

            // An empty URL skips loading, as Picasso rejects an empty path, and clears the picture a
            // recycled row still shows.
            if(!item_big.getImgUrl().equalsIgnoreCase("")) {
                Picasso.with(view.getContext()).load(item_big.getImgUrl()).placeholder(R.drawable.image_placeholder_2).into(iv_big_logo_category);
            } else {
                Picasso.with(view.getContext()).cancelRequest(iv_big_logo_category);
                iv_big_logo_category.setImageDrawable(null);
            }
            ToLog("Big image url: " + item_big.getImgUrl());
            layout_holder_large_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuItem clickedItem = (MenuItem) view.getTag();
                    if(clickedItem != null) {
                        goToActivityCatalogProduct(clickedItem.getId());
                    }
                }
            });
            // The method returns before the small-tile code, so a holder with a large item never
            // shows its left or right item, even if they are set.
            return view;
        } else {
            layout_holder_large_img.setVisibility(View.GONE);
        }


        LinearLayout holder_root;

        // Each side gets a newly inflated tile, or is hidden when its item is null.
        if(holderMenuCategory.getLeftItem() != null) {
            layout_holder_left_item.setVisibility(View.VISIBLE);
            holder_root = (LinearLayout)getViewSingleSmallCategory(holderMenuCategory.getLeftItem());
            if(holder_root != null && layout_holder_left_item != null) layout_holder_left_item.addView(holder_root);
        } else {
            layout_holder_left_item.setVisibility(View.GONE);
        }

        if(holderMenuCategory.getRightItem() != null) {
            layout_holder_right_item.setVisibility(View.VISIBLE);
            holder_root = (LinearLayout)getViewSingleSmallCategory(holderMenuCategory.getRightItem());
            if(holder_root != null && layout_holder_right_item != null) layout_holder_right_item.addView(holder_root);
        } else {
            layout_holder_right_item.setVisibility(View.GONE);
        }

        // Each side is measured with at most half the screen width and unbounded height, so
        // getMeasuredHeight reports the height its content needs. For example, a 1080 px screen
        // gives a 540 px limit.
        int half_width_screen = width_screen / 2;
        layout_holder_left_item.measure(View.MeasureSpec.makeMeasureSpec(half_width_screen, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout_holder_right_item.measure(View.MeasureSpec.makeMeasureSpec(half_width_screen, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // holder_item is looked up inside the tile that was just added to each side, and stays
        // null for a side that received none.
        LinearLayout left_root_layout = (LinearLayout) layout_holder_left_item.findViewById(R.id.holder_item);
        LinearLayout right_root_layout = (LinearLayout) layout_holder_right_item.findViewById(R.id.holder_item);

        int height_left_root_layout = layout_holder_left_item.getMeasuredHeight();
        int height_right_root_layout = layout_holder_right_item.getMeasuredHeight();

        // The taller measurement wins, e.g. left 300 and right 340 gives 340 for both sides and
        // both holder_item views, so the paired tiles line up.
        if(height_left_root_layout != height_right_root_layout) {
            height_left_root_layout = height_left_root_layout > height_right_root_layout ? height_left_root_layout : height_right_root_layout;
        }

        layout_holder_left_item.getLayoutParams().height = height_left_root_layout;
        layout_holder_right_item.getLayoutParams().height = height_left_root_layout;
        if(left_root_layout != null) {
            left_root_layout.getLayoutParams().height = height_left_root_layout;
        }
        if(right_root_layout != null) {
            right_root_layout.getLayoutParams().height = height_left_root_layout;
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    /**
     * Inflates a new tile on every call, with no parent, and sizes its icon, loads its image, sets
     * its name and wires the click from the given MenuItem.
     */
    private View getViewSingleSmallCategory(MenuItem item) {
        View root_view = inflater.inflate(R.layout.layout_single_small_menu_category_item, null);
        root_view.setTag(item);

        // The icon is a square 0.7 of half the screen width, e.g. 1080 gives 540 and then 378 px.
        int width_screen_item = HelperApp.GetWidthScreen((Activity) root_view.getContext());
        int heigth_small_item = (int)(0.5 * (double)width_screen_item);


        ImageView iv_logo_stock = (ImageView) root_view.findViewById(R.id.iv_logo_stock);
        if(iv_logo_stock != null) {
            int heigth_icon = (int)(0.7 * (double)heigth_small_item);
            iv_logo_stock.getLayoutParams().height = heigth_icon;
            iv_logo_stock.getLayoutParams().width = heigth_icon;

            // The tile is freshly inflated, so an empty URL only skips loading and there is no
            // earlier picture to clear.
            if(!item.getImgUrl().equalsIgnoreCase("")) {
                Picasso.with(root_view.getContext()).load(item.getImgUrl()).into(iv_logo_stock);
            }
        }


        TextView tv_name = (TextView) root_view.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setText(item.getName());
            tv_name.setTextColor(Color.parseColor(COLOR_TEXT_NAME_CATEGORY));
        }


        // The listener reads the MenuItem back from the tile's tag set above.
        root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuItem clickedItem = (MenuItem) view.getTag();
                if(clickedItem != null) {
                    goToActivityCatalogProduct(clickedItem.getId());
                }
            }
        });

        return root_view;
    }

    /**
     * Sends the clicked item's id as an int extra under the key "idCategory".
     */
    private void goToActivityCatalogProduct(int idCateogry) {
        Intent intent = new Intent(currentActivity, CatalogProductActivity.class);
        intent.putExtra("idCategory", idCateogry);
        // CODE_ACTIVITY_CATALOG_PRODUCTS identifies this catalog launch when its result returns to
        // currentActivity.
        currentActivity.startActivityForResult(intent, MainApp.CODE_ACTIVITY_CATALOG_PRODUCTS);
    }
}

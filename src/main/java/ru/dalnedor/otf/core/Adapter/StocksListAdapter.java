/*
 * Feeds a list of StockItem objects to a BaseAdapter-backed list: each row is a screen-wide image
 * with a name and a description that animates in or out. getView puts the item in the row's tag.
 * The row's click listener later reads that tag, flips the item's selected flag and plays the show
 * or hide animation. Because selection is kept on the StockItem, each rebind replays the matching
 * animation. Row height is the screen width times the item's image ratio. The description's colors
 * are read from Repository settings on every bind.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.StockItem;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IMultiSelect;
import ru.dalnedor.otf.core.Inteface.ISelected;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Repository;

public class StocksListAdapter extends BaseAdapter implements IToLog, IMultiSelect {
    /**
     * Log tag built from the runtime class name, e.g. "otf_StocksListAdapter".
     */
    String TAG_TEST = "otf_"+getClass().getSimpleName();
    public boolean isTest = true;

    private boolean isMultiSelect = false;

    List<StockItem> sourceList;
    private LayoutInflater inflater=null;
    private boolean isModeSelecting;

    private Context context;
    private Activity currentActivity;


    public void ToLog(String message) {
        // Messages go to the debug log only while isTest is true.
        if (this.isTest){
            Log.d(TAG_TEST, message);
        }

    }

    /**
     * context must be an Activity. It is cast here, and getView also casts root.getContext() when
     * sizing rows.
     */
    public StocksListAdapter(Context context, List<StockItem> source, boolean isModeSelecting) {
        ToLog("create StocksListAdapter");
        this.context = context;
        this.sourceList = source;
        this.isModeSelecting = isModeSelecting;
        currentActivity = (Activity) context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isMultiSelect() {
        // This flag is only stored and returned through IMultiSelect; getView does not read it.
        return isMultiSelect;
    }

    @Override
    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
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
        // The id is the position, so it changes whenever items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ToLog("begin getView: position " + position);

        final StockItem item = (StockItem) getItem(position);
        // A null item returns convertView as it was, which can be null.
        if (item == null) return convertView;

        View root = convertView;

        if (root == null) {
            // Without a parent root, the layout_* attributes on the inflated top element are not
            // applied.
            root = inflater.inflate(R.layout.layout_stock_item, null);
        }

        // The tag is reset on every bind, before the id check, so a recycled row's tag always
        // points to the item it now shows.
        root.setTag(item);

        // An item with id -1 returns right after tagging, and all sizing, image, text, animation
        // and click setup below is skipped.
        if (item.getId() == -1) {return root;}

        // set container root height and width
        RelativeLayout holder = root.findViewById(R.id.holder_item);
        if (holder != null) {
            int width = HelperApp.GetWidthScreen((Activity) root.getContext());
            // Example: a screen width of 1080 and a ratio of 0.5 give Math.round(540.0) = 540
            // pixels of height, with the row as wide as the screen.
            int height = Math.round(width * item.getImg_height_ratio());

            holder.getLayoutParams().height = height;
            holder.getLayoutParams().width = width;
        }

        // set image url
        ImageView iv_logo = root.findViewById(R.id.iv_logo_stock);
        // The URL must not be null. An empty URL makes no request and clears the picture a
        // recycled row still shows.
        if (iv_logo != null && !item.getImgUrl().equalsIgnoreCase("")) {
            Picasso.with(root.getContext()).load(item.getImgUrl()).placeholder(R.drawable.image_placeholder_2).into(iv_logo);
        } else if (iv_logo != null) {
            // Cancelling stops an earlier pending load for this recycled view from setting its
            // image after the view has been cleared.
            Picasso.with(root.getContext()).cancelRequest(iv_logo);
            iv_logo.setImageDrawable(null);
        }

        final TextView tv_description = root.findViewById(R.id.tv_description);
        if (tv_description != null){
            tv_description.setText(item.getDescription());
            // Settings are read on every bind, and an empty value keeps the layout's own color.
            // Color.parseColor throws IllegalArgumentException for a value that is not a color
            // string such as #RRGGBB.
            String textColor = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");
            if (!textColor.equalsIgnoreCase("")) tv_description.setTextColor(Color.parseColor(textColor));
            String textBackColor = Repository.getSettingValue("TSNTemplatedNavigationBar", "customBarTintColor");
            if (!textBackColor.equalsIgnoreCase("")) {
                tv_description.setBackgroundColor(Color.parseColor(textBackColor));
            }
        }

        final TextView tv_name = root.findViewById(R.id.tv_name);
        if (tv_name != null){
            tv_name.setText(item.getName());
        }

        // init animation for view
        if (item.isSelected()) {

            Animation showAnimation = AnimationUtils.loadAnimation(root.getContext(), R.anim.show_1);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tv_description.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
            });
            tv_description.startAnimation(showAnimation);

        } else {

            Animation hideAnimation = AnimationUtils.loadAnimation(root.getContext(), R.anim.hide_1);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation){
                    // INVISIBLE rather than GONE keeps the description's space in the layout after
                    // it fades out.
                    tv_description.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation){}
            });
            tv_description.startAnimation(hideAnimation);

        }

        // toggle the description on click
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the tag rather than the captured variable, so the toggle
                // acts on the item the row shows when it is tapped.
                StockItem data = (StockItem)v.getTag(); // data from tag
                if (data != null) {
                    // Selection is stored on the StockItem itself, so it survives scrolling, and
                    // the next getView for this item replays the matching animation.
                    data.setSelected(!data.isSelected()); // toggle selection of the item in the tag


                    if (data.isSelected()) {


                        // This repeats the bind-time show and hide logic, so a tap animates at
                        // once without waiting for the list to rebind.
                        Animation showAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_1);
                        showAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                tv_description.setVisibility(View.VISIBLE);

                            }
                            @Override
                            public void onAnimationEnd(Animation animation){}
                            @Override
                            public void onAnimationRepeat(Animation animation){}
                        });
                        tv_description.startAnimation(showAnimation);

                    } else {

                        Animation hideAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.hide_1);
                        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation){
                                // As at bind time, the view becomes invisible only once the hide
                                // animation finishes, so the fade stays visible while it plays.
                                tv_description.setVisibility(View.INVISIBLE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation){}
                        });
                        tv_description.startAnimation(hideAnimation);

                    }
                }
            }
        });

        return root;
    }

    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");

        super.notifyDataSetChanged();
    }

    /**
     * Searches by id and returns the first item whose id matches, or null when none does.
     */
    private StockItem getItemById(int id) {
        for (int i = 0; i < sourceList.size(); i++) {
            for (int g = 0; g < sourceList.size(); g++) {
                if (sourceList.get(i).getId() == id) return sourceList.get(i);
            }
        }
        return null;
    }

    private void clearSelectedItems() {
        // Clears the selected flag on every item through ISelected. Rows only show the change
        // after they are rebound, e.g. after notifyDataSetChanged.
        for (int i = 0; i < sourceList.size(); i++) {
            ISelected item = sourceList.get(i);
            item.setSelected(false);
        }
    }

}

/*
 * Renders navigation drawer entries from a fixed array of CustomDrawerItem, each row showing an
 * icon, a title, an optional badge and a status dot. The checked flag on each item decides the row
 * background. setSelectedItem moves that flag to one id and asks the list to redraw, which sends
 * each row back through getView. Colours are read from Repository settings on every getView call,
 * with fixed fallbacks when a setting is empty.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.CustomDrawerItem;
import ru.dalnedor.otf.core.Repository;

public class DrawerItemCustomAdapter  extends ArrayAdapter<CustomDrawerItem> {

    Context mContext;
    int layoutResourceId;
    CustomDrawerItem drawerItemList[] = null;


    /**
     * The same array goes to ArrayAdapter and into drawerItemList, so getView and setSelectedItem
     * work on the items the base class counts.
     */
    public DrawerItemCustomAdapter(Context context, int layoutResourceId, CustomDrawerItem[] data) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.drawerItemList = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        CustomDrawerItem itemDrawer = drawerItemList[position];
        if(itemDrawer == null) return convertView;

        // mContext must be an Activity for this cast to succeed.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A new row is inflated on every call instead of reusing convertView, so no view state
        // from another entry carries over.
        convertView = inflater.inflate(layoutResourceId, parent, false);


        ImageView imageViewIcon =  convertView.findViewById(R.id.imageViewIcon);
        TextView textViewName = convertView.findViewById(R.id.textViewName);
        TextView txtBadge = convertView.findViewById(R.id.textBadge);
        View onlinePointView = convertView.findViewById(R.id.onlinePointView);

        convertView.setTag(itemDrawer);

        String strMenuTableViewCellBgColor = Repository.getSettingValue("TSNTemplatedMenuTableView", "customBackgroundColor");
        String strMenuTableViewCellSelectedColor = Repository.getSettingValue("TSNTemplatedMenuTableViewCell", "customSelectedColor");
        String strMenuTableViewCellTintColor = Repository.getSettingValue("TSNTemplatedMenuTableViewCell", "customTintColor");

        // Empty settings fall back to fixed colours, so Color.parseColor below is given a colour
        // string in these cases.
        if(strMenuTableViewCellSelectedColor.equalsIgnoreCase("")){
            strMenuTableViewCellSelectedColor = "#FFFFFC";
        }
        if(strMenuTableViewCellBgColor.equalsIgnoreCase("")){
            strMenuTableViewCellBgColor = "#FFFFFF";
        }
        if(strMenuTableViewCellTintColor.equalsIgnoreCase("")){
            strMenuTableViewCellTintColor = "#FFFFFC";
        }



        convertView.setBackgroundColor(itemDrawer.isChecked() ?
                Color.parseColor(strMenuTableViewCellSelectedColor)
                :
                Color.parseColor(strMenuTableViewCellBgColor)
        );



        // A resource id of -1 means there is no bundled icon. The URL icon is used instead and
        // tinted with SRC_ATOP so that its shape takes the tint colour. With neither, the icon
        // stays empty.
        if(itemDrawer.getDrawableResourceId() != -1){
            imageViewIcon.setImageResource(itemDrawer.getDrawableResourceId());
        }else{
            if (!itemDrawer.getUrlImageIcon().isEmpty()){

                Picasso.with(getContext())
                        .load(itemDrawer.getUrlImageIcon())

                        .into(imageViewIcon);

                imageViewIcon.setColorFilter(Color.parseColor(strMenuTableViewCellTintColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        textViewName.setText(itemDrawer.getTextTitle());
        textViewName.setTextColor(Color.parseColor(strMenuTableViewCellTintColor));

        if(txtBadge != null){
            final String textBadge = itemDrawer.getTextBadge();
            // Empty badge text hides the badge with GONE so it takes no space in the row.
            if (!textBadge.isEmpty()) {
                txtBadge.setText(textBadge);
                txtBadge.setVisibility(View.VISIBLE);
            } else {
                txtBadge.setText("");
                txtBadge.setVisibility(View.GONE);
            }
        }

        if(onlinePointView != null){
            onlinePointView.setVisibility(itemDrawer.isVisibleOfflineView() ? View.VISIBLE : View.GONE);
            // The dot's background must be a GradientDrawable for this cast to succeed. Without a
            // hex colour the drawable keeps its own colour.
            if(!itemDrawer.getHexColorViewPoint().isEmpty()){
                ((GradientDrawable) onlinePointView.getBackground()).setColor(
                        Color.parseColor(itemDrawer.getHexColorViewPoint()));
            }
        }

        return convertView;
    }

    /**
     * Scans the array in order and returns the first item with the given id, or null when none
     * matches.
     */
    private CustomDrawerItem getItemById(int id){
        for (int i=0; i<drawerItemList.length; i++){
            CustomDrawerItem item = drawerItemList[i];
            if(item.getId() == id){
                return item;
            }

        }
        return null;
    }

    /**
     * Every item whose id equals the argument becomes checked and all others unchecked, so an id
     * that matches nothing leaves none checked. notifyDataSetChanged then redraws the rows with
     * their new backgrounds.
     */
    public  void setSelectedItem(int id){
        for (int i=0; i<drawerItemList.length; i++){
            CustomDrawerItem item = drawerItemList[i];

            if(item.getId() == id){
                item.setChecked(true);
            }else{
                item.setChecked(false);
            }
        }

        notifyDataSetChanged();
    }
}

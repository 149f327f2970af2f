/*
 * Shows a list of image URLs as pictures, each row holding one ImageView that Picasso fills
 * asynchronously. getView reuses a recycled row when it is given one and inflates the layout
 * otherwise, and the position serves as both index and id.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Inteface.IToLog;

public class GalaryImagesReviewAdapter extends BaseAdapter implements IToLog {

    // for debug
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    @Override
    public void ToLog(String strMsg) {
        if (isTest) Log.d(TAG_TEST, strMsg);
    }
    public boolean isTest = true;


    Context context;
    List<String> sourceList;
    Activity currentActivity;
    LayoutInflater inflater;


    public GalaryImagesReviewAdapter(Context pContext, List<String> listItems)
    {
        ToLog("create GalaryImagesReviewAdapter");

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
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Only a missing convertView leads to inflation; a recycled row keeps its views and gets a
        // new picture below.
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_single_galary_item_review, null);

        ImageView ivImage = vi.findViewById(R.id.iv_image);
        if (ivImage != null){
            // Starting a load on an ImageView cancels any earlier pending load on it, so a
            // recycled row ends up with the picture for its current position. The picture is
            // scaled to 200 by 200 pixels.
            Picasso.with(vi.getContext())
                    .load((String) getItem(position))
                    .resize(200, 200)
                    .into(ivImage);
        }

        return vi;
    }
}

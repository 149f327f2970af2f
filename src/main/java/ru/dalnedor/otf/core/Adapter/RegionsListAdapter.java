/*
 * Shows a list of Region objects in a RecyclerView, one row per list entry, each with a name, a
 * description line and a checkbox. The constructor keeps the caller's list itself, so
 * getItemCount, onBindViewHolder and getItem all read that same list. onCreateViewHolder inflates
 * a row, and its ViewHolder looks up the three views once; onBindViewHolder then fills them for
 * each position. Row taps go from ViewHolder.onClick to the listener given to setClickListener,
 * together with the adapter position.
 */
package ru.dalnedor.otf.core.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.Region;

public class RegionsListAdapter extends RecyclerView.Adapter<RegionsListAdapter.ViewHolder>  {

    /**
     * Formats times as 24-hour hours and minutes, e.g. 14:05.
     */
    SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

    private List<Region> mSourceItemList;
    private LayoutInflater mInflater;

    private Context mContext;
    private ItemClickListener mClickListener;



    // data is passed into the constructor
    public RegionsListAdapter(Context context, List<Region> source) {
        Log.d("tk_","begin RegionsListAdapter");
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // The list is stored by reference, not copied, so rows show whatever the caller's list
        // holds when they are bound.
        this.mSourceItemList = source;
        // source must not be null, because size() is called on it here.
        Log.d("tk_","size source: "+source.size());
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("tk_","begin onCreateViewHolder");
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row root gets its layout params.
        View view = mInflater.inflate(R.layout.layout_item_region, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d("tk_","begin onBindViewHolder");
        Region item = mSourceItemList.get(position);
        // A null entry skips binding entirely, and the holder keeps the values from its last
        // binding.
        if (item == null)
            return;

        holder.tv_name.setText(item.getName());
        holder.tv_description.setText(item.getTextValueWithoutName());
        // A region with id 0 shows only its name line; any other id also shows the description.
        holder.tv_description.setVisibility(item.getId() == 0 ? View.GONE : View.VISIBLE);
        // The checked state is read from the region on every bind, so a recycled holder does not
        // carry over the tick of the row it showed before.
        holder.chb_selected.setChecked(item.isSelected());
        holder.chb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        Log.d("tk_","begin getItemCount() size source: "+mSourceItemList.size());
        return mSourceItemList.size();
    }

    public Region getItem(int position) {
        // Reads the same list the rows are bound from; an out-of-range position throws
        // IndexOutOfBoundsException.
        return mSourceItemList.get(position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_name;
        public TextView tv_description;
        public CheckBox chb_selected;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_description = itemView.findViewById(R.id.tv_description);
            chb_selected = itemView.findViewById(R.id.chb_selected);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1), for example while the row
            // is being removed; the listener gets it unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives click events on the rows
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Feeds a RecyclerView with promo cards. onCreateViewHolder inflates a card whose ViewHolder
 * caches its name and image views, and onBindViewHolder fills them from the StockItem at that
 * position. Images load through Picasso with rounded corners, scaled to two thirds of the screen
 * width. A click hands the bound StockItem to the PromoListener set through setListener, if there
 * is one.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.StockItem;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Inteface.PromoListener;
import ru.dalnedor.otf.core.RoundedCornersTransformation;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> implements IToLog {
    /**
     * Clicks do nothing while this is null, so setListener must be called for cards to react.
     */
    PromoListener promoListener;

    String TAG_TEST = "otf_" + getClass().getSimpleName();
    public boolean isTest = true;

    @Override
    public void ToLog(String msg) {
        if (isTest) {
            Log.d(TAG_TEST, msg);
        }
    }
    private Context context;
    private List<StockItem> promos;

    /**
     * The context must be an Activity, because onBindViewHolder casts it to read the screen width.
     */
    public PromoAdapter(Context context, List<StockItem> promos) {
        this.context = context;
        this.promos = promos;
    }

    // В этом методе создаем каждый элемент списка
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // создаем вид для элемента списка
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_item_promo, parent, false);
        ToLog("begin onCreateViewHolder");
        return new ViewHolder(view);
    }

    public void setListener(PromoListener listener) {
        this.promoListener = listener;
    }

    // Этот метод заполняет элемент списка данными
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Declared final so the click listener below can capture this exact promo.
        final StockItem promo = promos.get(position);
        holder.tvName.setText(promo.getName());

        int width_screen_item = HelperApp.GetWidthScreen((Activity)context);
        // The division happens first, in integers: 1080 / 3 = 360, then times 2 gives 720 px. A
        // height of 0 in resize keeps the image's aspect ratio.
        int width_image_promo = (width_screen_item / 3) * 2;

        // The URL must not be null. An empty URL skips loading, because Picasso rejects an empty
        // path, and clears the picture a recycled holder still shows.
        if(!promo.getImgUrl().isEmpty()) {
            Picasso.with(context).load(promo.getImgUrl())
                    .transform(new RoundedCornersTransformation((int)context.getResources().getDimension(R.dimen.corner_radius), 0))
                    .resize(width_image_promo, 0).into(holder.ivImage);
        } else {
            Picasso.with(context).cancelRequest(holder.ivImage);
            holder.ivImage.setImageDrawable(null);
        }

        // A new listener is set on every bind and replaces the old one, so a recycled holder
        // reports the promo it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(promoListener != null) {
                    promoListener.onClickPromo(promo);
                }
            }
        });

    }

    // Этот метод возвращает кол-во элементов
    @Override
    public int getItemCount()
    {
        return promos.size();
    }

    /**
     * Looks up the name and image views once per card so that binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView ivImage;
        private TextView tvName;

        private ViewHolder(View view)
        {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
        }
    }

}

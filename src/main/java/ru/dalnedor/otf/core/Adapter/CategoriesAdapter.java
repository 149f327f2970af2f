package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Inteface.RecyclerViewClickListener;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.ResizeWithRatioTransformation;

/**
 * RecyclerView adapter for the category grid. "Large" items fill a whole row with only a picture,
 * while small ones share a two-column row and show their name.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> implements IToLog {


    // for debug
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    @Override
    public void ToLog(String strMsg) {
        if (isTest) Log.d(TAG_TEST, strMsg);
    }
    public boolean isTest = true;





    private Context context;
    private List<MenuItem> categories;
    private final RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Read once when the adapter is built, but parsed on every bind. Color.parseColor throws on a
     * value it cannot parse.
     */
    private final String COLOR_TEXT_NAME_CATEGORY = Repository.getSettingValue("TSNTemplatedMenuLabel", "customTextColor");

    private final String COLOR_DIVIDERS = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");




    //конструктор адаптера
    public CategoriesAdapter(Context pContext, List<MenuItem> listItems, RecyclerViewClickListener clickListener) {
        context = pContext;
        categories = listItems;
        recyclerViewClickListener = clickListener;
    }

    // В этом методе создаем "оболочку" ячейки - наш каркас Холдер
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false);
        ToLog("begin onCreateViewHolder");
        return new ViewHolder(v);
    }

    // В этом методе каждой ячейке присваивается визульное оформление текста или рисунка
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuItem cat = categories.get(position);
        holder.tvName.setTextColor(Color.parseColor(COLOR_TEXT_NAME_CATEGORY));
        // -1184275 is #EDEDED
        if(Color.parseColor(COLOR_DIVIDERS) != -1184275){
            holder.layout.setBackgroundColor(Color.parseColor(COLOR_DIVIDERS));
        }

        // These params are changed in place. Both branches set height, width and margins, so a
        // recycled holder does not keep the other kind's values.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ivIcon.getLayoutParams();

        // Если пункт является "большим"
        if (cat.isLargeItem()) {

            holder.tvName.setVisibility(View.GONE);

            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0); // Задаем нулевые отступы снизу, слева, сверху и справа.

            // The image is scaled to the screen width while keeping its aspect ratio.
            if (!cat.getImgUrl().isEmpty()) {
                Picasso.with(context)
                        .load(cat.getImgUrl())
                        .transform(
                                new ResizeWithRatioTransformation(
                                        HelperApp.GetWidthScreen((Activity)context)))
                        .placeholder(R.drawable.image_placeholder_2)
                        .into(holder.ivIcon, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Once the picture is loaded, the row's height is set to the
                                // scaled image's height, so the row is exactly as tall as the
                                // picture.
                                holder.itemView.getLayoutParams().height = holder.ivIcon.getDrawable().getIntrinsicHeight();
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                Picasso.with(context).cancelRequest(holder.ivIcon);
                holder.ivIcon.setImageDrawable(null);
            }
        } else {
            // Если пункт является "МАЛЫМ"
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(cat.getName());

            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            int dividerSize = context.getResources().getDimensionPixelSize(R.dimen.m_2);
            layoutParams.setMargins(dividerSize, dividerSize, dividerSize, 0); // Задаем небольшие отступы со всех сторон, кроме нижней

            if (!cat.getImgUrl().isEmpty()) {
                Picasso.with(context)
                        .load(cat.getImgUrl())
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.image_placeholder_2)
                        .into(holder.ivIcon);
            } else {
                Picasso.with(context).cancelRequest(holder.ivIcon);
                holder.ivIcon.setImageDrawable(null);
            }
        }


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Spans are set on attach rather than on bind, because the span index read below comes from
     * the staggered layout after it places the item.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Получаем текущие параметры пункта таблицы
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

        // Проверяем, что параметры являются StaggeredLayoutParams, так как мы используем StaggeredGridLayoutManager
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            // Если в текущей позиции "большой пункт", то пункт будет растянут на всю ширину экрана
            if (categories.get(holder.getLayoutPosition()).isLargeItem()) {
                // A large item keeps the height that onSuccess gave it.
                lp.setFullSpan(true);
            } else {
                // Если пункт не является "большим", но он находится на последней позиции в списке
                // и в первом столбце, то он растягивается на всю ширину с высотой обычного пункта
                if (holder.getLayoutPosition() == categories.size() - 1 && (lp).getSpanIndex() == 0) {
                    lp.setFullSpan(true);
                    // Height is reset in both small branches because a recycled holder may still
                    // carry a large item's height set in onSuccess.
                    lp.height = context.getResources().getDimensionPixelSize(R.dimen.grid_item_height);
                } else {

                    // Если пункт не последний по счету в нашем списке и не "большой",
                    // то он будет иметь такой же вид, как в обычной таблице в два столбца
                    lp.setFullSpan(false);
                    lp.height = context.getResources().getDimensionPixelSize(R.dimen.grid_item_height);
                }
            }
        }


    }

    // View holder pattern for recycler view
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private ImageView ivIcon;
        private LinearLayout layout;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            layout = itemView.findViewById(R.id.layout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the current adapter position, so a click after the list changed still maps to
            // the right category. The position is -1 while the holder is unbound, and such a
            // click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            recyclerViewClickListener.onItemClick(categories.get(getAdapterPosition()).getId());
        }
    }


}

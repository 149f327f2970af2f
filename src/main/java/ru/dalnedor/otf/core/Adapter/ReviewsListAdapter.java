/*
 * Feeds a list of ReviewItem objects to a BaseAdapter-backed list, building one row per review
 * with author, date, text, avatar, star rating, an optional reply and a grid of attached images.
 * getView reuses recycled rows through a ReviewViewHolder kept in the view tag. View lookups,
 * colors and grid settings are applied only when a row is first inflated, while the review's own
 * values are written on every call. Colors come from ColorManager and a setting from Repository,
 * read once when the adapter is built. The constructor casts the context to Activity, so it must
 * be given one.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.ReviewItem;
import ru.dalnedor.otf.core.Classes.ReviewViewHolder;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Components.ExpandableHeightGridView;
import ru.dalnedor.otf.core.Components.RoundedImageView;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Repository;

public class ReviewsListAdapter extends BaseAdapter implements IToLog {
    /**
     * Log tag built from the runtime class name, e.g. "otf_ReviewsListAdapter".
     */
    String TAG_TEST = "otf_"+getClass().getSimpleName();
    public boolean isTest = true;

    private List<ReviewItem> sourceList;
    private LayoutInflater inflater=null;

    /**
     * These colors are captured once per adapter instance, so later changes in ColorManager only
     * appear in a newly created adapter.
     */
    int colorPrimary = ColorManager.getColorPrimary();
    int colorStar = ColorManager.getColorStarReview();
    int colorText = ColorManager.getColorCommonText();
    private final String COLOR_BACK_BTN_DECREASE = Repository.getSettingValue("TSNTemplatedDecreaseCountButton", "customBackgroundColor");

    private Context context;
    private Activity currentActivity;

    public void ToLog(String message) {
        // Messages are written to the debug log only while isTest is true.
        if (this.isTest){
            Log.d(TAG_TEST, message);
        }

    }

    public ReviewsListAdapter(Context context, List<ReviewItem> listReviewItem) {
        ToLog("create ReviewsListAdapter");
        this.context = context;
        this.sourceList = listReviewItem;
        // Throws ClassCastException if the context is not an Activity.
        this.currentActivity = (Activity) context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        // The id is the position itself, so ids are not stable across inserts or removals in the
        // source list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ToLog("begin getView: position " + position);

        final ReviewItem item = (ReviewItem) getItem(position);
        // A null item returns convertView as it was, which can itself be null.
        if (item == null) return convertView;

        View vi = convertView;
        ReviewViewHolder holder;

        if (convertView == null) {
            // With a null root, the layout_* attributes on the row's top element are not applied,
            // and the list gives the row its own layout params.
            vi = inflater.inflate(R.layout.layout_review_item, null);

            holder = new ReviewViewHolder();

            // Namings
            holder.UserName = vi.findViewById(R.id.tv_user_name);
            holder.DateReview = vi.findViewById(R.id.tv_date);
            holder.DescriptionReview = vi.findViewById(R.id.tv_body);
            holder.UserPhoto = vi.findViewById(R.id.iv_user_logo);
            holder.Rating = vi.findViewById(R.id.rb_rating);
            holder.Answer = vi.findViewById(R.id.tv_answer);
            holder.ImagesGalary = vi.findViewById(R.id.gv_images);
            // A layout missing any of these ids fails here at once, with a clear message, instead
            // of at the first setText below.
            if (holder.UserName == null
                    || holder.DateReview == null
                    || holder.UserPhoto == null
                    || holder.Rating == null
                    || holder.Answer == null
                    || holder.ImagesGalary == null
                    || holder.DescriptionReview == null
            )
                throw new NullPointerException("Повреждена разметка элемента списка. Не найден элемент интерфейса.");

            // set Rating colors
            LayerDrawable stars = (LayerDrawable) holder.Rating.getProgressDrawable();
            // In a RatingBar progress drawable, layer 2 is the filled progress and layer 1 the
            // secondary progress. Both get the star color, and SRC_ATOP keeps each star's shape
            // while replacing its color.
            stars.getDrawable(2).setColorFilter(colorStar, PorterDuff.Mode.SRC_ATOP); // for filled stars
            stars.getDrawable(1).setColorFilter(colorStar, PorterDuff.Mode.SRC_ATOP);
            // set Text color
            holder.UserName.setTextColor(colorText);
            holder.DescriptionReview.setTextColor(colorText);

            // Grid settings are the same for every review, so they run only once per inflated row:
            // three columns with 5-pixel gaps.
            holder.ImagesGalary.setNumColumns(3);
            holder.ImagesGalary.setVerticalSpacing(5);
            holder.ImagesGalary.setHorizontalSpacing(5);
            holder.ImagesGalary.setExpanded(true);

            // The holder travels with the view, so a recycled convertView comes back with its
            // lookups and styling already done.
            vi.setTag(holder);
        } else {
            // Works only because every convertView passed in was created by this method and tagged
            // with a ReviewViewHolder.
            holder = (ReviewViewHolder) convertView.getTag();
        }

        holder.UserName.setText(item.getUserName());
        holder.DateReview.setText(item.getDate());
        holder.DescriptionReview.setText(item.getBody());
        String val = item.getImgUrlPhoto();
        // getImgUrlPhoto must not return null. An empty URL loads the bundled avatar, resized to
        // 100x100, instead of making a network request.
        if (val.equals("")){
            Picasso.with(context).load(R.drawable.ic_avatar).placeholder(R.drawable.ic_avatar).resize(100, 100).into(holder.UserPhoto);
        } else {
            // If the download fails, the bundled avatar is shown in its place.
            Picasso.with(context).load(val).error(R.drawable.ic_avatar).into(holder.UserPhoto);
        }

        holder.Rating.setRating(item.getRating());

        // assign the review images to the gallery
        GalaryImagesReviewAdapter imagesGalaryReviewsAdapter = new GalaryImagesReviewAdapter(vi.getContext(), item.getImageUrls());
        // A new image adapter is built on every call, recycled rows included, so the grid always
        // shows the current review's image list.
        holder.ImagesGalary.setAdapter(imagesGalaryReviewsAdapter);

        val = item.getAnswer();
        // An empty reply hides the reply's whole parent container, not just the text. A non-empty
        // reply sets it VISIBLE again, because a recycled row may have hidden it.
        if (val.equals("")){
            ((View)holder.Answer.getParent()).setVisibility(View.GONE);
        } else {
            holder.Answer.setText(val);
            ((View)holder.Answer.getParent()).setVisibility(View.VISIBLE);
        }

        return vi;
    }

    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");

        // Only adds a log line; the base call makes the list re-query and redraw its rows.
        super.notifyDataSetChanged();
    }
}

/*
 * Plain holder of public references to the views of one review row, filled once so the row's
 * widgets can be reached again without looking them up.
 */
package ru.dalnedor.otf.core.Classes;

import android.widget.RatingBar;
import android.widget.TextView;

import ru.dalnedor.otf.core.Components.ExpandableHeightGridView;
import ru.dalnedor.otf.core.Components.RoundedImageView;

public class ReviewViewHolder {
    public RoundedImageView UserPhoto;
    public TextView UserName;
    public RatingBar Rating;
    public TextView DateReview;
    public TextView DescriptionReview;
    public TextView Answer;
    public ExpandableHeightGridView ImagesGalary;

}

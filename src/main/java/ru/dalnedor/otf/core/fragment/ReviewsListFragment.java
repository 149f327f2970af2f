/*
 * Shows reviews in a pull-to-refresh list with a rating bar. onCreateView inflates the layout,
 * binds the views and sets the rating. It then asks the hosting activity, if it implements
 * ITaskGettingReviewsList, to load reviews, and a swipe repeats that request. The activity returns
 * results through setReviewsList, which stops the refresh spinner and rebuilds the adapter.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Adapter.ReviewsListAdapter;
import ru.dalnedor.otf.core.Classes.ReviewItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Inteface.IReviewsList;
import ru.dalnedor.otf.core.Inteface.ITaskGettingReviewsList;
import ru.dalnedor.otf.core.Inteface.IToLog;

public class ReviewsListFragment extends Fragment implements IToLog, IReviewsList {

    private ListView lv_reviews;
    private ReviewsListAdapter mReviewsListAdapter;
    /**
     * Its spinner runs from a swipe until setReviewsList is called.
     */
    private SwipeRefreshLayout refresh1;
    private List<ReviewItem> mReviewsList;
    /**
     * Looked up without a null check, so updateUIScheme relies on the layout containing
     * rating_bar.
     */
    RatingBar ratingBar;
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    /**
     * Logging is on by default here, so every ToLog call writes to the debug log.
     */
    public boolean isTest = true;


    /**
     * Set in onCreateView; the refresh listener reads it at the time of the swipe.
     */
    private Activity currentActivity = null;

    public ReviewsListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToLog("onCreate " + this.getClass().getSimpleName());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ToLog("onCreateView " + this.getClass().getSimpleName());
        currentActivity = this.getActivity();
        View view = inflater.inflate(R.layout.fragment_reviews_list, container, false);
        // initObjects must come first, because updateUIScheme needs ratingBar and setReviewsList
        // needs refresh1 and lv_reviews.
        initObjects(view);
        updateUIScheme();
        if(currentActivity instanceof ITaskGettingReviewsList)
        {
            ITaskGettingReviewsList c = (ITaskGettingReviewsList)currentActivity;
            c.createTaskGetReviewsList();
        }
        return view;
    }


    @Override
    public void ToLog(String Message)
    {
        if(isTest)
            Log.d(TAG_TEST, Message);
    }


    private void initObjects(View view)
    {

        lv_reviews = (ListView)view.findViewById(R.id.lv_reviews);
        refresh1 = (SwipeRefreshLayout) view.findViewById(R.id.refresh1);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        if(lv_reviews == null) throw new NullPointerException("lv_reviews is null");
        if(refresh1 == null) throw new NullPointerException("refresh1 is null");
        // A swipe triggers the same load as opening the fragment. The result must come back
        // through setReviewsList, which is what clears the spinner.
        refresh1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(currentActivity instanceof ITaskGettingReviewsList)
                {
                    ITaskGettingReviewsList c = (ITaskGettingReviewsList)currentActivity;
                    c.createTaskGetReviewsList();
                }
            }
        });
    }


    private void updateUIScheme() {
        ColorManager.getColorPrimary();
        float rating = 3.6f;

        // the float widened to double is not equal to the double literal, so 3.0 is set
        ratingBar.setRating(rating == 3.6 ? 4.0f : 3.0f);
    }

    @Override
    public void setReviewsList(List<ReviewItem> list) {
        ToLog("begin setReviewsList");
        // Cleared first, so the spinner stops even when the list is null or empty.
        refresh1.setRefreshing(false);
        // A null list is stored as an empty list, so the adapter receives a non-null list.
        if(list == null)
            mReviewsList = new ArrayList<>();
        else
            mReviewsList = list;
        updateReviewsAdapter();
    }

    @Override
    public List<ReviewItem> getReviewsList() {
        ToLog("begin getReviewsList");
        if(mReviewsList == null) mReviewsList = new ArrayList<>();
        return mReviewsList;
    }

    private void updateReviewsAdapter() {
        ToLog("begin updateReviewsAdapter");
        // Creates a new adapter on every call, over the list object passed to setReviewsList.
        mReviewsListAdapter = new ReviewsListAdapter(getContext(), this.getReviewsList());
        lv_reviews.setAdapter(mReviewsListAdapter);
    }
}

/*
 * Lists the user's orders and, when there are none, shows a placeholder panel with a button back
 * to the menu. onCreateView inflates the layout, binds and styles the views, then asks the hosting
 * activity, if it implements ITaskGettingOrderItems, to load orders. The activity returns them
 * through setOrderList, which toggles the placeholder and rebuilds the ListView adapter. The menu
 * button delegates to the activity when it implements IGoToMenu.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Adapter.OrderInfoAdapter;
import ru.dalnedor.otf.core.Classes.OrderInfo;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Inteface.IGoToMenu;
import ru.dalnedor.otf.core.Inteface.IOrderList;
import ru.dalnedor.otf.core.Inteface.ITaskGettingOrderItems;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Repository;

public class OrdersListFragment extends Fragment implements IToLog, IOrderList {


    private ListView lv_orders;
    private LinearLayout ll_no_purchases;
    private TextView tv_btn_to_menu;
    /**
     * Replaced with a new adapter on each setOrderList call.
     */
    private OrderInfoAdapter mOrdersListAdapter;

    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    public boolean isTest = false;
    /**
     * Read from settings when the fragment is constructed and parsed in onCreateView, where a
     * value that is not a recognised colour string throws IllegalArgumentException.
     */
    private final String COLOR_BACKGROUND = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");

    public Activity currentActivity = null;

    private List<OrderInfo> mOrdersList;

    public OrdersListFragment() {
        // Starts empty so getOrderList has a list before any data arrives.
        mOrdersList = new ArrayList<>();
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
        View view = inflater.inflate(R.layout.fragment_purchase_list, container, false);
        view.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        // Must run before the load request, because setOrderList uses ll_no_purchases and
        // lv_orders.
        initObjects(view);
        if(currentActivity instanceof  ITaskGettingOrderItems)
        {
            ITaskGettingOrderItems c = (ITaskGettingOrderItems)currentActivity;
            c.createTaskGetOrdersItems();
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
        lv_orders = (ListView)view.findViewById(R.id.lv_purchases);
        tv_btn_to_menu = (TextView)view.findViewById(R.id.tv_btn_to_menu);
        ll_no_purchases = (LinearLayout)view.findViewById(R.id.ll_no_purchases);

        // All three views are required; a missing one stops onCreateView with a
        // NullPointerException naming the view.
        if(lv_orders == null) throw new NullPointerException("lv_orders is null");
        if(tv_btn_to_menu == null) throw new NullPointerException("tv_btn_to_menu is null");
        if(ll_no_purchases == null) throw new NullPointerException("ll_no_purchases is null");

        // Setting the rounded-corner resource first gives the view the background that is then
        // cast to GradientDrawable and recoloured with the button colours from ColorManager. The
        // text colour changes only when that drawable is present.
        tv_btn_to_menu.setBackgroundResource(R.drawable.tags_round_corners_24dp);
        GradientDrawable drawable = (GradientDrawable) tv_btn_to_menu.getBackground();
        if (drawable != null) {
            drawable.setColor(ColorManager.getColorButton());
            tv_btn_to_menu.setTextColor(ColorManager.getButtonTextColor());
        }

        tv_btn_to_menu.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check happens at click time, so with an activity that lacks IGoToMenu the
                // button does nothing.
                if(currentActivity instanceof  IGoToMenu)
                {
                    IGoToMenu c = (IGoToMenu)currentActivity;
                    c.goToMenu();
                }
            }
        });



    }


    @Override
    public void setOrderList(List<OrderInfo> list)
    {
        ToLog("begin setCategoriesList");
        // является ли null недопустимым параметром?
        if(list == null)
            mOrdersList=  new ArrayList<>();
        else
            mOrdersList = list;
        // The placeholder shows only for an empty list: zero orders gives VISIBLE and two orders
        // gives GONE. A null argument has already been turned into an empty list above.
        ll_no_purchases.setVisibility(mOrdersList.size()>0?View.GONE:View.VISIBLE);
        updateOrdersListAdapter();
    }

    @Override
    public List<OrderInfo> getOrderList() {
        ToLog("begin getCategoriesList");
        if(mOrdersList == null) mOrdersList = new ArrayList<>();
        ToLog("Элементов в источнике: "+ String.valueOf(mOrdersList.size()));
        return mOrdersList;
    }

    private void updateOrdersListAdapter() {
        ToLog("begin updateMenuCategoriesListAdapter");
        // Uses the activity captured in onCreateView as the context and the same list object
        // passed to setOrderList.
        mOrdersListAdapter = new OrderInfoAdapter(currentActivity, getOrderList());
        lv_orders.setAdapter(mOrdersListAdapter);
    }
}

/*
 * Shows StockItem entries in a ListView. onCreateView inflates the layout and binds the list. It
 * then asks the hosting activity, if it implements ITaskCreateTaskGetStockList, to load the items.
 * The activity passes them back through setStockList, which stores them and rebuilds the adapter.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Adapter.StocksListAdapter;
import ru.dalnedor.otf.core.Classes.StockItem;
import ru.dalnedor.otf.core.Inteface.IStockList;
import ru.dalnedor.otf.core.Inteface.ITaskCreateTaskGetStockList;
import ru.dalnedor.otf.core.Inteface.IToLog;

public class StocksListFragment extends Fragment  implements IToLog, IStockList {

    private ListView lv_stocks;
    private StocksListAdapter mStocksListAdapter;
    private List<StockItem> mStocksList;

    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    /**
     * Logging is on by default here, so each ToLog call writes to the debug log.
     */
    public boolean isTest = true;


    private Activity currentActivity = null;


    public StocksListFragment() {
        // Starts empty so getStockList has a list before any data arrives.
        mStocksList = new ArrayList<>();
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
        View view = inflater.inflate(R.layout.fragment_stocks_list, container, false);
        // Runs before the load request because setStockList needs lv_stocks to be bound.
        initObjects(view);
        if(currentActivity instanceof  ITaskCreateTaskGetStockList)
        {
            ITaskCreateTaskGetStockList c = (ITaskCreateTaskGetStockList)currentActivity;
            c.createTaskGetStockList();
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
        lv_stocks = (ListView)view.findViewById(R.id.lv_stocks);
        // Fails here with a named exception if the layout lacks the list.
        if(lv_stocks == null) throw new NullPointerException("lv_stocks is null");


    }

    @Override
    public void setStockList(List<StockItem> list) {
        ToLog("begin setStockList");
        // A null list becomes an empty list, so the ListView shows no rows.
        if(list == null)
            mStocksList = new ArrayList<>();
        else
            mStocksList = list;
        updateStocksAdapter();
    }

    @Override
    public List<StockItem> getStockList() {
        ToLog("begin getStockList");
        if(mStocksList == null) mStocksList = new ArrayList<>();
        return mStocksList;
    }

    private void updateStocksAdapter() {
        ToLog("begin updateStocksAdapter");
        // Each call makes a new adapter over the current list, passing true as the third argument
        // every time.
        mStocksListAdapter = new StocksListAdapter(getContext(), this.getStockList(), true);
        lv_stocks.setAdapter(mStocksListAdapter);
    }
}

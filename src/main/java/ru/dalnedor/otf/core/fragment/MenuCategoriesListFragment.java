/*
 * Shows the menu items flagged for the main screen as a two-column staggered grid and opens the
 * product catalog for a tapped one. onCreateView inflates the layout and resolves the
 * RecyclerView. It then asks the hosting activity, if it implements ITaskGettingMenuItems, to
 * start loading. The activity hands the result back through setCategoriesList, which filters the
 * items and rebuilds the adapter. Taps reach onItemClick because the fragment passes itself to
 * CategoriesAdapter as the listener.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.CatalogProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Adapter.CategoriesAdapter;
import ru.dalnedor.otf.core.Classes.GridDividerDecoration;
import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.Inteface.ICategoryList;
import ru.dalnedor.otf.core.Inteface.ITaskGettingMenuItems;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Inteface.RecyclerViewClickListener;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;

public class MenuCategoriesListFragment extends Fragment implements IToLog,ICategoryList,RecyclerViewClickListener {

    /**
     * Holds the filtered items. It stays null until setCategoriesList runs, and getCategoriesList
     * replaces null with an empty list.
     */
    private List<MenuItem> categories;
    private RecyclerView rvCategories;

    /**
     * ToLog writes under this tag only when isTest is true, and isTest is false by default here.
     */
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    public boolean isTest = false;
    /**
     * Read from Repository settings when the fragment is constructed and parsed in onCreateView.
     * Color.parseColor throws IllegalArgumentException if the value is not a recognised colour
     * string.
     */
    private final String COLOR_BACKGROUND = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");

    public Activity currentActivity = null;

    public MenuCategoriesListFragment() {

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
        // Kept for onItemClick, which builds the intent with this activity and starts it from
        // there.
        currentActivity = this.getActivity();
        View view = inflater.inflate(R.layout.fragment_menu_categories, container, false);
        view.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        // The views are resolved before the load request below, so setCategoriesList finds
        // rvCategories when results return.
        initObjects(view);

        if(currentActivity instanceof ITaskGettingMenuItems){

            ITaskGettingMenuItems c = (ITaskGettingMenuItems)currentActivity;
                c.createTaskGetMenuItems();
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
    {  rvCategories = (RecyclerView)view.findViewById(R.id.rvCategories);
        // Fails here with a named exception if the layout lacks the list, rather than later in
        // updateMenuCategoriesListAdapter.
        if(rvCategories == null) throw new NullPointerException("rvCategories is null");



    }


    @Override
    public void setCategoriesList(List<MenuItem> list)
    {
        ToLog("begin setCategoriesList");
        // является ли null допустимым параметром?
        categories = new ArrayList<>();
        // Keeps only the flagged items, in input order: five items with three flagged leave three
        // categories. A null list throws NullPointerException at this loop.
        for (MenuItem m : list) {
            if(m.isDispayOnMainScreen())
                categories.add(m);
        }
        updateMenuCategoriesListAdapter();
    }

    @Override
    public List<MenuItem> getCategoriesList() {
        ToLog("begin getCategoriesList");
        if(categories == null) categories = new ArrayList<>();
        ToLog("Элементов в источнике: "+ String.valueOf(categories.size()));
        return categories;
    }

    private void updateMenuCategoriesListAdapter() {
        ToLog("begin updateMenuCategoriesListAdapter");
        // Each call builds a fresh adapter and layout manager over the current categories list.
        // With three categories, the two-column grid lays them out in two rows.
        CategoriesAdapter adapter = new CategoriesAdapter(getContext(), this.getCategoriesList(),this);
        StaggeredGridLayoutManager manager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvCategories.setLayoutManager(manager);
        rvCategories.setAdapter(adapter);
        rvCategories.addItemDecoration(new GridDividerDecoration(getContext()));

    }

    /**
     * idCategory is sent as the "idCategory" extra. The activity starts the intent, so
     * CODE_ACTIVITY_CATALOG_PRODUCTS comes back to the activity's onActivityResult, not to this fragment.
     */
    @Override
    public void onItemClick(int idCategory) {
        Intent intent = new Intent(currentActivity, CatalogProductActivity.class);
        intent.putExtra("idCategory", idCategory);
        currentActivity.startActivityForResult(intent,MainApp.CODE_ACTIVITY_CATALOG_PRODUCTS);
    }
}

/*
 * Shows a vertical list of regions passed in through the launching intent and returns the tapped
 * one to the caller as an activity result. onCreate builds the custom action bar, colours it and
 * sets the title. It then copies the extra regions list into the activity's own list and binds
 * that same list to a RecyclerView adapter. The item click listener reads the chosen region from
 * that list by position, puts it into a result intent with RESULT_OK and finishes.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Adapter.RegionsListAdapter;
import ru.dalnedor.otf.core.Classes.Region;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class SelectRegionActivity extends LogActivity {

    /**
     * Intent extra key for the incoming regions; its value is read with Bundle.get and cast to
     * List, so any value that is not a List throws ClassCastException in onCreate.
     */
    public static final String EXTRA_REGIONS_LIST            = "regions";
    /**
     * Result extra key under which the tapped Region is returned to the caller.
     */
    public static final String EXTRA_SELECTED_REGION          = "selectedRegion";

    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    /**
     * Colour string read from settings when the activity is constructed; updateUIScheme parses it
     * with Color.parseColor.
     */
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");

    TextView tv_title_activity;
    RelativeLayout btn_back;
    RecyclerView rv_regions;
    RegionsListAdapter regionsAdapter;
    List<Region> regionsList;

    /**
     * Creates the list lazily so callers never see null. The adapter and the click listener both
     * hold this one instance, so its contents must be changed in place and the field must not be
     * reassigned.
     */
    private List<Region> getRegions() {
        if (regionsList == null)
            regionsList = new ArrayList<>();
        return regionsList;
    }

    /**
     * Clears and refills the shared list rather than replacing it, so the adapter built on it sees
     * the new rows; an incoming list of 3 regions leaves exactly those 3.
     */
    private void setRegions(List<Region> regions) {
        getRegions().clear();
        getRegions().addAll(regions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);

        settingActionBar();
        // The title view colouring inside updateUIScheme only happens because settingActionBar has
        // already created tv_title_activity.
        updateUIScheme();

        setTitle("Выбор района");

        // With no extras, no key or a null value, the list stays empty and the screen shows no
        // rows.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_REGIONS_LIST)) {

            List<Region> listRegions = (List<Region>) extras.get(EXTRA_REGIONS_LIST);
            if (listRegions != null)
                this.setRegions(listRegions);
        }

        // Runs after the list is filled, so the adapter binds the regions without needing a change
        // notification.
        initObjects();
    }

    private void initObjects () {

        rv_regions = (RecyclerView) findViewById(R.id.rv_regions);

        if (rv_regions == null)
             throw new NullPointerException();

        regionsAdapter = new RegionsListAdapter(this, getRegions());
        regionsAdapter.setClickListener(new RegionsListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes the same list the adapter displays, so it maps directly to
                // the tapped region.
                Region selectedRegion = getRegions().get(position);

                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_SELECTED_REGION, selectedRegion);

                // A back press instead finishes without calling setResult, so the caller gets the
                // default cancelled result and no region.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        rv_regions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_regions.setAdapter(regionsAdapter);
    }

    private void settingActionBar() {

        ActionBar actionBar = getSupportActionBar();
        View custom_bar = LayoutInflater.from(this).inflate(R.layout.action_bar_with_title, null);

        tv_title_activity = (TextView) custom_bar.findViewById(R.id.title);
        tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);

        btn_back = (RelativeLayout) custom_bar.findViewById(R.id.btn_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ImageView iv_btn_back = (ImageView) btn_back.findViewById(R.id.iv_btn_back);

            if (iv_btn_back != null)
                Picasso.with(this).load(R.drawable.ic_back_arrow).into(iv_btn_back);
        }

        actionBar.setCustomView(custom_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // After setCustomView the bar's parent is cast to the support Toolbar; zero insets let the
        // custom bar span the full width.
        Toolbar parent =(Toolbar) custom_bar.getParent();
        if (parent != null)
            parent.setContentInsetsAbsolute(0,0);
    }

    public void updateUIScheme () {

        HelperApp.setColorStatusBar(this, ColorManager.getColorNavigationBar());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));

        if (tv_title_activity != null)
            tv_title_activity.setTextColor(Color.parseColor (COLOR_TITLE_NAV_BAR));

        // The light status bar flag exists only from API 23 (M). Because setSystemUiVisibility
        // replaces the whole flag set, any other system UI flags are cleared.
        if (StorageSettingAppManager.isDarkStatusbarIconsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Overloads setTitle for String arguments and updates both the window title and the custom
     * title view.
     */
    public void setTitle(String title) {

        super.setTitle(title);

        // Before settingActionBar has run, or if the layout has no title view, only the window
        // title changes.
        if (tv_title_activity == null) return;

        tv_title_activity.setText(title);

        // The back button's text is shown only for titles of 15 characters or fewer. The
        // 12-character title set in onCreate keeps it visible, while a 16-character title hides
        // it.
        int visibleBackText = title.length() <= 15 ? View.VISIBLE : View.GONE;
        btn_back.findViewById(R.id.btn_back_text).setVisibility(visibleBackText);
    }
}

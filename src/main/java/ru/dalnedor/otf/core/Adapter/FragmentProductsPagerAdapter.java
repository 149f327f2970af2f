/*
 * Supplies ProductsPageFragment pages for a pager that loops through the menu subcategories. It
 * adds a copy of the last subcategory before the first and a copy of the first after the last, and
 * both the titles and the position mapping follow that layout.
 */
package ru.dalnedor.otf.core.Adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.fragment.ProductsPageFragment;

public class FragmentProductsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Computed once when the class is initialised, so later changes to the subcategory list do not
     * change the page count.
     */
    final static int PAGE_COUNT = Repository.getMenuSubCategories().size();

    // Tab Titles
    String tabtitlesOfPages[];
    Activity parentActivity;
    public FragmentProductsPagerAdapter(Activity parent, FragmentManager fm) {
        super(fm);

        parentActivity = parent;

        // With subcategories A, B and C the titles become C, A, B, C, A. An empty list throws,
        // because get(-1) is reached when i is 0.
        tabtitlesOfPages = new String[PAGE_COUNT + 2];
        List<MenuItem> arrayMenuSubCategory = Repository.getMenuSubCategories();
        int intCountCategory = arrayMenuSubCategory.size();

        for (int i=0; i<PAGE_COUNT + 2; i++){
            if(i == 0){
                tabtitlesOfPages[0] = arrayMenuSubCategory.get(intCountCategory - 1).getName();
            }else if(i == PAGE_COUNT + 1){
                tabtitlesOfPages[i] = arrayMenuSubCategory.get(0).getName();
            }else{
                tabtitlesOfPages[i] = arrayMenuSubCategory.get(i - 1).getName();
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // With three subcategories there are five pages. Position 0 builds page 3 and position 4
        // builds page 1, so each end copy shows the same content as the real page it mirrors.
        if(position == 0){
            position = getCount() - 2;
        }else if(position == getCount() - 1){
            position = 1;
        }

        return ProductsPageFragment.newInstance(parentActivity, position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT + 2;
    }


    @Override
    public CharSequence getPageTitle(int position) {

            return tabtitlesOfPages[position];
    }

    @Override
    public float getPageWidth(int position)
    {
        // Each page fills the full width of the pager.
        return(1f);
    }
}

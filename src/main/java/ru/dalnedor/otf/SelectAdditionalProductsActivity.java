/*
 * Lists basket products of the one additional category whose id arrives in the "idCategory" extra.
 * initObjects finds the ListView and builds the adapter from mBasket. Each basket-widget refresh
 * rebuilds the adapter again, and an empty product list closes the activity.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import ru.dalnedor.otf.core.Adapter.BasketProductsAdapter;
import ru.dalnedor.otf.core.Classes.BasketItem;

public class SelectAdditionalProductsActivity extends BasketWidgetActivity {

    public static final String EXTRA_PARAM_NAME_ID_CATEGORY = "idCategory";

    int idSelectedCategory;

    ListView lv_products;

    BasketProductsAdapter basketProductsAdapter;

    public SelectAdditionalProductsActivity(){
        // Category 0 applies when the launching intent carries no "idCategory" extra.
        idSelectedCategory = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_additional_products);
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            if (extras.containsKey(EXTRA_PARAM_NAME_ID_CATEGORY)){
                // The default -1 applies only when the key exists but its value can't be read as
                // an int.
                idSelectedCategory = extras.getInt(EXTRA_PARAM_NAME_ID_CATEGORY, -1);
            }
        }
        // Must follow the extras read, because initObjects builds the adapter from
        // idSelectedCategory.
        initObjects();
        updateUIScheme();
        setTitle("");
        updateInfoWidgetBasket();
    }

    @Override
    public void initObjects() {
        super.initObjects();

        lv_products = ((ListView) findViewById(R.id.lv_products));

        if (lv_products == null){
            throw new NullPointerException("lv_products is null");
        }
        updateProductsAdapter();
    }

    @Override
    public void updateUIScheme() {
        super.updateUIScheme();
    }

    private void updateProductsAdapter(){
        List<BasketItem> listGoods = mBasket.getListGoodsByIdAdditionalCategory(idSelectedCategory);

        if (listGoods.size()==0){
            // finish() only schedules closing; the remaining calls in onCreate still run.
            finish();
            return;
        }
        basketProductsAdapter = new BasketProductsAdapter(this, listGoods);
        basketProductsAdapter.TypeProduct = 2;

        lv_products.setAdapter(basketProductsAdapter);
    }

    @Override
    public void updateInfoBasket() {
        super.updateInfoBasket();
    }

    @Override
    public void updateInfoWidgetBasket() {
        super.updateInfoWidgetBasket();
        // Each widget refresh replaces the adapter with a new list read from mBasket, and closes
        // the screen once that list is empty.
        updateProductsAdapter();
    }
}

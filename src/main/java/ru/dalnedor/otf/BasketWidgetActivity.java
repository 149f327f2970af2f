/*
 * Base activity that puts a basket widget into a custom action bar, showing a back button, a
 * product count and a total price, and passes basket edits to the shared basket entity from
 * MainApp. initObjects must run first: it builds the bar and fetches the task manager and the
 * basket, and updateUIScheme then colours the bar. Each add or remove call changes the basket,
 * then goes through updateInfoBasket to createTaskUpdateBasket, which posts the basket as JSON.
 * ShowResult stores the server's total and additional products and redraws the widget, animating
 * every redraw after the first.
 */
package ru.dalnedor.otf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.SimpleModItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.Inteface.IBasketEntity;
import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.core.Inteface.IUpdateBasketTask;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.webService.Result.UpdateBasketResult;

public class BasketWidgetActivity extends LogActivity implements IUpdateBasketTask, ICallbackResult, IBasket{
	RelativeLayout btn_menu, btn_add_review, btn_basket;
	TextView tv_total_price;
	TextView mTitle;
    TextView tv_count_product_text;
    /**
     * The first widget refresh writes the price text directly; every later refresh animates it,
     * and updateInfoWidgetBasket clears this flag on that first pass.
     */
    boolean isFirstLoad = true;

    /**
     * Shared basket taken from MainApp in initObjects; it stays null until then, so any basket
     * method called earlier throws.
     */
    IBasketEntity mBasket;


    /**
     * Kept between calls so createTaskUpdateBasket can check its status and decide whether to
     * reuse it or replace it.
     */
    KKTask<UpdateBasketResult> updateBasketTask;
    ITaskManager taskManager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Needs getSupportActionBar to be non-null when called, because settingActionBar uses it
	 * without a check; onCreate does not call this method itself.
	 */
	public void initObjects(){
		ToLog("begin initObjects BasketWidgetActivity");
        settingActionBar();

        taskManager = MainApp.getTaskManager();
        mBasket = MainApp.getBasket();
	}
	
	/**
	 * Replaces the standard home and title area with an inflated custom layout; btn_menu acts as a
	 * back button, and btn_basket opens the full basket screen.
	 */
	private void settingActionBar() {
        ToLog("begin settingActionBar BasketWidgetActivity");
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no root, so the layout params are set by hand on the next line to make the
        // view fill the bar.
        View customView = inflater.inflate(R.layout.action_bar_for_main, null);    
        customView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        mTitle = (TextView)customView.findViewById(R.id.tv_title);
        
    	btn_menu = (RelativeLayout) customView.findViewById(R.id.btn_menu);
    	if(btn_menu != null){
    		btn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
    	}
    	
    	btn_add_review = (RelativeLayout) customView.findViewById(R.id.btn_add_review);
    	btn_add_review.setVisibility(View.GONE);
    	
    	btn_basket = (RelativeLayout) customView.findViewById(R.id.btn_basket);
    	btn_basket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivityBasket();
			}
		});    	

        tv_total_price = (TextView) customView.findViewById(R.id.tv_total_price);
        tv_count_product_text = (TextView) customView.findViewById(R.id.tv_count_product_text);
    	
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

    	ImageView iv_btn_menu = (ImageView) btn_menu.findViewById(R.id.iv_btn_menu);
		if (iv_btn_menu != null) {
			Picasso.with(this).load(R.drawable.ic_back_arrow).into(iv_btn_menu);		
			iv_btn_menu.setBackground(null);
    	}

        // The toolbar parent exists only after setCustomView, which is why this runs last; zero
        // insets let the custom view reach both edges.
        Toolbar parent = (Toolbar) customView.getParent();

        if(parent != null) {
            parent.setContentInsetsAbsolute(0,0);
        }
	}

	/**
	 * Depends on settingActionBar having filled in btn_menu, tv_count_product_text and
	 * tv_total_price; all colours come from ColorManager.
	 */
	public void updateUIScheme(){
        ToLog("begin updateUIScheme BasketWidgetActivity");
        HelperApp.setColorStatusBar(this, ColorManager.getColorStatusBar());
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorStatusBar()));

        if(mTitle != null)
    		mTitle.setTextColor(ColorManager.getColorTitleActivity());

    	ImageView iv_btn_menu = (ImageView) btn_menu.findViewById(R.id.iv_btn_menu);
		if (iv_btn_menu != null) {
			iv_btn_menu.setColorFilter(ColorManager.getColorTintIconsActivity(), PorterDuff.Mode.SRC_ATOP);
    	}

        tv_count_product_text.setTextColor(ColorManager.getColorWidgetBasketTextCountProducts());
        tv_total_price.setTextColor(ColorManager.getColorWidgetBasketTextPrice());
        // The background resource is set first so that getBackground returns that shape, which the
        // next line casts to GradientDrawable before recolouring it.
        tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        GradientDrawable drawable = (GradientDrawable) tv_total_price.getBackground();
        drawable.setColor(ColorManager.getColorWidgetBasketBackgroundPrice());

        // тёмные иконки статус бара для android 6.0 и выше
        if(StorageSettingAppManager.isDarkStatusbarIconsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This call sets the window's visibility flags to this single flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

	/**
	 * Sends titles to the custom title view; before initObjects mTitle is null and the title is
	 * dropped.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if(mTitle != null)
			mTitle.setText(title);
	}
	
	@Override
	public void createTaskUpdateBasket() {
        ToLog("begin createTaskUpdateBasket");
        if(mBasket.getCountProducts() == 0){
        	updateInfoWidgetBasket();
        	finish();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // Copies the basket's parameter map into a new JSON object that becomes the request body.
        jsonObject.putAll(mBasket.getBasketJsonForParams());

        ToLog("Post data: " + jsonObject.toString());

        if(updateBasketTask == null) {
            updateBasketTask = taskManager.getTaskUpdateBasket(this, null);
            updateBasketTask.execute(jsonObject);
        } else {
            // A finished task is replaced with a new one from taskManager, which also receives the
            // old one; a pending task is started as is. A running task is cancelled with
            // cancel(false) and replaced, so the newest basket state is the one sent.
            switch (updateBasketTask.getStatus()) {
                case FINISHED:
                    ToLog("Создана новая задача и запущена.");
                    updateBasketTask = taskManager.getTaskUpdateBasket(this, updateBasketTask);
                    updateBasketTask.execute(jsonObject);
                    break;
                case PENDING:
                    ToLog("Задача еще не выполнялась.");
                    updateBasketTask.execute(jsonObject);
                    break;
                case RUNNING:
                    ToLog("Данные уже загружаются...");
                    updateBasketTask.cancel(false);
                    updateBasketTask = taskManager.getTaskUpdateBasket(this, updateBasketTask);
                    updateBasketTask.execute(jsonObject);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: "+updateBasketTask.getStatus().toString());
            }
        }
	}

    @Override
    public void ShowResult(MainApp.TASK_CODE taskCode) {
        ToLog("begin ShowResult");

        if (taskCode == MainApp.TASK_CODE.UPDATE_BASKET) {
            if (!HelperApp.checkOnSuccess(this, updateBasketTask)) return;

            // получаем общую цену заказа.
            mBasket.setTotalPrice(updateBasketTask.Result.TotalPrice);

            // проверяем наличие добавочных продуктов для пользователя
            mBasket.setSupplyAdditionalProductsList(updateBasketTask.Result.AdditionalProductSupply);
            updateInfoWidgetBasket();
        }
    }

    @Override
    public void updateInfoWidgetBasket(){
        tv_count_product_text.setText(mBasket.getTextCountProducts());

        tv_total_price.setVisibility(mBasket.getCountProducts() == 0 ? View.GONE : View.VISIBLE);
        if(!isFirstLoad) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rounds the float total before formatting: 1249.6 becomes 1250 and is passed
                    // to formatBalance as "1250", followed by the currency text.
                    tv_total_price.setText(HelperApp.formatBalance("" + Math.round(mBasket.getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
                }
            });

            // The scale animation starts only when the price view has a parent; the count-up below
            // runs either way.
            if ((LinearLayout) tv_total_price.getParent() != null) {
                btn_basket.startAnimation(animation);
            }
            startAnimationChangePriceBasket();
        } else {
            tv_total_price.setText(HelperApp.formatBalance("" + Math.round(mBasket.getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
            isFirstLoad = false;
        }
    }

    @Override
    public void updateInfoBasket() {
        createTaskUpdateBasket();
    }

    /**
     * Counts from the price on screen to the new total over 600 ms, formatting each frame the same
     * way as the static text.
     */
    private void startAnimationChangePriceBasket() {
        // Strips every non-digit from the shown text, so "1 250 руб." gives "1250"; empty text
        // starts the count at 0.
        String currentTotalPrice = tv_total_price.getText().toString().replaceAll("\\D+", "");

        // The target is truncated by the int cast, so 99.7 ends at 99, while the text set when the
        // scale animation ends uses Math.round and shows 100.
        final ValueAnimator animator = ValueAnimator.ofInt(currentTotalPrice.equals("") ? 0 : Integer.parseInt(currentTotalPrice), (int)mBasket.getTotalPrice());
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                String strPrice = HelperApp.formatBalance(animator.getAnimatedValue().toString());
                tv_total_price.setText(strPrice + " " + StorageSettingAppManager.getCurrencyText());
            }
        });
        animator.start();
    }

    @Override
    public void addProduct(ProductItem product, int count) {
        // Each add or remove method below changes mBasket first and then calls updateInfoBasket,
        // so the request carries the edited basket.
        ToLog("begin addProduct. idProduct: " + product.getId() + "; count: " + count);

        mBasket.addProduct(product, count);
        updateInfoBasket();
    }

    @Override
    public void addAdditionalProduct(ProductItem product, int count){
        ToLog("begin addProduct. idProduct: " + product.getId() + "; count: " + count);

        mBasket.addAdditionalProduct(product, count);
        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ConstructorItem product){
        mBasket.addConstructorItem(product);
        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ProductItem product, int count){
        mBasket.addConstructorProduct(product, count);
        updateInfoBasket();
    }

    @Override
    public void addBonusProduct(ProductItem product, int count){
    }

    @Override
    public void removeProduct(int idProduct){
        mBasket.removeProductById(idProduct);
        updateInfoBasket();
    }

    @Override
    public void removeProduct(int idProduct, int count){
        mBasket.removeProductById(idProduct, count);
        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int idProduct, List<SimpleModItem> mods, int count){
        mBasket.removeProductByIdWithModifiers(idProduct, mods, count);
        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int idProduct, List<SimpleModItem> mods){
        mBasket.removeProductByIdWithModifiers(idProduct, mods);
        updateInfoBasket();
    }

    @Override
    public void removeAdditionalProduct(int idAdditionalProduct, int count){
        mBasket.removeProductByIdFromAdditionalProductsList(idAdditionalProduct, count);
        updateInfoBasket();
    }

    @Override
    public void removeAdditionalProduct(int idAdditionalProduct){
        mBasket.removeAdditionalProductById(idAdditionalProduct);
        updateInfoBasket();
    }

    /**
     * These count and sum getters read the local basket directly and send no request.
     */
    @Override
    public int getCountProductItemsById(int idProduct){
        return mBasket.getCountProductItemsById(idProduct);
    }

    @Override
    public int getCountAdditionalProductItemsById(int idAdditionalProduct){
        return mBasket.getCountAdditionalProductItemsById(idAdditionalProduct);
    }

    @Override
    public int getCountBonusProductItemsById(int idProduct){
        return mBasket.getCountBonusProductItemsById(idProduct);
    }

    @Override
    public int getCountConstructorProductItemsById(int idConstructor){
        return mBasket.getCountConstructorProductItemsById(idConstructor);
    }

    @Override
    public void removeBonusProduct(int idProduct){
        mBasket.removeBonusProductById(idProduct);
        updateInfoBasket();
    }

    @Override
    public void removeBonusProduct(int idProduct, int count){
        mBasket.removeBonusProductById(idProduct, count);
        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int idConstructor, int count){
        mBasket.removeConstructorProduct(idConstructor, count);
        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int idConstructor){
        mBasket.removeConstructorProduct(idConstructor);
        updateInfoBasket();
    }

    @Override
    public float getTotalSumBasket() {
        return mBasket.getTotalSumBasket();
    }


	/**
	 * Opens the full basket screen with MainApp.CODE_ACTIVITY_BASKET as the request code; this
	 * class does not override onActivityResult.
	 */
	private void goToActivityBasket(){
		Intent intent = new Intent(this, BasketActivity.class);
    	startActivityForResult(intent, MainApp.CODE_ACTIVITY_BASKET);
	}
}

/*
 * Shows product categories in a swipeable ViewPager that wraps around at both ends, and keeps a
 * custom action bar badge (item count and total price) in step with the shared basket. onCreate
 * reads the required category id, builds the action bar, colors it from repository settings, wires
 * the pager and then requests a basket refresh. This order matters because later steps read views
 * that earlier steps look up. Basket changes made through the IBasket methods mostly end in
 * createTaskUpdateBasket, which sends the basket to a background task. Its completion arrives in
 * ShowResult, which stores the server total and redraws the badge; returning from another screen
 * also triggers a refresh.
 */
package ru.dalnedor.otf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import ru.dalnedor.otf.core.Adapter.FragmentProductsPagerAdapter;
import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.SimpleModItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.webService.Result.UpdateBasketResult;

public class CatalogProductActivity extends LogActivity implements
		IBasket, ICallbackResult {

	// <editor-fold desc="Переменные интерфейсов пользователя">
	RelativeLayout btn_menu;
	TextView mTitle;

	RelativeLayout btn_add_review;

	RelativeLayout btn_basket;
	TextView tv_total_price;
	TextView tv_count_product_text;
	// </editor-fold>

	// <editor-fold desc="Настройки программы в цвете">
	/**
	 * Цвет иконок в навигационной панели
	 */
	private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
	/**
	 * Цвет заголовка в навигационной панели
	 */
	private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");
	/**
	 * Цвет фона списка товаров в таблице
	 */
	private final String COLOR_BACKGROUND_TABLE = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");
	/**
	 * Цвет надписи - текущее количество товаров в корзине - под иконками в навигационной панели
	 */
	private final String COLOR_TEXT_COUNT_PRODUCT = Repository.getSettingValue("TSNTemplatedNavigationItem", "customCountTextColor");
	/**
	 * Цвет надписи - сумма для оплаты товаров в корзине - под иконками в навигационной панели
	 */
	private final String COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceTextColor");
	/**
	 * Цвет подложки фона надписи - сумма для оплаты товаров в корзине - под иконками в навигационной панели
	 */
	private final String COLOR_BACKGROUND_PRICE = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor");
	// </editor-fold>

	public static final String PARAM_NAME_ID_CATEGORY = "idCategory";
	/**
	 * Index of the pager page to open first: the category index plus one, because page 0 is an
	 * extra wrap-around page, so 1 selects the first category.
	 */
	int defaultMenuPosition = 1;

	ViewPager pager;
	PagerAdapter pagerAdapter;

	Basket mBasket;
	ITaskManager taskManager;
	/**
	 * True until the first badge draw, which writes the price text directly instead of animating
	 * it.
	 */
	boolean isFirstLoad = true;
	/**
	 * Latest basket update task. It is replaced rather than rerun because an AsyncTask can execute
	 * only once.
	 */
	KKTask<UpdateBasketResult> updateBasketTask;
	boolean isRepeateUpdateBasket = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The category id is mandatory: missing extras, or an id equal to the -1 default, stop the
		// activity at once.
		if (extras == null)
			throw new NullPointerException("Не передано значение категории меню.");
		int categoryID = extras.getInt(PARAM_NAME_ID_CATEGORY, -1);
		if (categoryID == -1)
			throw new NullPointerException("Значение категории меню имеет неверный формат.");


		isTest = true;
		// settingActionBar must run before updateUIScheme and initObjects, because both use
		// mTitle, btn_menu and the badge text views it looks up.
		setContentView(R.layout.activity_catalog_product);
		settingActionBar();
		updateUIScheme();
		// Placeholder only; initObjects replaces it with the selected category's name.
		setTitle("Каталог товаров");

		// Example: a category found at submenu index 2 opens pager page 3.
		defaultMenuPosition = Repository.getMenuSubItemIndexById(categoryID) + 1;

		initObjects();
		// Color.parseColor throws IllegalArgumentException if the setting string is not a valid
		// color.
		pager.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_TABLE));
		updateInfoBasket();
	}

	private String getTitleSelectedCategoryByIndex(int categoryIndex) {
		MenuItem selectCategory = Repository.getMenuSubItemByIndex(categoryIndex);
		// Returns an empty title when the repository has no submenu item at the index, so the
		// title is blank rather than failing.
		return selectCategory != null ? selectCategory.getName() : "";
	}

	private void initObjects() {
		pager = (ViewPager) findViewById(R.id.pager);

		taskManager = MainApp.getTaskManager();
		mBasket = MainApp.getBasket();

		// The badge views come from settingActionBar, so these checks also catch a wrong call
		// order or a custom view missing these ids.
		if (pager == null)
			throw new NullPointerException("pager is null");
		if (tv_total_price == null)
			throw new NullPointerException("tv_total_price is null");
		if (tv_count_product_text == null)
			throw new NullPointerException("tv_count_product_text is null");

		pagerAdapter = new FragmentProductsPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// The adapter must be set before selecting a page. The title uses index position-1 because
		// page p shows category p-1.
		pager.setCurrentItem(defaultMenuPosition);

		this.setTitle(getTitleSelectedCategoryByIndex(defaultMenuPosition - 1));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// не используется
			}

			@Override
			public void onPageSelected(int position) {
				// Example with a page count of 5: selecting page 0 jumps without animation to page
				// 3, and selecting page 4 jumps to page 1. The jump selects another page, so this
				// listener runs again and sets that page's title.
				setTitle(getTitleSelectedCategoryByIndex(position - 1));

				// крайние страницы перебрасывают на противоположный конец (зацикленная прокрутка)
				if (position == 0)
					pager.setCurrentItem(pagerAdapter.getCount() - 2, false);
				else if (position == pagerAdapter.getCount() - 1)
					pager.setCurrentItem(1, false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The light status bar flag exists only from API 23 (M), hence the version check; it draws
		// the status bar icons dark.
		if (StorageSettingAppManager.isDarkStatusbarIconsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * Animated move one page right. From the last real page this lands on the trailing extra page,
	 * which onPageSelected wraps to page 1.
	 */
	public void slideToRightNextCategory() {
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
	}

	/**
	 * Returns the name of the category on the page to the right of currentPosition. Page 0 and the
	 * last real page (count-2) both give index 0, because the page to their right shows the first
	 * category. Otherwise index currentPosition is the category of page currentPosition+1. With a
	 * count of 5, position 2 gives index 2 and position 3 gives index 0.
	 */
	public String getNameNextRightCategory(int currentPosition) {
		if (currentPosition == 0) {
			return getTitleSelectedCategoryByIndex(0);
		} else if (currentPosition == pagerAdapter.getCount() - 2) {
			return getTitleSelectedCategoryByIndex(0);
		} else {
			return getTitleSelectedCategoryByIndex(currentPosition);
		}
	}

	private void settingActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		// Inflated without a parent, so layout params are set explicitly to make the custom view
		// fill the action bar.
		View v = mLayoutInflater.inflate(R.layout.action_bar_for_main, null);
		v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Заголовок
		mTitle = (TextView) v.findViewById(R.id.tv_title);

		// кнопка возврата назад
		btn_menu = (RelativeLayout) v.findViewById(R.id.btn_menu);
		if (btn_menu != null) {
			btn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		btn_add_review = (RelativeLayout) v.findViewById(R.id.btn_add_review);
		// This screen offers no review action.
		btn_add_review.setVisibility(View.GONE);

		//кнопка корзины
		btn_basket = (RelativeLayout) v.findViewById(R.id.btn_basket);
		btn_basket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivityBasket();
			}
		});
		// итоговая сумма в корзине
		tv_total_price = (TextView) v.findViewById(R.id.tv_total_price);
		// текущее количество товаров в корзине
		tv_count_product_text = (TextView) v.findViewById(R.id.tv_count_product_text);


		actionBar.setCustomView(v);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		ImageView iv_btn_menu = (ImageView) btn_menu.findViewById(R.id.iv_btn_menu);
		if (iv_btn_menu != null) {
			// Shows a back arrow, matching the button's onBackPressed action.
			Picasso.with(CatalogProductActivity.this).load(R.drawable.ic_back_arrow).into(iv_btn_menu);
			iv_btn_menu.setBackground(null);
		}

		// The Toolbar becomes the parent only after setCustomView above. Zeroing its content
		// insets lets the custom view start at the very left edge.
		Toolbar parent = (Toolbar) v.getParent();
		if (parent != null) {
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	/**
	 * Writes to the custom title view, not the activity title, and does nothing until
	 * settingActionBar has set mTitle.
	 */
	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	private void updateUIScheme() {
		// The status bar and the action bar share the navigation bar color from ColorManager.
		HelperApp.setColorStatusBar(CatalogProductActivity.this, ColorManager.getColorNavigationBar());
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));

		if (mTitle != null) {
			mTitle.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
		}
		//кнопка меню
		ImageView iv_btn_menu = (ImageView) btn_menu.findViewById(R.id.iv_btn_menu);
		if (iv_btn_menu != null)
			iv_btn_menu.setColorFilter(Color.parseColor(COLOR_TINT_ICONS), PorterDuff.Mode.SRC_ATOP);

		tv_count_product_text.setTextColor(Color.parseColor(COLOR_TEXT_COUNT_PRODUCT));
		tv_total_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
		// The background is reset to the rounded-corner drawable first, so the GradientDrawable
		// cast holds and setColor recolors only this view's fill.
		tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);
		GradientDrawable btn_price_background = (GradientDrawable) tv_total_price.getBackground();
		btn_price_background.setColor(Color.parseColor(COLOR_BACKGROUND_PRICE));
	}

	/**
	 * Left empty; this screen refreshes its badge through updateInfoBasket.
	 */
	@Override
	public void updateInfoWidgetBasket() {
	}

	@Override
	public void updateInfoBasket() {
		// Even local changes go through the server task, so the redraw waits for ShowResult unless
		// the basket is empty.
		createTaskUpdateBasket();
	}

	private void viewInfoBasket() {
		String countText = mBasket.getTextCountProducts();
		tv_count_product_text.setText(countText);

		// The price is hidden for an empty basket, while the count text is always set.
		int visibility = mBasket.getCountProducts() == 0 ? View.GONE : View.VISIBLE;
		tv_total_price.setVisibility(visibility);

		// After the first draw, the basket button pulses and the price counts toward the new
		// total; the scale animation's end listener then writes the final rounded text.
		if (!isFirstLoad) {
			Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale);
			scale.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// The total is rounded before formatting, e.g. 1249.6 becomes "1250", then the
					// currency text is appended.
					tv_total_price.setText(HelperApp.formatBalance("" + Math.round(mBasket.getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
				}
			});

			// The pulse runs only while the price view is attached to a parent.
			LinearLayout parent = (LinearLayout) tv_total_price.getParent();
			if (parent != null) {
				btn_basket.startAnimation(scale);
			}
			startAnimationChangePriceBasket();
		} else {
			tv_total_price.setText(HelperApp.formatBalance("" + Math.round(mBasket.getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
			// Cleared here so only the first draw skips the animation.
			isFirstLoad = false;
		}

	}

	private void startAnimationChangePriceBasket() {
		String value = tv_total_price.getText().toString();
		// The start value is the digits currently shown. A text of "1 250" plus a currency text
		// without digits gives 1250; text with no digits starts the count at 0.
		value = value.replaceAll("\\D+", "");
		int startCount = value.equals("") ? 0 : Integer.parseInt(value);
		// The cast drops the fraction, so 1249.6 ends the count at 1249.
		int endCount = (int) mBasket.getTotalPrice();
		ValueAnimator countAnimation = ValueAnimator.ofInt(startCount, endCount);
		countAnimation.setDuration(600);
		countAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame formats the current integer with the currency text, the same way as
				// the final text.
				String value = HelperApp.formatBalance(animation.getAnimatedValue().toString()) + " " + StorageSettingAppManager.getCurrencyText();
				tv_total_price.setText(value);
			}
		});
		countAnimation.start();
	}

	@Override
	public void addProduct(ProductItem newItem, int count) {
		// The shared basket changes first; the refresh then sends its new contents to the server.
		mBasket.addProduct(newItem, count);
		updateInfoBasket();
	}

	@Override
	public void addAdditionalProduct(ProductItem productItem,
									 int count) {
	}

	@Override
	public void addConstructorProduct(ConstructorItem constructorItem) {
	}

	@Override
	public void addConstructorProduct(ProductItem productItem,
									  int count) {
	}

	@Override
	public void addBonusProduct(ProductItem productItem, int count) {
	}

	@Override
	public int getCountProductItemsById(int itemId) {
		// Counts are read straight from the shared basket, so they reflect changes made before the
		// server answers.
		return mBasket.getCountProductItemsById(itemId);
	}

	@Override
	public int getCountAdditionalProductItemsById(int id) {
		return 0;
	}

	@Override
	public int getCountConstructorProductItemsById(int id) {
		return mBasket.getCountConstructorProductItemsById(id);
	}

	@Override
	public int getCountBonusProductItemsById(int id) {
		return 0;
	}

	@Override
	public float getTotalSumBasket() {
		return 0;
	}

	@Override
	public void removeConstructorProduct(int id, int count) {
		mBasket.removeConstructorProduct(id, count);
		updateInfoBasket();
	}

	@Override
	public void removeConstructorProduct(int id) {
		mBasket.removeConstructorProduct(id);
	}

	@Override
	public void removeProduct(int itemId) {
		mBasket.removeProductById(itemId);
		updateInfoBasket();
	}

	@Override
	public void removeProduct(int itemId, int count) {
		mBasket.removeProductById(itemId, count);
		updateInfoBasket();
	}

	@Override
	public void removeAdditionalProduct(int id) {
		mBasket.removeAdditionalProductById(id);
		updateInfoBasket();
	}

	@Override
	public void removeProductWithModifiers(int id, List<SimpleModItem> modiferList, int count) {
		mBasket.removeProductByIdWithModifiers(id, modiferList, count);
		updateInfoBasket();
	}

	@Override
	public void removeProductWithModifiers(int id, List<SimpleModItem> modiferList) {
		mBasket.removeProductByIdWithModifiers(id, modiferList);
		updateInfoBasket();
	}

	@Override
	public void removeAdditionalProduct(int itemId, int count) {
	}

	@Override
	public void removeBonusProduct(int itemId) {
	}

	@Override
	public void removeBonusProduct(int itemId, int count) {
	}

	// <editor-fold desc="Корзина">
	private void goToActivityBasket() {
		Intent intent = new Intent(CatalogProductActivity.this, BasketActivity.class);
		// CODE_ACTIVITY_BASKET marks the basket screen. onActivityResult uses it to refresh the basket
		// on return.
		startActivityForResult(intent, MainApp.CODE_ACTIVITY_BASKET);
	}

	public void createTaskUpdateBasket() {
		ToLog("begin createTaskUpdateBasket");
		// если корзина пустая
		if (mBasket.getCountProducts() == 0) {
			viewInfoBasket();
			return;
		}
		JSONObject param = new JSONObject();
		// Copies the basket parameters into a new JSONObject that is handed to the task.
		param.putAll(mBasket.getBasketJsonForParams());

		if (updateBasketTask == null) {
			// No previous task exists yet, so null is passed where later calls pass the old task.
			updateBasketTask = taskManager.getTaskUpdateBasket(CatalogProductActivity.this, null);
			updateBasketTask.execute(param);
		} else {
			AsyncTask.Status statusTask = updateBasketTask.getStatus();
			// Switches on the status enum's name. A running task is cancelled with cancel(false),
			// which lets its background work finish without interrupting it. In both the running
			// and finished cases a new task is built and run with the latest parameters, because a
			// task that has executed cannot execute again.
			switch (statusTask.toString()) {
				case "PENDING":// ещё не выполнялась
					ToLog("Задача еще не выполнялась.");
					updateBasketTask.execute(param);
					break;
				case "RUNNING": // выполняется
					ToLog("Данные уже загружаются...");
					updateBasketTask.cancel(false);
					updateBasketTask = taskManager.getTaskUpdateBasket(CatalogProductActivity.this, updateBasketTask);
					updateBasketTask.execute(param);
					break;
				case "FINISHED":// уже завершена
					ToLog("Создана новая задача и запущена.");
					updateBasketTask = taskManager.getTaskUpdateBasket(CatalogProductActivity.this, updateBasketTask);
					updateBasketTask.execute(param);
					break;
				default:
					ToLog("Неизвестный статус задачи: " + statusTask.toString());
			}
		}
	}

	@Override
	public void ShowResult(MainApp.TASK_CODE taskCode) {
		ToLog("begin ShowResult");

		if (taskCode == MainApp.TASK_CODE.UPDATE_BASKET) {
			// If checkOnSuccess reports a failure, the badge is left as it was.
			if (!HelperApp.checkOnSuccess(this, updateBasketTask))
				return;

			// Stores the server-computed total in the shared basket before redrawing.
			mBasket.totalSumBasket = updateBasketTask.Result.TotalPrice;
			viewInfoBasket();
		}
	}
	// </editor-fold>

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ToLog("активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);

		// The basket refresh runs whatever result code the basket screen returned.
		if (requestCode == MainApp.CODE_ACTIVITY_BASKET) {
			ToLog("Закрылась активность создания заказа");
			if (resultCode == Activity.RESULT_OK) {
				updateInfoBasket();
			}
			updateInfoBasket();
		} else if (requestCode == ModifiersForProductActivity.CODE_ACTIVITY) {
			ToLog("Закрылась активность списка модификаторов");
			if (resultCode == Activity.RESULT_OK) {
				// Without extras, nothing is added; without "countProduct", the count defaults to
				// 1.
				ProductItem productItem = null;
				int count = 1;
				if (data != null){
					Bundle extras = data.getExtras();
					if (extras != null) {
						if (extras.containsKey("productItem"))
							productItem = (ProductItem) extras.get("productItem");
						if (extras.containsKey("countProduct"))
							count = extras.getInt("countProduct");
					}
				}

				if (productItem != null) {
					// addProduct already requests a refresh. The metric event records the added
					// product's name.
					addProduct(productItem, count);
					MainApp.metricaEvent("Добавлен товар в корзину", productItem.getName());
				}
				updateInfoBasket();
			}
		} else {
			// Any other request code also refreshes the badge.
			updateInfoBasket();
		}
	}
}

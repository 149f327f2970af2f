/*
 * MainActivity runs the main screen: a side drawer, a custom action bar with a basket summary, and
 * a content area where fragments are swapped. onCreate builds the views and colors, then starts
 * background loads for application settings, navigation items, constructors (when Repository holds
 * none), the basket total, regions and promotions, and may show a closed-hours notice. Most loads
 * go through a KKTask field that is created or restarted by its AsyncTask status, and ShowResult
 * sorts their results by task code into Repository or into currentFragment when it implements the
 * matching interface. Basket methods change MainApp.getBasket() and then call updateInfoBasket,
 * which asks the server for a new total and animates the badge. Drawer clicks are routed by
 * controller name to a fragment, another activity, the logout dialog or a phone call.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.Adapter.DrawerItemCustomAdapter;
import ru.dalnedor.otf.core.Adapter.PromoAdapter;
import ru.dalnedor.otf.core.AuthoriseManager;
import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.CustomDrawerItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.Region;
import ru.dalnedor.otf.core.Classes.SimpleModItem;
import ru.dalnedor.otf.core.Classes.StockItem;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.CustomAppBarLayoutBehavior;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IActiveConstructor;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.Inteface.IBonusProductsList;
import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.ICategoryList;
import ru.dalnedor.otf.core.Inteface.IGoToMenu;
import ru.dalnedor.otf.core.Inteface.IOrderList;
import ru.dalnedor.otf.core.Inteface.IPreloader;
import ru.dalnedor.otf.core.Inteface.IReviewsList;
import ru.dalnedor.otf.core.Inteface.IStockList;
import ru.dalnedor.otf.core.Inteface.ITaskCreateTaskGetStockList;
import ru.dalnedor.otf.core.Inteface.ITaskGettingBonusProductsList;
import ru.dalnedor.otf.core.Inteface.ITaskGettingConstructorsList;
import ru.dalnedor.otf.core.Inteface.ITaskGettingMenuItems;
import ru.dalnedor.otf.core.Inteface.ITaskGettingOrderItems;
import ru.dalnedor.otf.core.Inteface.ITaskGettingReviewsList;
import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.core.Inteface.IWorkConstructor;
import ru.dalnedor.otf.core.Inteface.PromoListener;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.RoundedCornersTransformation;
import ru.dalnedor.otf.core.StorageManager;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.core.Toaster;
import ru.dalnedor.otf.core.fragment.BonusProductsListFragment;
import ru.dalnedor.otf.core.fragment.BonusProgramFragment;
import ru.dalnedor.otf.core.fragment.ConstructorFragment;
import ru.dalnedor.otf.core.fragment.MenuCategoriesListFragment;
import ru.dalnedor.otf.core.fragment.OrdersListFragment;
import ru.dalnedor.otf.core.fragment.ReviewsListFragment;
import ru.dalnedor.otf.core.fragment.StocksListFragment;
import ru.dalnedor.otf.webService.Result.ApplicationSettingsResult;
import ru.dalnedor.otf.webService.Result.BonusesProductListResult;
import ru.dalnedor.otf.webService.Result.ConstructorItemsResult;
import ru.dalnedor.otf.webService.Result.GetControlSettingItemsResult;
import ru.dalnedor.otf.webService.Result.GetMenuItemsResult;
import ru.dalnedor.otf.webService.Result.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.webService.Result.GetOrderListResult;
import ru.dalnedor.otf.webService.Result.GetStockItemsResult;
import ru.dalnedor.otf.webService.Result.RegionsResult;
import ru.dalnedor.otf.webService.Result.ReviewsListResult;
import ru.dalnedor.otf.webService.Result.UpdateBasketResult;

/**
 * The interfaces are implemented by the methods below. Every KKTask here is created with
 * MainActivity.this, and ShowResult from ICallbackResult is where all their task codes are
 * handled.
 */
public class MainActivity extends LogActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ICallbackResult,
        ITaskCreateTaskGetStockList,
        ITaskGettingMenuItems,
        IBasket,
        ITaskGettingOrderItems,
        IGoToMenu,
        ITaskGettingReviewsList,
        ITaskGettingConstructorsList,
        IActiveConstructor,
        ITaskGettingBonusProductsList,
        IPreloader {

    /**
     * Expanded or collapsed by setExpandedActionBar and painted with the navigation bar color in
     * updateUIScheme.
     */
    private AppBarLayout appBarLayout;

    /**
     * Basket item count in the custom action bar, written by viewInfoBasket; its text color comes
     * from the repository settings in updateUIScheme.
     */
    TextView tv_count_product_text;

    /**
     * Basket total in the action bar. Its current text is also an input:
     * startAnimationChangePriceBasket reads the digits out of it as the start value of the
     * counting animation.
     */
    TextView tv_total_price;

    /**
     * Stays null until settingActionBar finds it, which is why setTitle checks for null.
     */
    TextView mTitle;

    // Интерфейс менеджера задач
    ITaskManager taskManager;

    /**
     * May be missing from the inflated action bar layout, so settingActionBar wires it only after
     * a null check; a click opens the drawer.
     */
    RelativeLayout btn_menu;
    /**
     * Opens the basket screen, gets the scale animation on each basket refresh, and is made
     * visible again by every drawer selection.
     */
    RelativeLayout btn_basket;
    /**
     * Hidden at start and by each drawer selection; selectItemMenu shows it only for the reviews
     * screen.
     */
    RelativeLayout btn_add_review;

    /**
     * Its selection callback just closes the drawer; the rows the user actually picks live in
     * mDrawerList.
     */
    NavigationView nav_view;

    // фрагмент, который отображается в текущий момент
    Fragment currentFragment = null;

    // идентификаторы диалоговых окон
    public final static int ID_DIALOG_CONFIRM_EXIT = 1;

    // Раздел меню. Список представлений элементов меню для левой части экрана
    CustomDrawerItem[] drawerItems;
    // Раздел меню. Объект адаптера для левой части экрана, который содержит заполненный данными массив
    // элементов
    DrawerItemCustomAdapter adapterDrawer;

    /**
     * Horizontal promotion strip; it is filled only when the new design is enabled and a stock
     * list with at least one item arrives.
     */
    private RecyclerView rvPromo;

    // Для работы с левым меню
    DrawerLayout mDrawerLayout;
    /**
     * Drawer list whose adapter and click listener are rebuilt by updateAdapterDrawer from the
     * repository's navigation items.
     */
    ListView mDrawerList;

    //Задача для получения микроконтроллеров
    KKTask<GetControlSettingItemsResult> getControlSettingItemsTask;
    //Задача для получения пунктов левого меню
    KKTask<GetNavigationMenuItemsResult> getNavigationMenuItemsTask;
    //Задача для получения акций
    KKTask<GetStockItemsResult> getStockItemsTask;
    //Задача для получения элементов меню
    KKTask<GetMenuItemsResult> getMenuItemsTask;
    //Задача для обновления корзины
    KKTask<UpdateBasketResult> updateBasketTask;
    //Задача для получения конфигурации приложения
    KKTask<ApplicationSettingsResult> getApplicationSettingsTask;
    //Задача для получения заказов
    KKTask<GetOrderListResult> getOrderListTask;

    //Задача для получения отзывов
    KKTask<ReviewsListResult> getReviewsListTask;

    /**
     * Task for the constructors list; onCreate starts it only when Repository has no constructors
     * yet.
     */
    KKTask<ConstructorItemsResult> getConstructorsListTask;

    //Задача для получения списка бонусных товаров
    KKTask<BonusesProductListResult> getBonusProductsListTask;

    // номер активного конструктора, актуальное значение устанавливается, когда произошел
    // переход в создание конструктора и до возвращения от него
    int activatedConstructor = -1;

    /**
     * Kept in a field because the call may wait for a permission prompt; makeCall reads it either
     * at once or later from onRequestPermissionsResult.
     */
    private String phoneNumber;

    /**
     * Request code that ties the CALL_PHONE permission request to its answer in
     * onRequestPermissionsResult.
     */
    public final static int REQUEST_PERMISSION_CALL_PHONE = 19;

    /**
     * The order of steps matters: settingActionBar finds the action bar views and initObjects
     * finds the layout views and taskManager, and updateUIScheme and every task starter use those
     * fields, so both must run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToLog("begin onCreate");
        isTest = true;
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_main);

        // Получаем Instance ID token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // The Firebase instance token is only written to the log; nothing else in
                        // this class uses it.
                        ToLog("FCM token: "+instanceIdResult.getToken());
                    }
                });

        // Creates mTitle, the basket texts and the review button, which updateUIScheme paints
        // right after.
        settingActionBar();

        // Also sets taskManager, which every createTask method below needs before it can build a
        // task.
        initObjects();
        // First painting with whatever settings Repository already holds; ShowResult paints again
        // when the control settings arrive.
        updateUIScheme();

        // Its result only stores the contacts page URL and the bonus and mobile authorisation
        // flags on MainApp.
        createTaskGetApplicationSetting();
        // No fragment is shown yet; the menu fragment first appears when this result reaches
        // ShowResult, which rebuilds the drawer and calls goToMenu.
        createTaskGetNavigationMenuItems();

        // просим конструкторы только если их еще не получили
        if (Repository.getConstructorsList().size() == 0)
            createTaskGetConstructorsList();

        // With an empty basket this only draws the badge; otherwise it shows the preloader and
        // asks the server for the total.
        updateInfoBasket();

        // Regions are fetched through Retrofit directly, so their result does not pass through
        // ShowResult.
        createTaskGetRegions();

        // The stock result feeds the current fragment if it takes stocks and, in the new design,
        // the promo strip.
        createTaskGetStockList();

        // Проверка времени работы приложения, при нерабочем времени показываем диалог
        if (StorageSettingAppManager.getWorkTimeFrom().contains(":") && StorageSettingAppManager.getWorkTimeTo().contains(":")){

            // текущее время
            Calendar mCurrentTime = GregorianCalendar.getInstance();
            // The check below runs only when both the work-from and work-to settings contain a
            // colon; otherwise no hours check is made and no notice is shown.
            mCurrentTime.setTime(new Date());
            // Zero-padded "HH:mm", the only form checkTimeRange accepts (09:05, not "9:5").
            String currentTime = String.format("%02d:%02d", mCurrentTime.get( Calendar.HOUR_OF_DAY), mCurrentTime.get( Calendar.MINUTE));

            // checkTimeRange compares the current "HH:mm" with the two stored bounds; a false
            // result means the app was opened outside working hours.
            boolean isWorkingTime = HelperApp.checkTimeRange(StorageSettingAppManager.getWorkTimeFrom(), StorageSettingAppManager.getWorkTimeTo(), currentTime);
            if (!isWorkingTime){

                // The notice cannot be dismissed by back or an outside tap, only by its OK button,
                // and closing it does not block the rest of the screen.
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(StorageSettingAppManager.getWorkTimeMessage(this));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // An AlertDialog builds its message view and buttons only when shown, so the
                // centering and the button color must come after show() or the lookups return
                // null.
                alertDialog.show();
                ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setTextColor(ColorManager.getColorPrimary());
            }
        }


    }

    /**
     * Overload taking a String for the custom title view; it does nothing before settingActionBar.
     * setSelected(true) is what lets a marquee ellipsize, if the layout sets one, scroll a long
     * title.
     */
    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
            mTitle.setSelected(true);
        }
    }

    /**
     * Replaces the toolbar's standard content with an inflated custom view, hides the home and up
     * elements, and keeps references to the title, buttons and basket texts for later updates.
     */
    private void settingActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // Inflated with no parent, so the layout params in the XML are not applied; the params set
        // next make the view fill the toolbar.
        View viewActionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_for_main, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewActionBar.setLayoutParams(params);

        mTitle  = (TextView) viewActionBar.findViewById(R.id.tv_title);
        // The color is parsed from a repository setting; a value Color.parseColor cannot read
        // throws IllegalArgumentException and stops onCreate.
        mTitle.setTextColor(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor")));

        btn_menu = (RelativeLayout) viewActionBar.findViewById(R.id.btn_menu);
        if (btn_menu != null) {
            ImageView iv_btn_menu = (ImageView)viewActionBar.findViewById(R.id.iv_btn_menu);
            iv_btn_menu.setColorFilter(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor")));
            btn_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check keeps a second tap from reopening a drawer that is already open.
                    if (!mDrawerLayout.isDrawerOpen(Gravity.START)){
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }

        btn_add_review = (RelativeLayout) viewActionBar.findViewById(R.id.btn_add_review);
        btn_add_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivityCreateReview();
            }
        });
        // Hidden by default; only the reviews drawer item turns it on.
        setVisibleBtnAddReview(false);

        btn_basket = (RelativeLayout) viewActionBar.findViewById(R.id.btn_basket);
        btn_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivityBasket();
            }
        });

        tv_total_price = (TextView)viewActionBar.findViewById(R.id.tv_total_price);
        tv_count_product_text = (TextView)viewActionBar.findViewById(R.id.tv_count_product_text);

        actionBar.setCustomView(viewActionBar);
        // DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only the custom view is
        // drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // A Toolbar keeps a start content inset by default; zeroing both insets lets the custom
        // view reach both edges.
        Toolbar parent = (Toolbar) viewActionBar.getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0,0);
        }

    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no room in the action bar.
     */
    public void setVisibleBtnAddReview(boolean isVisible){
        btn_add_review.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void setVisibleBtnBasket(boolean isVisible){
        btn_basket.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    // перейти на активность создания нового отзыва
    private void goToActivityCreateReview() {
        // The request code only reaches onActivityResult, which refreshes the basket badge for it.
        startActivityForResult(new Intent(this, CreateReviewActivity.class), MainApp.CODE_ACTIVITY_CREATE_REVIEW);
    }

    /**
     * Returning from the basket screen triggers onActivityResult, which reloads the basket total.
     */
    private void goToActivityBasket(){
        // выполняем переход на активность с корзиной
        startActivityForResult(new Intent(this, BasketActivity.class), MainApp.CODE_ACTIVITY_BASKET);
    }

    /**
     * Looks up the drawer, promo strip, app bar and drawer title, takes the shared task manager
     * from MainApp, and applies the drawer title and status bar settings.
     */
    private void initObjects() {
        nav_view = (NavigationView) this.findViewById(R.id.nav_view);
        // This activity handles NavigationView selections, but that handler only closes the
        // drawer.
        nav_view.setNavigationItemSelectedListener(this);



        // экземпляр менеджера задач
        taskManager = MainApp.getTaskManager();

        //Раздел меню
        // ---------------------------------------------------------------------------------------------

        // Сопоставляем настройки левого меню с программным интерфейсом.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // The drawer title is either shown with setSelected(true) for a marquee or removed with
        // GONE, by the stored setting.
        TextView title_drawer = (TextView) findViewById(R.id.title_drawer);

        rvPromo = (RecyclerView)findViewById(R.id.rvPromo);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        if (StorageSettingAppManager.getIsShowAppNameInDrawer())
            title_drawer.setSelected(true);
        else
            title_drawer.setVisibility(View.GONE);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M) and draws dark status bar icons;
        // on older versions nothing changes. setSystemUiVisibility replaces the whole flag set
        // with this one flag.
        if(StorageSettingAppManager.isDarkStatusbarIconsEnabled()){
            // проверяем версию системы
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // есть возможность покрасить надпись в черный цвет
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // Writes the version text into the drawer, if the layout has that view.
        updateInfoVersionApp();

    }

    /**
     * Expands or collapses the app bar and passes the same flag to CustomAppBarLayoutBehavior.
     * With the old design a request to expand is ignored while a collapse still runs: opening the
     * menu changes nothing there, but opening orders still collapses the bar.
     */
    private void setExpandedActionBar(boolean expanded) {

        // если старый дизайн, и мы собираемся раздвинуть - то рисовать ничего не нужно, просто не делаем ничего
        if (expanded && !StorageSettingAppManager.getNewDesignEnabled())
            return;

        // The behavior is updated only when it is a CustomAppBarLayoutBehavior; any other behavior
        // is left as it is.
        appBarLayout.setExpanded(expanded);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (lp.getBehavior() instanceof CustomAppBarLayoutBehavior)
            ((CustomAppBarLayoutBehavior) lp.getBehavior()).setScrollBehavior(expanded);
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does the normal back handling
     * run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returning true tells NavigationView to show the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    // Просто игнорируем нажатие.
    // Событие обрабатывается в другом месте - в onItemClick
    // в обработчике селекта из левого меню.
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * Rebuilds the promo strip with a new layout manager and adapter on each call; a null or empty
     * list returns early and leaves the previous strip unchanged. A promo tap opens a bottom sheet
     * with its picture, name and description.
     */
    private void updatePromoList(List<StockItem> list){
        if (list==null || list.size()==0)
            return;

        RecyclerView recyclerView = rvPromo;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        PromoAdapter rvAdapter = new PromoAdapter(this, list);
        rvAdapter.setListener(new PromoListener() {
            @Override
            public void onClickPromo(StockItem stockItem) {
                final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this);
                View sheetView = getLayoutInflater().inflate(R.layout.dialog_promo, null);
                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();

                ImageView ivArrow = (ImageView)sheetView.findViewById(R.id.ivArrow);
                ImageView ivPicture = (ImageView)sheetView.findViewById(R.id.ivPicture);
                TextView tvName = (TextView)sheetView.findViewById(R.id.tvName);
                TextView tvDescription = (TextView)sheetView.findViewById(R.id.tvDescription);

                // Integer division comes first: on a 1080-pixel screen 1080 / 3 * 2 = 720, and on
                // a 1000-pixel screen 1000 / 3 = 333, times 2 = 666.
                int width = HelperApp.GetWidthScreen(MainActivity.this) / 3 * 2 ;

                // With an empty image URL no load is started and the picture view keeps its layout
                // default.
                if (!stockItem.getImgUrl().isEmpty()){
                    // resize(width, 0) lets Picasso choose the height that keeps the aspect ratio;
                    // the corners are rounded by the dimension radius with zero margin.
                    Picasso.with(MainActivity.this)
                            .load(stockItem.getImgUrl())
                            .transform(new RoundedCornersTransformation((int) getResources().getDimension(R.dimen.corner_radius),
                                    0))
                            .resize(width,0)
                            .into(ivPicture);
                }

                tvName.setText(stockItem.getName());
                tvDescription.setText(stockItem.getDescription());

                // The arrow is the sheet's close button; the sheet stays open until it or a normal
                // bottom sheet gesture closes it.
                ivArrow.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        mBottomSheetDialog.dismiss();
                    }
                });

            }
        });
        // After the adapter is set, the bar is expanded only when the menu screen is showing and
        // the new design is on, so promos loaded under another screen do not expand it.
        recyclerView.setAdapter(rvAdapter);

        // при новом дизайне на экране меню раскрываем панель
        if (currentFragment instanceof MenuCategoriesListFragment
                && StorageSettingAppManager.getNewDesignEnabled())
            setExpandedActionBar(true);
    }

    // Получение списка возможных контроллеров приложения
    public void createTaskGeSettingApp() {
        // Pattern shared by the createTask methods below: with no task yet one is built with a
        // null previous task and run. PENDING runs the existing one; RUNNING does nothing, so the
        // call is merged into the load already going and its params are dropped; FINISHED builds a
        // fresh task, passing the old one to the task manager, and runs it.
        ToLog("begin createTaskGeSettingApp");

        // Создаем пустышек JSON-объект для задания параметров поиска
        JSONObject params = new JSONObject();

        // Проверяем, создана ли уже задача
        if (getControlSettingItemsTask == null) {
            // Создаем новую задачу
            getControlSettingItemsTask = taskManager.getTaskGetControlSettingItems(MainActivity.this, null);
            // Запускаем выполнение задачи
            getControlSettingItemsTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getControlSettingItemsTask.getStatus();
            // The switch compares the enum names. A new task is needed after FINISHED because
            // AsyncTask.execute throws IllegalStateException on a task that is not PENDING.
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getControlSettingItemsTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getControlSettingItemsTask = taskManager.getTaskGetControlSettingItems( MainActivity.this, getControlSettingItemsTask);
                    getControlSettingItemsTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    public void createTaskGetNavigationMenuItems() {
        // Called from onCreate and again from ShowResult when control settings arrive; if the
        // first load is still RUNNING at that point, the second call only logs and returns.
        ToLog("begin createTaskGetNavigationMenuItems");

        JSONObject params = new JSONObject();

        // Проверяем, создана ли уже задача
        if (getNavigationMenuItemsTask == null) {
            // Создаем новую задачу
            getNavigationMenuItemsTask = taskManager.getTaskGetNavigationMenuItems(MainActivity.this, null);
            // Запускаем выполнение задачи
            getNavigationMenuItemsTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getNavigationMenuItemsTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getNavigationMenuItemsTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getNavigationMenuItemsTask = taskManager.getTaskGetNavigationMenuItems( MainActivity.this, getNavigationMenuItemsTask);
                    getNavigationMenuItemsTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    @Override
    public void createTaskGetStockList() {
        // Used by onCreate and through ITaskCreateTaskGetStockList; the result reaches an
        // IStockList fragment and, in the new design, the promo strip.
        ToLog("begin createTaskGetStockList");
        JSONObject params = new JSONObject();

        if (getStockItemsTask == null) {
            // Создаем новую задачу
            getStockItemsTask = taskManager.getTaskGetStockItems(MainActivity.this, null);
            // Запускаем выполнение задачи
            getStockItemsTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getStockItemsTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getStockItemsTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getStockItemsTask = taskManager.getTaskGetStockItems( MainActivity.this, getStockItemsTask);
                    getStockItemsTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }

    }

    @Override
    public void createTaskGetMenuItems() {
        // Started through ITaskGettingMenuItems; the result is stored with Repository.setMenuItems
        // and given to the current fragment if it is an ICategoryList.
        ToLog("begin createTaskGetMenuItems");
        JSONObject params = new JSONObject();

        // Проверяем, создана ли уже задача
        if (getMenuItemsTask == null) {
            // Создаем новую задачу
            getMenuItemsTask = taskManager.getTaskGetMenuItems(MainActivity.this, null);
            // Запускаем выполнение задачи
            getMenuItemsTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getMenuItemsTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getMenuItemsTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getMenuItemsTask = taskManager.getTaskGetMenuItems( MainActivity.this, getMenuItemsTask);
                    getMenuItemsTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    /**
     * Asks the server to price the current basket; the answer sets the basket's totalSumBasket and
     * redraws the badge in ShowResult.
     */
    public void createTaskUpdateBasket() {
        ToLog("begin createTaskUpdateBasket");

        // если корзина пуста, то запрос к методу обновления корзины не делаем
        if(MainApp.getBasket().getCountProducts()==0){
            // нет никакого смысла обновлять корзину, если ничего в ней нет

            viewInfoBasket();

            // Returning here skips both the preloader and the request, so an empty basket never
            // waits on the network: the count text is updated and the price view is hidden.
            return;
        }

        // Shown before the request; ShowResult hides it when any task result comes in, whether it
        // succeeded or failed.
        setVisiblePreload(true);

        JSONObject params = new JSONObject();
        // The params are the basket's JSON at this moment; in the RUNNING branch this call sends
        // nothing.
        params.putAll(MainApp.getBasket().getBasketJsonForParams());

        // Проверяем, создана ли уже задача
        if (updateBasketTask == null) {
            // Создаем первый раз

            // создаем новую задачу
            updateBasketTask = taskManager.getTaskUpdateBasket(MainActivity.this, null);
            // стартуем саму задачу, это асинхронная задача =============================
            updateBasketTask.execute(params);
            // ==========================================================================
        } else {
            // Экземпляр задачи уже создан, могут быть варианты

            AsyncTask.Status status = updateBasketTask.getStatus();
            switch (status.toString()){
                case "PENDING":
                    // задача создана но еще не выполняется
                    ToLog("Задача еще не выполнялась.");
                    updateBasketTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем!
                    ToLog("Создана новая задача и запущена.");
                    updateBasketTask = taskManager.getTaskUpdateBasket( MainActivity.this, updateBasketTask);
                    updateBasketTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    public void createTaskGetApplicationSetting() {
        // Started once from onCreate; its result sets the contacts page URL and the bonus system
        // and mobile authorisation flags on MainApp.
        ToLog("begin createTaskGetApplicationSetting");

        JSONObject params = new JSONObject();

        // Проверяем, создана ли уже задача
        if (getApplicationSettingsTask == null) {
            // Создаем новую задачу
            getApplicationSettingsTask = taskManager.getTaskGetApplicationSetting(MainActivity.this, null);
            // Запускаем выполнение задачи
            getApplicationSettingsTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getApplicationSettingsTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getApplicationSettingsTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getApplicationSettingsTask = taskManager.getTaskGetApplicationSetting( MainActivity.this, getApplicationSettingsTask);
                    getApplicationSettingsTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    // Получение списка заказов пользователя
    @Override
    public void createTaskGetOrdersItems() {
        // The phone saved from the user's last order is the only search key, so a user who has not
        // saved an order yet gets no request.
        ToLog("begin createTaskGetOrdersItems");

        JSONObject params = new JSONObject();

        String phone = StorageManager.getPhoneUserLastOrder(this);
        if (phone.equals("")){
            // With no saved phone an IOrderList fragment gets null, so it can leave its loading
            // state instead of waiting for a result that will not come.
            Log.e(TAG_TEST, "В хранилище не найден телефон посленего заказа");
            if (currentFragment instanceof IOrderList)
                ((IOrderList) currentFragment).setOrderList(null);

            return;
        }

        // The phone is the only parameter sent; the orders are those the server ties to that
        // number.
        params.put("phone", phone);

        // Проверяем, создана ли уже задача
        if (getOrderListTask == null) {
            // Создаем новую задачу
            getOrderListTask = taskManager.getTaskGetOrdersList(MainActivity.this, null);
            // Запускаем выполнение задачи
            getOrderListTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getOrderListTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getOrderListTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getOrderListTask = taskManager.getTaskGetOrdersList( MainActivity.this, getOrderListTask);
                    getOrderListTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    @Override
    public void createTaskGetReviewsList() {
        // Started through ITaskGettingReviewsList; the result reaches only a current fragment that
        // is an IReviewsList.
        ToLog("begin createTaskGetReviewsList");

        JSONObject params = new JSONObject();

        // Проверяем, создана ли уже задача
        if (getReviewsListTask == null) {
            // Создаем новую задачу
            getReviewsListTask = taskManager.getTaskGetReviewsList(MainActivity.this, null);
            // Запускаем выполнение задачи
            getReviewsListTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getReviewsListTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getReviewsListTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getReviewsListTask = taskManager.getTaskGetReviewsList( MainActivity.this, getReviewsListTask);
                    getReviewsListTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }

    }
    @Override
    public void createTaskGetConstructorsList() {
        // From onCreate this runs only while Repository has no constructors; through
        // ITaskGettingConstructorsList it can be started again.
        ToLog("begin createTaskGetConstructorsList");

        JSONObject params = new JSONObject();

        // Проверяем, создана ли уже задача
        if (getConstructorsListTask == null) {
            // Создаем новую задачу
            getConstructorsListTask = taskManager.getTaskGetConstructorsList(MainActivity.this, null);
            // Запускаем выполнение задачи
            getConstructorsListTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getConstructorsListTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getConstructorsListTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getConstructorsListTask = taskManager.getTaskGetConstructorsList( MainActivity.this, getConstructorsListTask);
                    getConstructorsListTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }

    }

    @Override
    public void createTaskGetBonusProductsList() {
        // Started through ITaskGettingBonusProductsList; the list is not stored and reaches only
        // an IBonusProductsList fragment.
        ToLog("begin createTaskGetBonusProductsList");

        JSONObject params = new JSONObject();

        // Проверяем, создана ли уже задача
        if (getBonusProductsListTask == null) {
            // Создаем новую задачу
            getBonusProductsListTask = taskManager.getTaskGetBonusProductsList(MainActivity.this, null);
            // Запускаем выполнение задачи
            getBonusProductsListTask.execute(params);
        } else {
            // Получаем статус уже созданной задачи, возможные статусы: PENDING, RUNNING, FINISHED.
            AsyncTask.Status status = getBonusProductsListTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    // задача еще не выполнялась
                    ToLog("Задача еще не выполнялась.");
                    getBonusProductsListTask.execute(params);
                    break;
                case "RUNNING":
                    // задача выполняется
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    // задача выполнилась и закончила работу, создаем новую и запускаем
                    ToLog("Создана новая задача и запущена.");
                    getBonusProductsListTask = taskManager.getTaskGetBonusProductsList( MainActivity.this, getBonusProductsListTask);
                    getBonusProductsListTask.execute(params);
                    break;
                default:
                    // неизвестный статус, ничего не делаем
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }

    }

    /**
     * Single entry for task results, chosen by task code. Each branch first passes the matching
     * task field to HelperApp.checkOnSuccess and returns on false; a true result lets it read that
     * task's Result.
     */
    @Override
    public void ShowResult(MainApp.TASK_CODE taskCode) {

        ToLog("Получен результат выполнения задачи. taskCode: "+taskCode);
        // Hidden before any code check, so any result, including a failure or one from a task that
        // did not show it, removes the preloader.
        setVisiblePreload(false);

        //region получение списка настроек
        if (taskCode == MainApp.TASK_CODE.GET_SETTING_APP) {

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getControlSettingItemsTask))
                return;

            // устанавливаем список в Репозиторий
            Repository.setSettingControlItemList(getControlSettingItemsTask.Result.ControlItemsList);

            // The screen is repainted with the new control settings, and navigation items are
            // requested again; a navigation load still running at this point makes that request a
            // no-op.
            updateUIScheme();

            // перезапускаем получение меню
            createTaskGetNavigationMenuItems();

            return;
        }
        //endregion

        //region получение пунктов навигационного меню
        if (taskCode == MainApp.TASK_CODE.GET_NAV_MENU_ITEMS) {

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getNavigationMenuItemsTask))
                return;

            // Stored before the next two calls because both updateAdapterDrawer and goToMenu read
            // the items from Repository.
            Repository.setmNavigationMenuItemsCurrentProject(getNavigationMenuItemsTask.Result.MenuItemsList);

            updateAdapterDrawer();

            // A successful navigation result switches the content to the menu fragment even if
            // another screen is open.
            goToMenu();

            return;
        }
        //endregion

        //region получение списка акций
        if(taskCode == MainApp.TASK_CODE.GET_STOCK_ITEMS){

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getStockItemsTask))
                return;

            // текущий фрагмент должен иметь полный доступ к списку акций
            if (currentFragment instanceof IStockList)
                ((IStockList) currentFragment).setStockList(
                        getStockItemsTask.Result.StocksList);

            // The current fragment has already received the list above; the promo strip gets the
            // same list only in the new design.
            if (StorageSettingAppManager.getNewDesignEnabled()){
                updatePromoList(getStockItemsTask.Result.StocksList);
            }

            ToLog( "Загружено акций: " + getStockItemsTask.Result.StocksList.size());


            return;

        }
        //endregion

        //region получение списка меню
        if(taskCode == MainApp.TASK_CODE.GET_MENU_ITEMS){

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getMenuItemsTask))
                return;

            // Stored first, then handed to the fragment from Repository, so a menu fragment opened
            // later can read it without a new request.
            Repository.setMenuItems(getMenuItemsTask.Result.MenuItemsList);

            if(currentFragment instanceof ICategoryList){
                ((ICategoryList)currentFragment).setCategoriesList(Repository.getMenuItems());
            }
            return;
        }
        //endregion

        //region получение списка настроек приложения
        if (taskCode == MainApp.TASK_CODE.GET_CONFIGURTION_APP) {

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getApplicationSettingsTask))
                return;

            // The values go to MainApp and nothing on this screen is redrawn for them.
            ApplicationSettingsResult r = getApplicationSettingsTask.Result;

            MainApp.getInstance().setContactsPageUrl(r.ContactsPageUrl);
            MainApp.getInstance().setExistsBonusSystem(r.IsExistsBonusSystem);
            MainApp.getInstance().setExistsMobileAuthorisation(r.IsExistsMobileAuthorisation);

            return;
        }
        //endregion

        //region получение списка заказов пользователя
        if (taskCode == MainApp.TASK_CODE.GET_ORDERS_LIST) {

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getOrderListTask))
                return;

            // Data reaches the fragment only if it is still the current one and implements
            // IOrderList; after a switch to another screen the list is not kept.
            if (currentFragment instanceof IOrderList)
                ((IOrderList) currentFragment).setOrderList(
                        getOrderListTask.Result.OrdersList);

        }
            //endregion

        //region получение списка отзывов
        if (taskCode == MainApp.TASK_CODE.GET_REVIEWS_LIST) {

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getReviewsListTask))
                return;

            // Same rule as the orders: only a current IReviewsList fragment receives the reviews,
            // and they are not stored.
            if (currentFragment instanceof IReviewsList)
                ((IReviewsList) currentFragment).setReviewsList(
                        getReviewsListTask.Result.ReviewsList);

        }
        //endregion

        // region получение списка конструкторов

        if (taskCode == MainApp.TASK_CODE.GET_CONSTRUCTORS_LIST) {

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getConstructorsListTask))
                return;

            // Kept in Repository so later screens and the check in onCreate see the list; a
            // current IWorkConstructor fragment also rebuilds its interface from it.
            Repository.setConstructorsList(
                    getConstructorsListTask.Result.ConstructorsList);

            if (currentFragment instanceof IWorkConstructor)
                ((IWorkConstructor)currentFragment).buildVisibleConstructorInterface();
        }

        // endregion

        // region получение списка бонусных продуктов

        if (taskCode == MainApp.TASK_CODE.GET_BONUS_PRODUCTS_LIST) {

            // Внимание! В корне обрабатываем без  else и каждый блок после if при необходимости
            // должен заканчиваться return, иначе если мы обработали все, то произойдет
            // еще и обработка ошибки - дублирование дополнительное :)
            if (!HelperApp.checkOnSuccess(this, getBonusProductsListTask))
                return;

            // The bonus list goes only to a current IBonusProductsList fragment and is not stored.
            if (currentFragment instanceof IBonusProductsList)
                ((IBonusProductsList)currentFragment).setProductsList(
                        getBonusProductsListTask.Result.ProductsList);
        }

        // endregion

        //region обновление корзины
        if (taskCode == MainApp.TASK_CODE.UPDATE_BASKET) {
            // Unlike the other branches, the answer changes shared state: the server's TotalPrice
            // is written into the basket before the badge is redrawn.
            if (!HelperApp.checkOnSuccess(this, updateBasketTask))
                return;

            MainApp.getBasket().totalSumBasket = updateBasketTask.Result.TotalPrice;
            viewInfoBasket();
        }
        //endregion

    }

    /**
     * Applies colors from ColorManager and the repository settings. The navigation view, status
     * bar, action bar and app bar are painted only when the navigation menu color is nonzero; the
     * divider only when its setting is not empty; the basket texts are parsed with no empty check.
     */
    private void updateUIScheme(){
        if (ColorManager.getColorNavigationMenu()!=0){
            nav_view.setBackgroundColor(ColorManager.getColorNavigationMenu());

            // покрашиваем строку состояния
            HelperApp.setColorStatusBar(this, ColorManager.getColorNavigationBar());

            ActionBar bar = getSupportActionBar();

            if (bar != null) {
                bar.setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));
            }

            appBarLayout.setBackgroundColor(ColorManager.getColorNavigationBar());

        }

        // An empty setting leaves the drawer list's default divider; a color string sets a 1 dp
        // divider in that color.
        String backColor = Repository.getSettingValue("TSNTemplatedMenuTableViewCell", "customTintColor");

        if (!backColor.equalsIgnoreCase("")){
            ColorDrawable divColor = new ColorDrawable(Color.parseColor(backColor));
            mDrawerList.setDivider(divColor);
            mDrawerList.setDividerHeight(MainApp.GetPixelsFromDp(1));
        }

        String countTextColor = Repository.getSettingValue("TSNTemplatedNavigationItem", "customCountTextColor");
        tv_count_product_text.setTextColor(Color.parseColor(countTextColor));

        String priceTextColor = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceTextColor");
        tv_total_price.setTextColor(Color.parseColor(priceTextColor));

        String priceBackColor = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor");
        // Setting the resource first makes the background a drawable from that resource; the cast
        // to GradientDrawable relies on it being a shape drawable, whose fill color is then
        // replaced.
        tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        ((GradientDrawable)tv_total_price.getBackground()).setColor(Color.parseColor(priceBackColor));

        // The add-review icon is reloaded through Picasso and tinted with SRC_ATOP, which keeps
        // the icon's shape and alpha but replaces its colors.
        ImageView iv_btn_add = (ImageView)btn_add_review.findViewById(R.id.iv_add_review);
        if (iv_btn_add!=null){
            Picasso.with(this).load(R.drawable.ic_add_review).into(iv_btn_add);
            iv_btn_add.setColorFilter(ColorManager.getColorTintIconsActivity(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Shows the versionName from the package manager, prefixed with a label; if the lookup fails
     * or gives an empty name, a fixed failure text is shown instead.
     */
    public void updateInfoVersionApp(){
        TextView tv_version = (TextView)findViewById(R.id.tv_version);
        if (tv_version!=null){
            String text = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (pInfo!=null){
                    text = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (text.isEmpty()){
                text = "Не удалось получить код версии";
            } else {
                text = "Версия приложения: " + text;
            }

            tv_version.setText(text);
        }
    }

    /**
     * Copies the repository's navigation items into an array for DrawerItemCustomAdapter and
     * installs a new adapter and click listener on each call, so the drawer always reflects the
     * items as they are in Repository now.
     */
    private void updateAdapterDrawer(){
        ToLog("begin updateAdapterDrawer");

        List<CustomDrawerItem> items = Repository.getmNavigationMenuItemsCurrentProject();
        int count = items.size();

        drawerItems = new CustomDrawerItem[items.size()];
        for (int i = 0; i < count; i++) {
            drawerItems[i] = items.get(i);
        }

        adapterDrawer = new DrawerItemCustomAdapter(this, R.layout.layout_list_view_item_row, drawerItems);

        mDrawerList.setAdapter(adapterDrawer);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Set from the drawer before ConstructorActivity starts; nothing in this class resets it, so
     * it keeps the last chosen id until another constructor is picked.
     */
    @Override
    public void setActiveConstructor(int id) {
        activatedConstructor = id;
    }

    @Override
    public int getActiveConstructor() {
        // Returns -1 until a constructor item has been picked from the drawer.
        return activatedConstructor;
    }

    /**
     * Nothing happens if the layout has no ll_preloader. The view is made VISIBLE before the
     * fade-in so it can be seen, and on hide it stays VISIBLE until the fade-out ends so the fade
     * shows.
     */
    @Override
    public void setVisiblePreload(boolean isVisible) {
        ToLog("begin setVisiblePreload: "+isVisible);

        final LinearLayout ll_preloader = (LinearLayout) findViewById(R.id.ll_preloader);

        if (ll_preloader!=null){

            // The spinner is tinted with the primary color on each call, so it follows color
            // changes applied after start.
            ProgressBar progressBar = (ProgressBar)ll_preloader.findViewById(R.id.progress_bar_1);
            if (progressBar!=null)
                progressBar.getIndeterminateDrawable().setColorFilter(
                    ColorManager.getColorPrimary(),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);

            // A show makes the preloader visible, then fades it in over 150 ms; a hide fades it
            // out over 350 ms and makes it gone at the end or cancel. The tint is reapplied on
            // every call.
            if (isVisible){

                ll_preloader.setVisibility(View.VISIBLE);
                ll_preloader.animate()
                        .alpha(1.0f)
                        .setDuration(150)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ll_preloader.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                ll_preloader.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .start();

            } else {

                ll_preloader.animate()
                        .alpha(0.0f)
                        .setDuration(350)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ll_preloader.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                ll_preloader.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .start();

            }

            // прелоадер перехватывает все касания
            ll_preloader.setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes every touch, so taps cannot reach the screen beneath
                // while the preloader is visible; once GONE it gets no touches.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

        }
    }

    /**
     * Reads the drawer item from the row's tag rather than from the adapter position; a row
     * without a tag is ignored.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            ToLog("beigin onItemClick");

            CustomDrawerItem selectItem = (CustomDrawerItem)view.getTag();
            if (selectItem == null)
                return;

            // The item's own id is passed, so adapterDrawer.setSelectedItem works
            // with item ids and not with row indexes in the ListView.
            selectItemMenu(view, selectItem.getId());
        }
    }

    /**
     * Resets the action bar buttons for every choice (basket shown, review button hidden), then
     * branches on the item's controller name. The drawer is closed at the end unless the tag is
     * null.
     */
    private void selectItemMenu(View view, int itemId){
        ToLog("begin selectItemMenu");

        FragmentManager fragmentManager = getSupportFragmentManager();

        CustomDrawerItem selectedItem = (CustomDrawerItem)view.getTag();

        setVisibleBtnBasket(true);
        setVisibleBtnAddReview(false);

        if (selectedItem == null)
            return;

        String controllerName = selectedItem.getNameController();

        ToLog("textId: "+controllerName);

        // Controller names are compared as exact strings; any name without a case only logs and
        // shows the "in development" toast.
        switch(controllerName){

            case "menuViewController":
                // Expanding first matches the menu screen, which in the new design shows the promo
                // strip above it; the old design ignores the expand.
                setExpandedActionBar(true);
                adapterDrawer.setSelectedItem(itemId);
                goToMenu();
                break;

            case "aboutUsViewController":
                // контакты

                adapterDrawer.setSelectedItem(itemId);
                setExpandedActionBar(false);
                // The item's params are passed as the page link; the current fragment stays in
                // place under WebViewActivity.
                goToActivityAboutUs(selectedItem.getTextTitle(), selectedItem.getParams());
                break;

            case "purchasesViewController":
                // заказы пользователя

                adapterDrawer.setSelectedItem(itemId);
                setExpandedActionBar(false);
                setTitle(selectedItem.getTextTitle());

                // With the tag "orderList" a fragment still held by the FragmentManager is reused
                // instead of a new one.
                replaceCurrentFragment(fragmentManager, OrdersListFragment.class, "orderList", false);
                break;

            case "stockListViewController":
                // акции
                adapterDrawer.setSelectedItem(itemId);
                setTitle(selectedItem.getTextTitle());

                setExpandedActionBar(false);

                replaceCurrentFragment(fragmentManager, StocksListFragment.class, "stocksList", false);

                break;

            // The logout confirmation opens; the drawer highlight and the current screen are left
            // as they are.
            case "authorizationNavController":
                // авторизация

                showDialog(ID_DIALOG_CONFIRM_EXIT);

                break;

            case "bonusesViewController":
                //бонусная программа

                adapterDrawer.setSelectedItem(itemId);
                setExpandedActionBar(false);
                // This screen uses a fixed title instead of the drawer item's own text.
                setTitle("Бонусная программа");
                replaceCurrentFragment(fragmentManager, BonusProgramFragment.class, "bonusProgram", false);
                break;

            case "reviewsViewController":

                // The only screen that shows the add-review button; it was hidden just above for
                // all other choices.
                setVisibleBtnAddReview(true);
                setExpandedActionBar(false);
                setTitle(selectedItem.getTextTitle());

                replaceCurrentFragment(fragmentManager, ReviewsListFragment.class, "reviewsList", false);
                break;

            case "constructorViewController":
                // The custom id, not the drawer row id, is both remembered as the active
                // constructor and sent to ConstructorActivity as the "id" extra.
                setActiveConstructor(selectedItem.getCustomId());

                Intent intent = new Intent(this, ConstructorActivity.class);
                intent.putExtra("id", selectedItem.getCustomId());
                startActivityForResult(intent, MainApp.CODE_ACTIVITY_CONSTRUCTOR);
                break;

            case "bonusesProductsViewController":
                // список бонусных продуктов

                adapterDrawer.setSelectedItem(itemId);
                setExpandedActionBar(false);
                setTitle(selectedItem.getTextTitle());
                replaceCurrentFragment(fragmentManager, BonusProductsListFragment.class, "bonusProductsList", false);
                break;

            case "callUsViewController":
                // позвонить

                phoneNumber = selectedItem.getParams();

                // With CALL_PHONE already granted the call starts at once; otherwise the
                // permission is requested and the call waits for onRequestPermissionsResult.
                if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE},
                            REQUEST_PERMISSION_CALL_PHONE);
                }

                break;

            default:
                ToLog("controllerName: "+controllerName);
                Toaster.ShowLongBottom(this, getResources().getString(R.string.app_function_in_developing));
                break;
        }

        // Also runs for items that start another activity, so the drawer is closed when the user
        // returns.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Only the first grant result is checked, since this request asks for one permission; a denial
     * shows a toast and places no call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION_CALL_PHONE) {
            // при прерванном запросе массив результатов пуст
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                makeCall();
            }
            else
                Toaster.ShowLongBottom(this, getResources().getString(R.string.has_not_permission_call));
        }
    }

    /**
     * ACTION_CALL dials without a further prompt and needs CALL_PHONE; if the permission is
     * missing the SecurityException is caught and nothing happens.
     */
    private void makeCall(){
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
        catch (SecurityException e) {
            // без разрешения на звонок ничего не делаем
        }
    }

    // вывод фрагмента конструктора с указанным идентификатором
    private void goToFragmentConstructor(FragmentManager fragmentManager, int controllerMenuId) {
        // The tag includes the id, so each constructor gets its own fragment: id 5 gives the tag
        // "constructor5", which the FragmentManager can later reuse.
        replaceCurrentFragment(fragmentManager, ConstructorFragment.class, "constructor"+controllerMenuId, false);
    }

    // вывод меню
    @Override
    public void goToMenu(){

        // нужно выставить заголовок для нужного контроллера

        List<CustomDrawerItem> drawerItems = Repository.getmNavigationMenuItemsCurrentProject();

        // With an empty list no item is checked and the title is left unchanged; otherwise the
        // menuViewController item is marked checked, all others unchecked, and its text becomes
        // the title.
        if (drawerItems.size()>0){

            for (CustomDrawerItem item : drawerItems) {
                if (item.getNameController().equals("menuViewController")) {
                    item.setChecked(true);
                    setTitle(item.getTextTitle());
                } else
                    item.setChecked(false);
            }
        }

        // The menu fragment is shown whether or not a menu item was found.
        replaceCurrentFragment( getSupportFragmentManager(), MenuCategoriesListFragment.class, "menuList", false);

    }

    /**
     * The "name" extra carries the drawer item's title and "link" its params string.
     */
    private void goToActivityAboutUs(String name, String param){
        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("link", param);
        startActivityForResult(intent, MainApp.CODE_ACTIVITY_ABOUT_US);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning activity triggers this, including the basket and the constructor, so the
        // badge refresh below runs after each of them.
        ToLog("активность получила результат: requestCode: "+requestCode+"; resultCode: "+resultCode);

        // принудительно обновляем бейдж корзины, просто по самому простому сценарию
        updateInfoBasket();

        // The request codes used here are CODE_ACTIVITY_ABOUT_US for contacts, CODE_ACTIVITY_BASKET,
        // CODE_ACTIVITY_LOGIN, CODE_ACTIVITY_CREATE_REVIEW and CODE_ACTIVITY_CONSTRUCTOR. Only contacts
        // gets extra handling. Every result refreshes the basket badge.
        if(requestCode == MainApp.CODE_ACTIVITY_ABOUT_US) {
            // Активность просмотра контактной информации
            ToLog("Закрылась активность просмотра контактов");

            // With no current fragment every item is made inactive; on the stocks screen every
            // item is made inactive and the stocks item is selected in the adapter; on other
            // screens the items are left unchanged.
            for (CustomDrawerItem item : Repository.getmNavigationMenuItemsCurrentProject()) {
                if(currentFragment==null){
                    item.setActive(false);
                } else if(currentFragment instanceof StocksListFragment){
                    ToLog("Ищем пункт");
                    item.setActive(false);
                    if(item.getNameController().equalsIgnoreCase("stockListViewController")){
                        ToLog("Пункт найден");
                        int id = item.getId();
                        adapterDrawer.setSelectedItem(id);
                        adapterDrawer.notifyDataSetChanged();
                    } else {
                        item.setActive(false);
                    }
                }
            }
            // The adapter is rebuilt from Repository afterwards, so the drawer shows the item
            // states just set.
            updateAdapterDrawer();
        }
    }

    // =============================================================================================
    // ============================= | ГЛАВНЫЙ ОБРАБОТЧИК | =========================================
    // =============================================================================================

    // замена текущего фрагмента, например при переходе из левого меню
    // в список акций или в меню и т.д.
    private <T extends Fragment> void replaceCurrentFragment(FragmentManager fragmentManager,
                                                       Class<T> klass,
                                                       String fragmentTag,
                                                       boolean addToBackStack) {
        // A fragment already held under the tag is reused; otherwise a new one is made through its
        // no-argument constructor. If that fails, the exception is printed and the screen does not
        // change.
        try{
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // try to find Fragment in FragmentManager by tag
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if(fragment == null){

                ToLog("Создаем новый фрагмент "+klass.getSimpleName());
                // create new instance of specified Class
                fragment = klass.newInstance();

            } else {
                ToLog("В менеджере фрагмента нашлась сохраненная версия "+klass.getSimpleName());
            }

            // сохраняем состояние предыдущего фрагмента (если он есть)
            if (currentFragment!=null){
                currentFragment.onSaveInstanceState(new Bundle());
            }

            // currentFragment changes before the commit, so ShowResult routes results to the new
            // fragment even before the asynchronous commit attaches it.
            currentFragment = fragment;

            // The tag stored here is what findFragmentByTag matches on the next request for the
            // same screen.
            fragmentTransaction.replace(R.id.content_main_drawer, currentFragment, fragmentTag);

            fragmentTransaction.commit();

        }catch(InstantiationException ie){
            ie.printStackTrace();
        }catch(IllegalAccessException iae){
            iae.printStackTrace();
        }
    }

    /**
     * Every basket change and every activity result comes here, so the badge is refreshed from the
     * server each time the basket is not empty.
     */
    @Override
    public void updateInfoBasket() {
        // запускаем задачу на обновление информации корзины
        createTaskUpdateBasket();
    }

    // визуальное отображение информации о корзине
    // и запуск анимации
    private void viewInfoBasket() {
        // Shows the item count and hides the price when the basket is empty, then plays a scale
        // animation on the basket button while the price counts up or down.
        ToLog("begin viewInfoBasket");

        tv_count_product_text.setText(MainApp.getBasket().getTextCountProducts());
        tv_total_price.setVisibility(MainApp.getBasket().getCountProducts()==0?View.GONE:View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end of the scale animation the price is set to the rounded total:
                    // 1249.6 gives 1250, formatted by formatBalance and followed by the currency
                    // text.
                    tv_total_price.setText(HelperApp.formatBalance("" + Math.round(MainApp.getBasket().getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The button is animated only when the price view is attached to a parent.
            if ((LinearLayout) tv_total_price.getParent() != null) {
                btn_basket.startAnimation(animation);
            }

            startAnimationChangePriceBasket();
    }

    /**
     * Анимация цифр корзины
     */
    private void startAnimationChangePriceBasket(){
        // Every non-digit is stripped, so text such as "350" followed by the currency text gives
        // 350, and an empty text gives 0. With a new total of 900 the view then counts from 350 to
        // 900 over 600 ms.
        String sNow = tv_total_price.getText().toString().replaceAll("\\D+","");
        int now = sNow.equals("")?0:Integer.parseInt(sNow);
        ValueAnimator animator = ValueAnimator.ofInt(now, (int)MainApp.getBasket().getTotalPrice());
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tv_total_price.setText(HelperApp.formatBalance(String.valueOf(animation.getAnimatedValue())) + " " + StorageSettingAppManager.getCurrencyText());
            }
        });
        animator.start();
    }

    @Override
    public void updateInfoWidgetBasket() {

    }

    @Override
    public void addProduct(ProductItem product, int count) {
        // Like the other basket methods below, the shared basket is changed first and
        // updateInfoBasket then asks the server for the new total.
        MainApp.getBasket().addProduct(product, count);

        updateInfoBasket();
    }

    @Override
    public void addBonusProduct(ProductItem product, int count) {
        // Bonus products go to their own list in the basket and are counted separately by
        // getCountBonusProductItemsById.
        MainApp.getBasket().addBonusProduct(product, count);

        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ConstructorItem item) {
        // A whole constructor item is added; the overload below adds a single product from a
        // constructor with a count.
        MainApp.getBasket().addConstructorItem(item);

        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ProductItem item, int count) {
        MainApp.getBasket().addConstructorProduct(item, count);

        updateInfoBasket();
    }

    @Override
    public void addAdditionalProduct(ProductItem product, int count) {
        // пока пустой метод, просто из-за смешанного интерфейса
    }

    @Override
    public void removeProduct(int pid) {
        // Removes the product by id without a count; the overload below takes the count to remove.
        MainApp.getBasket().removeProductById(pid);

        updateInfoBasket();
    }

    @Override
    public void removeProduct(int pid, int count) {
        MainApp.getBasket().removeProductById(pid, count);

        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int pid, List<SimpleModItem> modifiers,  int count) {
        // Matches the product by id together with its modifier list, so the same product with
        // other modifiers stays in the basket.
        MainApp.getBasket().removeProductByIdWithModifiers(pid, modifiers, count);

        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int pid, List<SimpleModItem> modifiers) {
        MainApp.getBasket().removeProductByIdWithModifiers(pid, modifiers);

        updateInfoBasket();
    }

    @Override
    public void removeAdditionalProduct(int pid, int count) {
        // The counted removal uses the basket's additional products list, while the overload below
        // removes by id only.
        MainApp.getBasket().removeProductByIdFromAdditionalProductsList(pid, count);

        updateInfoBasket();
    }

    @Override
    public void removeAdditionalProduct(int pid) {
        MainApp.getBasket().removeAdditionalProductById(pid);

        updateInfoBasket();
    }

    /**
     * The counts are read straight from the shared basket and need no server round trip.
     */
    @Override
    public int getCountProductItemsById(int pid) {
        return MainApp.getBasket().getCountProductItemsById(pid);
    }

    @Override
    public int getCountBonusProductItemsById(int pid) {
        return MainApp.getBasket().getCountBonusProductItemsById(pid);
    }

    @Override
    public int getCountConstructorProductItemsById(int id) {
        return MainApp.getBasket().getCountConstructorProductItemsById(id);
    }

    @Override
    public int getCountAdditionalProductItemsById(int pid) {
        return 0;
    }

    @Override
    public void removeBonusProduct(int pid) {
        // Removes from the bonus list only; regular products with the same id are not touched.
        MainApp.getBasket().removeBonusProductById(pid);

        updateInfoBasket();
    }

    @Override
    public void removeBonusProduct(int pid, int count) {
        MainApp.getBasket().removeBonusProductById(pid, count);

        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int id, int count) {
        // Constructor items are removed by their own id, as added by addConstructorProduct.
        MainApp.getBasket().removeConstructorProduct(id, count);
        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int id) {
        MainApp.getBasket().removeConstructorProduct(id);
        updateInfoBasket();
    }

    @Override
    public float getTotalSumBasket() {
        // The basket's totalSumBasket is the field the UPDATE_BASKET branch of ShowResult writes
        // from the server.
        return MainApp.getBasket().getTotalSumBasket();
    }

    /**
     * Called through showDialog; the Activity creates a dialog once per id and shows the same one
     * on later calls. Only ID_DIALOG_CONFIRM_EXIT builds a dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AuthoriseManager.getUserProfile(MainActivity.this);

        switch (id) {

            case ID_DIALOG_CONFIRM_EXIT:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.text_confirm_exit_account))
                        .setPositiveButton("Выйти",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        // The profile is cleared before the repository, and only
                                        // then is login opened with CODE_ACTIVITY_LOGIN. This activity
                                        // is not finished by the logout.
                                        AuthoriseManager.setUserProfile(getBaseContext(), null);
                                        Repository.clear();
                                        goToAuthoriseActivity();
                                    }
                                })
                        .setNegativeButton("Отмена",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog dialogTemp = builder.create();

                // Buttons exist only once the dialog is shown, so they are colored in the show
                // listener and not right after create().
                dialogTemp.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        Button positive = dialogTemp.getButton(AlertDialog.BUTTON_POSITIVE);
                        positive.setTextColor(ColorManager.getColorPrimary());

                        Button negative = dialogTemp.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negative.setTextColor(ColorManager.getColorPrimary());

                        Button neutral = dialogTemp.getButton(AlertDialog.BUTTON_NEUTRAL);
                        neutral.setTextColor(ColorManager.getColorPrimary());
                    }
                });

                return dialogTemp;

            default:
                break;
        }

        return null;
    }

    /**
     * The login screen is started for a result, so its return also refreshes the basket badge in
     * onActivityResult.
     */
    private void goToAuthoriseActivity(){
        startActivityForResult(new Intent(this, LoginActivity.class),
                MainApp.CODE_ACTIVITY_LOGIN);
    }

    /**
     * Sends the default POST params as a JSON string through Retrofit; the callbacks run on the
     * main thread. An empty body returns silently, an unsuccessful answer shows the server's error
     * text, and onFailure only logs.
     */
    public void createTaskGetRegions() {
        ToLog("begin createTaskGetRegions");

        JSONObject params =  MainApp.getDefaultPostParams();

        MainApp.getApi()
                .getRegionsItems(params.toJSONString())
                .enqueue(new Callback<RegionsResult>() {
                    @Override
                    public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                        ToLog("begin onResponse createTaskGetRegions");

                        RegionsResult result = response.body();

                        if (result == null)
                            return;

                        ToLog("result: " + result.toString());

                        if (!result.Success) {
                            MessageManager.ShowErrorDialog(MainActivity.this, result.Err_description);
                            return;
                        }

                        // The server list replaces the stored regions, then an extra region with
                        // id 0 and zero coordinates is appended, giving the no-district pickup
                        // choice exactly once per successful call.
                        Repository.setRegions(result.getRegionsList());
                        Repository.getRegions().add(new Region(0, "Нет района - предполагается самовывоз", 0f, 0f, "нет", ""));
                    }

                    @Override
                    public void onFailure(Call<RegionsResult> call, Throwable t) {
                        ToLog("begin onFailure: " + t.getMessage());
                    }
                });
    }

}

package ru.dalnedor.otf;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.Classes.Basket;
import ru.dalnedor.otf.core.Classes.DeliveryTime;
import ru.dalnedor.otf.core.Classes.PointSelfDelivery;
import ru.dalnedor.otf.core.Classes.Region;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.IPreloader;
import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageManager;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.onlinePayment.WindowPaymentActivity;
import ru.dalnedor.otf.webService.Result.CreateOrderResult;

/**
 * Implements IPreloader through setVisiblePreload and ICallbackResult through ShowResult, which
 * the order task calls when it finishes. ToLog, isTest and TAG_TEST are inherited from
 * LogActivity.
 */
public class BlankOrderActivity extends LogActivity implements IPreloader, ICallbackResult {

    // region [ Objects ]

    private TextView tv_title_activity;
    private RelativeLayout btn_back;

    /**
     * Taken from MainApp in initObject. It supplies giftMessage, promoCode and the basket
     * parameters merged into the order JSON, and it is cleared once an order succeeds.
     */
    Basket mBasket;
    /**
     * Produces createOrderTask. When a new task is needed, the previous one is passed back to it.
     */
    ITaskManager taskManager;

    /**
     * Pickup time slots. They fill the time wheel when currentTypeSelectingDateTime is 2, and the
     * text of the first one becomes the initial pickup label when the date row is hidden.
     */
    private List<DeliveryTime> availableDeliveryTimeByUser;
    /**
     * Delivery time slots. They fill the time wheel in mode 1 and in mode 0. The text of the first
     * one becomes the initial delivery time label when the date row is hidden.
     */
    private List<DeliveryTime> availableDeliveryTime;

    private TextView tv_caption_contact_data;
    private TextView tv_name_client;
    private TextView tv_phone;
    private EditText et_name_client;
    private EditText et_phone;

    private TextView tv_caption_address_delivery;
    private EditText et_phone_dest;
    private EditText et_name_dest;
    private EditText et_city;
    private EditText et_metro;
    private EditText et_street;
    private EditText et_house;
    private EditText et_flat;
    private EditText et_entrance;
    private EditText et_floor;

    private TextView tv_date_delivery;
    private TextView tv_time_delivery;

    private TextView tv_caption_type_payment;

    private EditText et_comment;
    /**
     * Shown only when Repository has more than one region. This matches validateFields, which asks
     * for a region only in that case.
     */
    private LinearLayout row_container_region;
    /**
     * Hidden when there are no pickup points. validateFields asks for a point only when the list
     * is not empty.
     */
    private LinearLayout row_container_point_self_delivery;

    private TextView tv_area_delivery_value;
    private TextView tv_name_point_self_delivery;
    private TextView tv_zones_delivery;

    private TextView tv_caption_addition_info;

    private EditText et_count_men;
    private EditText et_odd_money;
    private TextView tv_btn_create_order;

    /**
     * Overlay holding the day, month, hour and minute wheels. A touch that reaches it hides it,
     * and so does applying or resetting a date.
     */
    private LinearLayout ll_date;
    private LinearLayout ll_time;

    private LinearLayout picker_time_work;

    private NumberPicker numberPickerDay;
    private NumberPicker numberPickerMonth;
    private NumberPicker numberPickerHour;
    private NumberPicker numberPickerMinute;
    /**
     * One wheel serves both the delivery time and the pickup time.
     * showModalDialogSelectTimeDelivery refills its values each time the time overlay opens.
     */
    private NumberPicker numberPickerTime;

    // Самовывоз
    private TextView tv_caption_self_delivery;
    private TextView tv_time_self_delivery;
    private TextView tv_payment_internet;
    private TextView tv_payment_by_courier;
    private TextView tv_payment_by_card_on_place;
    private TextView tv_other_time;
    private TextView tv_in_one_hour;

    /**
     * Unlike the other views, these two are bound in updateUIScheme. setVisibilityTimeSelector
     * uses tv_reset_time, so it depends on updateUIScheme having run first.
     */
    private TextView tv_reset_date;
    private TextView tv_reset_time;

    private LinearLayout ll_holder_time_self_delivery;
    private LinearLayout holder_type_payment_3;

    // endregion

    // region [ Theme parameters ]

    private final String COLOR_WHITE = "#FFFFFF";



    /**
     * These color strings are read from Repository when the activity object is constructed, before
     * onCreate, and are parsed later with Color.parseColor, which throws IllegalArgumentException
     * for text it cannot parse.
     */
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar",
            "customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar",
            "customTitleColor");
    private final String COLOR_TEXT_CAPTION_SECTION = Repository.getSettingValue("TSNTemplatedOrderTableView",
            "customSectionViewTextColor");
    private final String COLOR_BACK_CAPTION_SECTION = Repository.getSettingValue("TSNTemplatedOrderTableView",
            "customSectionViewBackgroundColor");

    private final String COLOR_TEXT_DESCRIPTION_LABEL = Repository.getSettingValue("TSNTemplatedDescriptionLabel",
            "customTextColor");
    private final String COLOR_SEPARATOR = Repository.getSettingValue("TSNTemplatedSeparatorView",
            "customBackgroundColor");
    private final String COLOR_TEXT_TIME_BTN = Repository.getSettingValue("TSNTemplatedOrderTimeButton",
            "customTextColor");

    private final String COLOR_BTN_TEXT = Repository.getSettingValue("TSNTemplatedButton",
            "customTextColor");
    private final String COLOR_BTN_BACK = Repository.getSettingValue("TSNTemplatedButton",
            "customBackgroundColor");

    private final String COLOR_TINT_SWITCH = Repository.getSettingValue("TSNTemplatedSegmentedControl",
            "customTintColor");

    /**
     * Bounds of the hour wheel. MIN_HOUR applies on any day other than the earliest one; on the
     * earliest day adjustPickers raises the minimum to the earliest slot's hour.
     */
    private final int MIN_HOUR = 0;
    private final int MAX_HOUR = 23;

    // endregion

    // region [ Form field from selected activity ]

    // Способ получения заказа
    int currentTypeGetOrder = 1;
    /**
     * currentTypeGetOrder is 1 for delivery to an address (address block shown and checked) and 2
     * for pickup (pickup block shown and checked). The value minus one is sent as deliveryWayID,
     * so 1 is sent as 0 and 2 as 1.
     */
    private TextView tv_type_get_order_1;
    private TextView tv_type_get_order_2;
    private LinearLayout holder_address_delivery;
    private LinearLayout holder_self_delivery;

    // Способ оплаты
    int currentTypePayment = 0;
    /**
     * currentTypePayment 1 shows the change-money row and sends paymentTypeID 0. The value 2 shows
     * the card rows and sends currentMethodPayment instead.
     */
    private TextView tv_type_payment_1;
    private TextView tv_type_payment_2;
    private LinearLayout holder_type_payment_2;
    private LinearLayout ll_holder_need_odd_money;
    private LinearLayout ll_holder_card_payment;

    // Способ оплаты картой: 1 - через интернет, 2 - курьеру, 3 - на месте
    int currentMethodPayment = 0;

    // Дата и время доставки
    private String deliveryDate = "";
    /**
     * Stays empty unless a time is set. When the date row is hidden and delivery slots exist, it
     * starts as the nearest_time string. Whenever it is empty, deliveryDate is sent and checked in
     * its place.
     */
    private String deliveryTime = "";
    /**
     * Set only by applying the time wheel in mode 2. It stays empty until then, so choosing "other
     * time" and sending without picking a time fails validation.
     */
    private String pickupTime = "";     // время самовывоза

    /**
     * Tells which time the shared time picker is editing: 1 delivery time, 2 pickup time, 0 none
     * yet. The "in one hour" and "other time" choices also set it.
     */
    private int currentTypeSelectingDateTime = 0;

    /**
     * The pickup choice: 1 "in one hour", 2 "other time". Only 2 requires and sends pickupTime.
     */
    private int currentMethodSelfDelivery = 1;

    // Selected region delivery
    Region selectedRegion = null;

    public Region getSelectedRegion() {
        return selectedRegion;
    }

    /**
     * Null shows the "not chosen" text. The view check lets the setter run before initObject has
     * bound the label.
     */
    public void setSelectedRegion(Region selectedRegion) {
        this.selectedRegion = selectedRegion;

        if (tv_area_delivery_value != null)
            tv_area_delivery_value.setText(selectedRegion == null ? "Не выбран" : this.selectedRegion.getTextValue());
    }

    // endregion

    // region [ Constants ]

    private final int ID_DIALOG_SELECT_POINT_SELF_DELIVERY = 1;

    // endregion

    // region [ Base events ]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The LogActivity flag is set before super.onCreate runs, so it is already in place during
        // the base class's onCreate.
        isTest = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_order);

        ToLog("begin onCreate");

        // Both lists are read once per onCreate and must be loaded before initObject, which reads
        // their sizes and first entries for the initial labels. Later changes in Repository show
        // up only after the activity is created again.
        availableDeliveryTimeByUser = Repository.getAvaiableDeliveryTimeByUser();
        availableDeliveryTime = Repository.getAvaiableDeliveryTime();

        // The order matters: settingActionBar binds tv_title_activity and btn_back, initObject
        // binds the form views, and updateUIScheme colors all of them. It also binds the reset
        // labels that the time overlay needs.
        settingActionBar();
        initObject();
        updateUIScheme();

        // Calls this class's String overload of setTitle, which writes into the custom action bar
        // title and needs settingActionBar to have run first.
        setTitle("Оформление заказа");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so a region stored in Repository while another
        // screen was open appears in the label.
        setSelectedRegion(Repository.selectedRegion);
    }

    // endregion

    // region [ Service Methods ]

    private void initObject() {
        // Binds every form view, throws a named NullPointerException for any view that is missing,
        // sets the initial choices and attaches the listeners. Optional rows are looked up
        // separately and skipped when absent.
        mBasket = MainApp.getBasket();
        taskManager = MainApp.getTaskManager();

        tv_caption_contact_data = (TextView) findViewById(R.id.tv_caption_contact_data);
        tv_name_client = (TextView) findViewById(R.id.tv_name_client);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        tv_caption_address_delivery = (TextView) findViewById(R.id.tv_caption_address_delivery);
        tv_date_delivery = (TextView) findViewById(R.id.tv_date_delivery);
        tv_time_delivery = (TextView) findViewById(R.id.tv_time_delivery);
        tv_caption_type_payment = (TextView) findViewById(R.id.tv_caption_type_payment);
        tv_caption_addition_info = (TextView) findViewById(R.id.tv_caption_addition_info);
        tv_btn_create_order = (TextView) findViewById(R.id.tv_btn_create_order);

        tv_caption_self_delivery = (TextView) findViewById(R.id.tv_caption_self_delivery);
        tv_time_self_delivery = (TextView) findViewById(R.id.tv_time_self_delivery);
        tv_payment_internet = (TextView) findViewById(R.id.tv_payment_internet);
        tv_payment_by_courier = (TextView) findViewById(R.id.tv_payment_by_courier);
        tv_payment_by_card_on_place = (TextView) findViewById(R.id.tv_payment_by_card_on_place);
        tv_other_time = (TextView) findViewById(R.id.tv_other_time);
        tv_in_one_hour = (TextView) findViewById(R.id.tv_in_one_hour);
        ll_holder_time_self_delivery = (LinearLayout) findViewById(R.id.ll_holder_time_self_delivery);

        tv_type_get_order_1 = (TextView) findViewById(R.id.tv_type_get_order_1);
        tv_type_get_order_2 = (TextView) findViewById(R.id.tv_type_get_order_2);

        holder_address_delivery = (LinearLayout) findViewById(R.id.holder_address_delivery);
        holder_self_delivery = (LinearLayout) findViewById(R.id.holder_self_delivery);

        holder_type_payment_2 = (LinearLayout) findViewById(R.id.holder_type_payment_2);
        holder_type_payment_3 = (LinearLayout) findViewById(R.id.holder_type_payment_3);
        ll_holder_need_odd_money = (LinearLayout) findViewById(R.id.ll_holder_need_odd_money);
        ll_holder_card_payment = (LinearLayout) findViewById(R.id.ll_holder_card_payment);
        tv_type_payment_1 = (TextView) findViewById(R.id.tv_type_payment_1);
        tv_type_payment_2 = (TextView) findViewById(R.id.tv_type_payment_2);

        tv_area_delivery_value = (TextView) findViewById(R.id.tv_area_delivery_value);
        tv_name_point_self_delivery = (TextView) findViewById(R.id.tv_name_point_self_delivery);
        row_container_region = (LinearLayout) findViewById(R.id.row_container_region);
        row_container_point_self_delivery = (LinearLayout) findViewById(R.id.row_container_point_self_delivery);
        tv_zones_delivery = (TextView) findViewById(R.id.tv_zones_delivery);

        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        picker_time_work = (LinearLayout) findViewById(R.id.picker_time_work);

        numberPickerDay = (NumberPicker) findViewById(R.id.numberPickerDay);
        numberPickerMonth = (NumberPicker) findViewById(R.id.numberPickerMonth);
        numberPickerHour = (NumberPicker) findViewById(R.id.numberPickerHour);
        numberPickerMinute = (NumberPicker) findViewById(R.id.numberPickerMinute);

        numberPickerTime = (NumberPicker) findViewById(R.id.numberPickerTime);

        et_name_client = (EditText) findViewById(R.id.et_name_client);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone_dest = (EditText) findViewById(R.id.et_phone_dest);
        et_name_dest = (EditText) findViewById(R.id.et_name_dest);
        et_city = (EditText) findViewById(R.id.et_city);
        et_metro = (EditText) findViewById(R.id.et_metro);
        et_street = (EditText) findViewById(R.id.et_street);
        et_house = (EditText) findViewById(R.id.et_house);
        et_flat = (EditText) findViewById(R.id.et_flat);
        et_entrance = (EditText) findViewById(R.id.et_entrance);
        et_floor = (EditText) findViewById(R.id.et_floor);

        et_odd_money = (EditText) findViewById(R.id.et_odd_money);
        et_count_men = (EditText) findViewById(R.id.et_count_men);
        et_comment = (EditText) findViewById(R.id.et_comment);

        // The checks run before any listener is attached, so a layout without one of these views
        // fails at once with that view's name and not later inside a click handler.
        if (tv_caption_contact_data == null) {
            throw new NullPointerException("tv_caption_contact_data is null");
        }
        if (tv_name_client == null) {
            throw new NullPointerException("tv_name_client is null");
        }
        if (tv_phone == null) {
            throw new NullPointerException("tv_phone is null");
        }
        if (tv_caption_address_delivery == null) {
            throw new NullPointerException("tv_caption_address_delivery is null");
        }
        if (tv_date_delivery == null) {
            throw new NullPointerException("tv_date_delivery is null");
        }
        if (tv_time_delivery == null) {
            throw new NullPointerException("tv_time_delivery is null");
        }
        if (tv_caption_type_payment == null) {
            throw new NullPointerException("tv_caption_type_payment is null");
        }
        if (tv_caption_addition_info == null) {
            throw new NullPointerException("tv_caption_addition_info is null");
        }
        if (tv_btn_create_order == null) {
            throw new NullPointerException("tv_btn_create_order is null");
        }

        if (tv_caption_self_delivery == null) {
            throw new NullPointerException("tv_caption_self_delivery is null");
        }
        if (tv_time_self_delivery == null) {
            throw new NullPointerException("tv_time_self_delivery is null");
        }
        if (tv_payment_internet == null) {
            throw new NullPointerException("tv_payment_internet is null");
        }
        if (tv_payment_by_courier == null) {
            throw new NullPointerException("tv_payment_by_courier is null");
        }
        if (tv_payment_by_card_on_place == null) {
            throw new NullPointerException("tv_payment_by_card_on_place is null");
        }
        if (tv_other_time == null) {
            throw new NullPointerException("tv_other_time is null");
        }
        if (tv_in_one_hour == null) {
            throw new NullPointerException("tv_in_one_hour is null");
        }
        if (ll_holder_time_self_delivery == null) {
            throw new NullPointerException("ll_holder_time_self_delivery is null");
        }

        if (tv_type_get_order_1 == null) {
            throw new NullPointerException("tv_type_get_order_1 is null");
        }
        if (tv_type_get_order_2 == null) {
            throw new NullPointerException("tv_type_get_order_2 is null");
        }

        if (holder_address_delivery == null) {
            throw new NullPointerException("holder_address_delivery is null");
        }
        if (tv_type_payment_1 == null) {
            throw new NullPointerException("tv_type_payment_1 is null");
        }
        if (tv_type_payment_2 == null) {
            throw new NullPointerException("tv_type_payment_2 is null");
        }
        if (holder_self_delivery == null) {
            throw new NullPointerException("holder_self_delivery is null");
        }

        if (holder_type_payment_2 == null) {
            throw new NullPointerException("holder_type_payment_2 is null");
        }
        if (holder_type_payment_3 == null) {
            throw new NullPointerException("holder_type_payment_3 is null");
        }

        if (ll_holder_need_odd_money == null) {
            throw new NullPointerException("ll_holder_need_odd_money is null");
        }

        if (ll_holder_card_payment == null) {
            throw new NullPointerException("ll_holder_card_payment is null");
        }

        if (tv_area_delivery_value == null) {
            throw new NullPointerException("tv_area_delivery_value is null");
        }

        if (tv_name_point_self_delivery == null) {
            throw new NullPointerException("tv_name_point_self_delivery is null");
        }

        if (row_container_region == null) {
            throw new NullPointerException("row_container_region is null");
        }

        if (row_container_point_self_delivery == null) {
            throw new NullPointerException("row_container_point_self_delivery is null");
        }

        if (tv_zones_delivery == null) {
            throw new NullPointerException("tv_zones_delivery is null");
        }

        if (ll_date == null) {
            throw new NullPointerException("ll_underlay is null");
        }

        if (ll_time == null) {
            throw new NullPointerException("ll_time is null");
        }

        if (picker_time_work == null) {
            throw new NullPointerException("picker_time_work is null");
        }

        if (numberPickerDay == null) {
            throw new NullPointerException("numberPickerDay is null");
        }

        if (numberPickerMonth == null) {
            throw new NullPointerException("numberPickerMonth is null");
        }

        if (numberPickerHour == null) {
            throw new NullPointerException("numberPickerHour is null");
        }

        if (numberPickerMinute == null) {
            throw new NullPointerException("numberPickerMinute is null");
        }

        if (numberPickerTime == null) {
            throw new NullPointerException("numberPickerTime is null");
        }

        if (et_name_client == null) {
            throw new NullPointerException("et_name_client is null");
        }
        if (et_phone == null) {
            throw new NullPointerException("et_phone is null");
        }
        if (et_phone_dest == null) {
            throw new NullPointerException("et_phone_dest is null");
        }
        if (et_name_dest == null) {
            throw new NullPointerException("et_name_dest is null");
        }
        if (et_city == null) {
            throw new NullPointerException("et_city is null");
        }
        if (et_metro == null) {
            throw new NullPointerException("et_metro is null");
        }
        if (et_street == null) {
            throw new NullPointerException("et_street is null");
        }
        if (et_house == null) {
            throw new NullPointerException("et_house is null");
        }
        if (et_flat == null) {
            throw new NullPointerException("et_flat is null");
        }
        if (et_entrance == null) {
            throw new NullPointerException("et_entrance is null");
        }
        if (et_floor == null) {
            throw new NullPointerException("et_floor is null");
        }

        if (et_odd_money == null) {
            throw new NullPointerException("et_odd_money is null");
        }
        if (et_count_men == null) {
            throw new NullPointerException("et_count_men is null");
        }
        if (et_comment == null) {
            throw new NullPointerException("et_comment is null");
        }

        // The three card-method rows set currentMethodPayment to 1, 2 or 3. Which of them is
        // reachable depends on the delivery way, because the get-order switches expand and
        // collapse holder_type_payment_2 and holder_type_payment_3.
        tv_payment_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMethodPayment(1);
            }
        });

        tv_payment_by_courier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMethodPayment(2);
            }
        });

        tv_payment_by_card_on_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMethodPayment(3);
            }
        });

        // Initial state: the on-place card row starts collapsed because delivery (type 1) is the
        // default, and no card method is marked yet.
        HelperApp.collapse(holder_type_payment_3, 100);
        setMethodPayment(0);

        // Both pickup choices also set currentTypeSelectingDateTime, even though neither opens the
        // time wheel; only "other time" (2) expands the row with the pickup time label.
        tv_in_one_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTypeSelectingDateTime = 1;
                setMethodSelfDelivery(1);
            }
        });

        tv_other_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTypeSelectingDateTime = 2;
                setMethodSelfDelivery(2);
            }
        });

        // Initial choices are pickup "in one hour" and delivery to an address. Neither call is
        // guarded, so both run before any tap.
        setMethodSelfDelivery(1);
        setTypeGetOrder(1);

        // The guard keeps the expand and collapse calls from running again when delivery is tapped
        // while it is already chosen. With card payment chosen, the method moves to 2 (courier),
        // because the on-place row is collapsed for delivery.
        tv_type_get_order_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTypeGetOrder != 1) {
                    HelperApp.expand(holder_address_delivery, -1);
                    HelperApp.collapse(holder_self_delivery, 1);

                    HelperApp.expand(holder_type_payment_2, -1);
                    HelperApp.collapse(holder_type_payment_3, 100);
                }

                setTypeGetOrder(1);
                if (currentTypePayment == 2)
                    setMethodPayment(2);
            }
        });

        // This mirrors the delivery switch. The address block and courier row are collapsed, and a
        // card payment method moves to 3 (on place).
        tv_type_get_order_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTypeGetOrder != 2) {
                    HelperApp.collapse(holder_address_delivery, 1);
                    HelperApp.expand(holder_self_delivery, -1);

                    HelperApp.collapse(holder_type_payment_2, 1);
                    HelperApp.expand(holder_type_payment_3, -1);
                }

                setTypeGetOrder(2);
                if (currentTypePayment == 2)
                    setMethodPayment(3);

            }
        });

        // Cash payment is the default, and currentMethodPayment stays 0 until card is chosen.
        setTypePayment(1);

        tv_type_payment_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTypePayment != 1) {
                    HelperApp.expand(ll_holder_need_odd_money, -1);
                    HelperApp.collapse(ll_holder_card_payment, 1);
                }

                setTypePayment(1);
            }
        });
        // Switching to card picks the method that fits the delivery way, 2 for delivery and 3 for
        // pickup, so currentMethodPayment is set before the order can be sent.
        tv_type_payment_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTypePayment != 2) {
                    HelperApp.collapse(ll_holder_need_odd_money, 1);
                    HelperApp.expand(ll_holder_card_payment, -1);
                }

                setTypePayment(2);
                if (currentTypeGetOrder == 1)
                    setMethodPayment(2);
                if (currentTypeGetOrder == 2)
                    setMethodPayment(3);
            }
        });

        tv_date_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModalDialogSelectDateDelivery();
            }
        });
        // Mode 1 is set before the overlay opens, because showModalDialogSelectTimeDelivery and
        // setVisibilityTimeSelector read it to choose the slot list and to show the reset button.
        tv_time_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTypeSelectingDateTime = 1;
                showModalDialogSelectTimeDelivery();
            }
        });
        // Mode 2 loads the pickup slots. It also makes setVisibilityTimeSelector hide the reset
        // button, since only the delivery time can be reset.
        tv_time_self_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTypeSelectingDateTime = 2;
                showModalDialogSelectTimeDelivery();
            }
        });

        // Returning true consumes the event. The listener fires for each event of a touch (down,
        // move, up), and each one hides the overlay again.
        ll_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setVisibilityDateSelector(false);
                return true;
            }
        });

        ll_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setVisibilityTimeSelector(false);
                return true;
            }
        });

        // Consumes every touch on this view, so it never reaches the view beneath it.
        picker_time_work.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Начальные значения: ближайшая дата, либо первое доступное время доставки и самовывоза
        if (StorageSettingAppManager.getIsShowDeliveryDateInBlankOrder()) {
            // When the date row is shown, only deliveryDate is seeded, and deliveryTime stays
            // empty, so the date text is what gets sent. Otherwise the delivery label shows the
            // first slot's text while deliveryTime holds the nearest_time string. For example, the
            // label reads the first slot's time but the value sent is the nearest_time text.
            deliveryDate = getString(R.string.nearest_time);
            setTextDateDelivery(getString(R.string.nearest_time));
        } else {
            if (availableDeliveryTime.size() > 0) {
                setTextTimeDelivery(availableDeliveryTime.get(0).getTimeText());
                deliveryTime = getString(R.string.nearest_time);
            }

            // Only the label is set here; pickupTime stays empty until a time is applied in mode
            // 2.
            if (availableDeliveryTimeByUser.size() > 0)
                setTextTimeDeliveryByUser(availableDeliveryTimeByUser.get(0).getTimeText());
        }

        tv_btn_create_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });

        // The date row and time row share one setting and are mutually exclusive: the date row is
        // shown with the date-and-time wheels, or the time row with the slot wheel.
        View row_delivery_date = (View) findViewById(R.id.row_delivery_date);
        View row_delivery_time = (View) findViewById(R.id.row_delivery_time);
        if (row_delivery_date != null && row_delivery_time != null) {
            row_delivery_date.setVisibility(StorageSettingAppManager.getIsShowDeliveryDateInBlankOrder() ? View.VISIBLE : View.GONE);
            row_delivery_time.setVisibility(StorageSettingAppManager.getIsShowDeliveryDateInBlankOrder() ? View.GONE : View.VISIBLE);
        }

        View row_phone_dest = (View) findViewById(R.id.row_phone_dest);
        if (row_phone_dest != null)
            row_phone_dest.setVisibility(StorageSettingAppManager.getIsShowRowPhoneDestination() ? View.VISIBLE : View.GONE);

        View row_name_dest = (View) findViewById(R.id.row_name_dest);
        if (row_name_dest != null)
            row_name_dest.setVisibility(StorageSettingAppManager.getIsShowRowNameDestination() ? View.VISIBLE : View.GONE);

        View row_city = (View) findViewById(R.id.row_city);
        if (row_city != null)
            row_city.setVisibility(StorageSettingAppManager.getIsShowCityBlockInBlankOrder() ? View.VISIBLE : View.GONE);

        View row_count_persons = (View) findViewById(R.id.row_count_persons);
        if (row_count_persons != null)
            row_count_persons.setVisibility(StorageSettingAppManager.getIsShowCountPersonsInBlankOrder() ? View.VISIBLE : View.GONE);

        View row_payment_online = (View) findViewById(R.id.row_payment_online);
        if (row_payment_online != null)
            row_payment_online.setVisibility(StorageSettingAppManager.getIsShowRowPaymentOnline() ? View.VISIBLE : View.GONE);

        // Shown only for two or more regions. With one region or none, the row is gone and the
        // region is never required.
        row_container_region.setVisibility(Repository.getRegions().size() <= 1 ? View.GONE : View.VISIBLE);
        tv_area_delivery_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSelectRegion();
            }
        });

        row_container_point_self_delivery.setVisibility(Repository.getPointsSelfDelivery().size() == 0 ? View.GONE : View.VISIBLE);
        tv_name_point_self_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSelectPointSelfDelivery();
            }
        });

        // The link shows only when the setting holds a URL. The click handler reads the setting
        // again so it uses the current value, and it opens WebViewActivity with a name and the
        // link.
        String url_page_zones_delivery = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();
        tv_zones_delivery.setVisibility(url_page_zones_delivery.isEmpty() ? View.GONE : View.VISIBLE);
        tv_zones_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url_page_zones_delivery = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();

                if (!url_page_zones_delivery.isEmpty()) {
                    Intent i = new Intent(BlankOrderActivity.this, WebViewActivity.class);
                    i.putExtra("name", "Зоны доставки");
                    i.putExtra("link", url_page_zones_delivery);
                    startActivity(i);
                }
            }
        });

        View row_payment_type_switch = (View) findViewById(R.id.row_payment_type_switch);
        if (row_payment_type_switch != null && tv_caption_type_payment != null) {
            row_payment_type_switch.setVisibility(StorageSettingAppManager.getIsShowPaymentType() ? View.VISIBLE : View.GONE);
            // The caption reads "Тип оплаты" when the payment-type switch row is shown and "Оплата
            // наличными" when it is hidden.
            tv_caption_type_payment.setText(StorageSettingAppManager.getIsShowPaymentType() ? "Тип оплаты" : "Оплата наличными");
        }

        View row_metro = (View) findViewById(R.id.row_metro);
        if (row_metro != null)
            row_metro.setVisibility(StorageSettingAppManager.getIsShowMetroInBlankOrder() ? View.VISIBLE : View.GONE);

        // With wrapping off, each wheel stops at its first and last values and does not cycle past
        // them.
        numberPickerDay.setWrapSelectorWheel(false);
        numberPickerMonth.setWrapSelectorWheel(false);
        numberPickerHour.setWrapSelectorWheel(false);
        numberPickerMinute.setWrapSelectorWheel(false);

        numberPickerTime.setWrapSelectorWheel(false);

    }

    // endregion

    // region [ userActions ]

    private void goToSelectRegion() {
        List<Region> regions = new ArrayList<>();
        regions.addAll(Repository.getRegions());

        Intent intent = new Intent(this, SelectRegionActivity.class);
        // The list is copied into an ArrayList so it can travel as a Serializable extra. The request
        // code is handled in onActivityResult.
        intent.putExtra("regions", (Serializable) regions);
        startActivityForResult(intent, MainApp.CODE_ACTIVITY_SELECT_REGION);
    }

    /**
     * The dialog comes from onCreateDialog. Because each choice and each dismiss calls
     * removeDialog, every showDialog builds it again from the current points and selection.
     */
    private void goToSelectPointSelfDelivery() {
        showDialog(ID_DIALOG_SELECT_POINT_SELF_DELIVERY);
    }

    // endregion

    // region [ ViewLogic ]

    private void setTextDateDelivery(String date) {
        // The text is the label prefix resource followed by the given date. setTextTimeDelivery
        // and setTextTimeDeliveryByUser below do the same with the time prefix.
        if (tv_date_delivery != null)
            tv_date_delivery.setText(getResources().getString(R.string.form_order_text_date_delivery) + date);
    }

    private void setTextTimeDelivery(String time) {
        if (tv_time_delivery != null)
            tv_time_delivery.setText(getResources().getString(R.string.form_order_text_time_delivery) + time);
    }

    private void setTextTimeDeliveryByUser(String time) {
        if (tv_time_self_delivery != null)
            tv_time_self_delivery.setText(getResources().getString(R.string.form_order_text_time_delivery) + time);
    }

    private void setTextPointSelfDelivery(String name_point) {
        if (tv_name_point_self_delivery != null)
            tv_name_point_self_delivery.setText(name_point);
    }

    /**
     * Sets both the label and deliveryDate back to the nearest_time string and then closes the
     * date overlay.
     */
    public void onClickResetDate(View view) {
        setTextDateDelivery(getString(R.string.nearest_time));
        deliveryDate = getString(R.string.nearest_time);

        setVisibilityDateSelector(false);
    }

    /**
     * Day and hour are passed as ints, while month and minute are read through their displayed
     * arrays, because a wheel value is only an index. Minute index 0 means "00" or "30" depending
     * on which array adjustPickers installed. For example, day 5, month index 1 and hour 15 with
     * minute array {"30"} pass the second entry of the month list and "30". The year is not
     * included.
     */
    public void onClickApplyDate(View view) {
        deliveryDate = getString(R.string.date_format,
                numberPickerDay.getValue(),
                numberPickerMonth.getDisplayedValues()[numberPickerMonth.getValue()],
                numberPickerHour.getValue(),
                numberPickerMinute.getDisplayedValues()[numberPickerMinute.getValue()]);

        setTextDateDelivery(deliveryDate);
        setVisibilityDateSelector(false);
    }

    public void onClickResetTime(View view) {
        // Время самовывоза не сбрасывается (только время доставки)
        if (currentTypeSelectingDateTime == 1) {
            // Only delivery mode resets the time; in any other mode the overlay is just closed.
            setTextTimeDelivery(getString(R.string.nearest_time));
            deliveryTime = getString(R.string.nearest_time);
        }

        setVisibilityTimeSelector(false);
    }

    /**
     * Reads the shown text of the selected slot and writes it into the field of the current mode.
     * In mode 0 nothing is stored and the overlay is only closed.
     */
    public void onClickApplyTime(View view) {
        if (currentTypeSelectingDateTime == 1) {
            deliveryTime = numberPickerTime.getDisplayedValues()[numberPickerTime.getValue()];
            setTextTimeDelivery(deliveryTime);
        }
        else if (currentTypeSelectingDateTime == 2) {
            pickupTime = numberPickerTime.getDisplayedValues()[numberPickerTime.getValue()];
            setTextTimeDeliveryByUser(pickupTime);
        }

        setVisibilityTimeSelector(false);
    }
    // endregion

    // region [ NumberPickerMonth ]

    private String[] getArrayString(List<DeliveryTime> deliveryTimes) {
        // Maps each slot to its getTimeText in order, so wheel index i matches slot i. An empty
        // list gives an empty array.
        String[] retArr = new String[deliveryTimes.size()];
        for (int i = 0; i < deliveryTimes.size(); i++)
            retArr[i] = deliveryTimes.get(i).getTimeText();

        return retArr;
    }

    /**
     * The overlay is shown first and the wheels are then rebuilt from the current clock, so an
     * earlier choice is not restored when the overlay opens again.
     */
    private void showModalDialogSelectDateDelivery() {
        ToLog("begin showModalDialogSelectDateDelivery");
        setVisibilityDateSelector(true);
        setSourceDateAvailable();
    }

    /**
     * times and the slot list given to setSourceTimeAvailable differ in mode 0: times is empty
     * there while the wheel still gets the delivery slots, so no preselection happens. In modes 1
     * and 2, the wheel is placed on the entry whose text equals the stored value, if there is one.
     */
    private void showModalDialogSelectTimeDelivery() {
        ToLog("begin showModalDialogSelectTimeDelivery");
        setVisibilityTimeSelector(true);

        String times[] = currentTypeSelectingDateTime == 1 ? getArrayString(availableDeliveryTime) :
                (currentTypeSelectingDateTime == 2 ? getArrayString(availableDeliveryTimeByUser) : getArrayString(new ArrayList<DeliveryTime>()));
        setSourceTimeAvailable(currentTypeSelectingDateTime == 2 ? availableDeliveryTimeByUser : availableDeliveryTime);
        setTimeDurationInModalDialog(currentTypeSelectingDateTime == 1 ? deliveryTime : pickupTime, times);
    }

    /**
     * Builds the day, month, hour and minute wheels from the date of the earliest slot: today, or
     * tomorrow from 22:30 on (see adjustPickers). The hour maximum is 23, and the hour minimum is
     * left to adjustPickers.
     */
    public void setSourceDateAvailable() {
        if (numberPickerDay == null || numberPickerMonth == null)
            return;

        // This uses the same 90-minute offset as adjustPickers, so the first day and month offered
        // are those of the earliest slot. For example, at 23:10 that is tomorrow's date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 90);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);

        // The day range starts at the earliest slot's day and ends at the last day of that slot's
        // month. On the last day of a month, from 22:30 on, the range moves into the next month.
        numberPickerDay.setMinValue(day);
        numberPickerDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));

        String[] allMonths = getBaseContext().getResources().getStringArray(R.array.months_genitive);
        // The month list runs from that date's month through December of its year only, so
        // picker index 0 is that month. In October (month 9) this gives three entries.
        String[] months = Arrays.copyOfRange(allMonths, month, 12);

        // daysInMonthsCount runs parallel to months: entry i holds the length of month month+i in
        // that year. GregorianCalendar gives February 29 days in a leap year and 28 otherwise.
        final int[] daysInMonthsCount = new int[months.length];
        int i = 0;
        for (int z = 0; z < 12; z++) {
            if (z >= month) {
                daysInMonthsCount[i++] = new GregorianCalendar(year, z, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }

        numberPickerMonth.setMinValue(0);
        numberPickerMonth.setMaxValue(months.length - 1);
        numberPickerMonth.setDisplayedValues(months);
        numberPickerMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Each month change caps the day wheel at that month's length, for example 30 for
                // November. Until the first change the cap is the first month's length.
                numberPickerDay.setMaxValue(daysInMonthsCount[newVal]);
                adjustPickers();
            }
        });

        numberPickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                adjustPickers();
            }
        });

        numberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                adjustPickers();
            }
        });
        // Only the hour maximum is set here. The minimum and the minute list come from
        // adjustPickers, which is called at the end.
        numberPickerHour.setMaxValue(MAX_HOUR);

        String[] minutes = new String[] {"00", "30"};
        // The two-entry array is installed before the maximum is raised to 1. NumberPicker rejects
        // a displayed array shorter than the current range.
        numberPickerMinute.setDisplayedValues(minutes);
        numberPickerMinute.setMinValue(0);
        numberPickerMinute.setMaxValue(minutes.length - 1);

        adjustPickers();
    }

    /**
     * Narrows the day, hour and minute wheels so that a past time, or one less than about half an
     * hour ahead, can't be picked. Month index 0 always means the month of the earliest slot,
     * because the month list starts there. It runs again after every change of day, month or hour.
     */
    private void adjustPickers() {
        Calendar c = Calendar.getInstance();
        // The earliest slot is the half hour at or before 90 minutes from now, on the day of that
        // moment, so from 22:30 on it is tomorrow.
        c.add(Calendar.MINUTE, 90);

        // The earliest slot's day, hour and minute. They are compared with the wheels only when
        // the month index is 0, since index 0 is that slot's month.
        int minDate = c.get(Calendar.DAY_OF_MONTH);
        int minHour = c.get(Calendar.HOUR_OF_DAY);
        int minMinutes = c.get(Calendar.MINUTE);

        // On the earliest day the hour cannot go below the earliest slot's hour; on any other day,
        // or in a later month, every hour from 0 is allowed.
        if (numberPickerDay.getValue() == minDate && numberPickerMonth.getValue() == 0) {
            numberPickerHour.setMinValue(minHour);
        } else {
            numberPickerHour.setMinValue(MIN_HOUR);
        }

        // Worked example: at 14:10, 90 minutes on is 15:40, so the hour minimum is 15 and with hour
        // 15 picked only ":30" is offered: the earliest slot is 15:30. At 14:40 it is 16:10, so
        // the hour minimum is 16 with both minutes, giving 16:00. At 23:10 it is 00:40 tomorrow.
        if (numberPickerDay.getValue() == minDate && numberPickerMonth.getValue() == 0 &&
                numberPickerHour.getValue() == minHour && minMinutes >= 30) {
            // The maximum is lowered to 0 before the one-entry array is installed, and in the
            // other branch the two-entry array is installed before the maximum is raised. Either
            // order keeps the displayed array at least as long as the range, which NumberPicker
            // requires.
            String[] minutesCopy = new String[]{"30"};
            numberPickerMinute.setMaxValue(minutesCopy.length - 1);
            numberPickerMinute.setDisplayedValues(minutesCopy);
        } else {
            String[] minutes = new String[] {"00", "30"};
            numberPickerMinute.setDisplayedValues(minutes);
            numberPickerMinute.setMaxValue(minutes.length - 1);
        }

        // The day minimum applies only in the first month. In later months every day from 1 is
        // available, up to the maximum set by the month listener.
        if (numberPickerMonth.getValue() == 0) {
            numberPickerDay.setMinValue(minDate);
        } else {
            numberPickerDay.setMinValue(1);
        }

        // Changing a wheel's limits can switch NumberPicker's wrapping back on, so it is turned
        // off again after the limits have changed.
        numberPickerHour.setWrapSelectorWheel(false);
        numberPickerDay.setWrapSelectorWheel(false);
    }

    // endregion

    // region [ NumberPickerTime ]


    public void setSourceTimeAvailable(List<DeliveryTime> deliveryTimes) {
        // An empty slot list, or a missing wheel, leaves the wheel as it was. Otherwise the range
        // is 0 to n-1 and the slot texts are shown in list order.
        String data[] = getArrayString(deliveryTimes);
        if (numberPickerTime == null || data.length == 0)
            return;

        numberPickerTime.setMinValue(0);
        numberPickerTime.setMaxValue(data.length - 1);
        numberPickerTime.setDisplayedValues(data);
        numberPickerTime.setWrapSelectorWheel(false);
    }

    // endregion

    // region [ Visibility ]

    private void setVisibilityDateSelector(boolean isVisible) {
        // Visibility changes at once and a fade is started either way, so hiding a panel sets it
        // GONE before its fade-out runs.
        ll_date.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        Animation animation = AnimationUtils.loadAnimation(this, isVisible ? R.anim.fade_in_1 : R.anim.fade_out_1);
        if (isVisible == true) {
            ll_date.startAnimation(animation);
        } else {
            ll_date.startAnimation(animation);
        }
    }

    /**
     * Shows or hides the time overlay with the same fade as the date overlay. On showing, the
     * reset button is hidden in mode 2 and shown otherwise.
     */
    private void setVisibilityTimeSelector(boolean isVisible) {
        ll_time.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isVisible) {
            // Кнопка сброса времени скрыта при выборе времени самовывоза
            if (currentTypeSelectingDateTime == 2)
                tv_reset_time.setVisibility(View.GONE);
            else
                tv_reset_time.setVisibility(View.VISIBLE);
        }

        Animation animation = AnimationUtils.loadAnimation(this, isVisible ? R.anim.fade_in_1 : R.anim.fade_out_1);
        if (isVisible == true) {
            ll_time.startAnimation(animation);
        } else {
            ll_time.startAnimation(animation);
        }
    }

    // endregion

    private void setTimeDurationInModalDialog(String value, String[] data) {
        // The first slot whose text equals the stored value is selected. With no match, for
        // example an empty pickupTime or a deliveryTime holding the nearest_time string, the wheel
        // keeps its current value.
        for (int i = 0; i < data.length; i++)
            if (data[i].equals("" + value)) {
                numberPickerTime.setValue(i);
                break;
            }
    }

    /**
     * Replaces the action bar content with an inflated layout that holds the title and a back
     * button, which calls onBackPressed. After setCustomView the view's parent is the Toolbar,
     * whose start insets are set to zero so the custom layout can use the full width.
     */
    private void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater layoutInflater = LayoutInflater.from(BlankOrderActivity.this);
        final View action_bar = layoutInflater.inflate(R.layout.action_bar_with_title, null);

        tv_title_activity = (TextView) action_bar.findViewById(R.id.title);
        tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);

        btn_back = (RelativeLayout) action_bar.findViewById(R.id.btn_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ImageView iv_btn_back = (ImageView) btn_back.findViewById(R.id.iv_btn_back);
            if (iv_btn_back != null)
                Picasso.with(this).load(R.drawable.ic_back_arrow).into(iv_btn_back);
        }

        actionBar.setCustomView(action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        Toolbar parent = (Toolbar) action_bar.getParent();
        if (parent!=null)
            parent.setContentInsetsAbsolute(0,0);
    }

    /**
     * Overloads Activity.setTitle with a String parameter, so a String argument binds here. The
     * back-button caption is hidden for titles longer than 15 characters. For example, "Оформление
     * заказа" has 17 characters, so only the arrow stays.
     */
    public void setTitle(String text) {

        if (tv_title_activity == null)
            return;

        tv_title_activity.setText(text);

        View tv_btn_back_text = (View) btn_back.findViewById(R.id.btn_back_text);
        tv_btn_back_text.setVisibility(text.length() > 15 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setVisiblePreload(boolean isVisible) {
        ToLog("begin setVisiblePreload: " + isVisible);

        // When shown, the preloader becomes VISIBLE before its 150 ms fade in; when hidden, it
        // goes GONE after 350 ms. Touches on it are consumed, so the form beneath can't
        // be used while an order is sent.
        final LinearLayout ll_preloader = (LinearLayout) findViewById(R.id.ll_preloader);
        if (ll_preloader == null)
            return;

        if (isVisible) {
            ll_preloader.setVisibility(View.VISIBLE);
            // Both the end and the cancel of the fade set the final visibility, so an interrupted
            // fade still leaves the preloader in the state that was asked for.
            ll_preloader.animate().alpha(1.0f).setDuration(150).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ll_preloader.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    ll_preloader.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        } else {
            ll_preloader.animate().alpha(0.0f).setDuration(350).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ll_preloader.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    ll_preloader.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }

        // Consumes every touch on the preloader, so taps do not reach the form while the order is
        // being sent. The listener is attached again on each call.
        ll_preloader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Applies the theme: status bar and action bar colors, title and back-button tint, separator
     * lines, description labels, section captions and the create-order button. It also binds the
     * two reset labels.
     */
    private void updateUIScheme() {
        HelperApp.setColorStatusBar(this, ColorManager.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColorNavigationBar()));

        if (tv_title_activity!=null)
            tv_title_activity.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
        TextView tv_back = (TextView) btn_back.findViewById(R.id.btn_back_text);
        if (tv_back!=null)
            tv_back.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
        ImageView iv_btn_back = (ImageView) btn_back.findViewById(R.id.iv_btn_back);
        if (iv_btn_back!=null)
            iv_btn_back.setColorFilter(Color.parseColor(COLOR_TINT_ICONS), PorterDuff.Mode.SRC_ATOP);

        // The separator views are looked up by fixed ids and are expected to exist in the layout;
        // each one gets the same color.
        int color_sl = Color.parseColor(COLOR_SEPARATOR); // separator lines
        findViewById(R.id.spl1).setBackgroundColor(color_sl);
        findViewById(R.id.spl2).setBackgroundColor(color_sl);
        findViewById(R.id.spl3).setBackgroundColor(color_sl);
        findViewById(R.id.spl4).setBackgroundColor(color_sl);
        findViewById(R.id.spl5).setBackgroundColor(color_sl);
        findViewById(R.id.spl6).setBackgroundColor(color_sl);
        findViewById(R.id.spl7).setBackgroundColor(color_sl);
        findViewById(R.id.spl8).setBackgroundColor(color_sl);
        findViewById(R.id.spl9).setBackgroundColor(color_sl);
        findViewById(R.id.spl10).setBackgroundColor(color_sl);
        findViewById(R.id.spl11).setBackgroundColor(color_sl);
        findViewById(R.id.spl12).setBackgroundColor(color_sl);
        findViewById(R.id.spl13).setBackgroundColor(color_sl);
        findViewById(R.id.spl14).setBackgroundColor(color_sl);
        findViewById(R.id.spl15).setBackgroundColor(color_sl);
        findViewById(R.id.spl16).setBackgroundColor(color_sl);

        findViewById(R.id.sp20).setBackgroundColor(color_sl);
        findViewById(R.id.sp21).setBackgroundColor(color_sl);
        findViewById(R.id.sp22).setBackgroundColor(color_sl);
        findViewById(R.id.sp23).setBackgroundColor(color_sl);
        findViewById(R.id.sp9).setBackgroundColor(color_sl);


        tv_caption_contact_data.setTextColor(Color.parseColor(COLOR_TEXT_CAPTION_SECTION));
        tv_caption_contact_data.setBackgroundColor(Color.parseColor(COLOR_BACK_CAPTION_SECTION));
        int color = Color.parseColor(COLOR_TEXT_DESCRIPTION_LABEL);
        tv_name_client.setTextColor(color);

        ((TextView) findViewById(R.id.tv_city)).setTextColor(color);
        ((TextView) findViewById(R.id.tv_street)).setTextColor(color);
        ((TextView) findViewById(R.id.tv_house)).setTextColor(color);
        ((TextView) findViewById(R.id.tv_flat)).setTextColor(color);
        ((TextView) findViewById(R.id.tv_entrance)).setTextColor(color);
        ((TextView) findViewById(R.id.tv_floor)).setTextColor(color);

        tv_in_one_hour.setTextColor(color);
        tv_other_time.setTextColor(color);

        tv_payment_internet.setTextColor(color);
        tv_payment_by_courier.setTextColor(color);
        tv_payment_by_card_on_place.setTextColor(color);

        ((TextView) findViewById(R.id.tv_count_men)).setTextColor(color);
        tv_phone.setTextColor(color);

        // Every view under the content root tagged with the caption tag string is cast to TextView
        // and given the section caption colors, so views with this tag must be TextViews.
        ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content);
        String tag = getResources().getString(R.string.tag_caption_block);
        Iterator<View> iter = HelperApp.getViewsByTag(mContainer, tag).iterator();
        while(iter.hasNext()) {
            TextView tv_caption_section = (TextView) iter.next();
            tv_caption_section.setTextColor(Color.parseColor(COLOR_TEXT_CAPTION_SECTION));
            tv_caption_section.setBackgroundColor(Color.parseColor(COLOR_BACK_CAPTION_SECTION));
        }

        tv_zones_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_date_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));
        tv_time_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));
        tv_time_self_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_type_get_order_1.setBackgroundResource(R.drawable.back_switch_left_btn);
        tv_type_get_order_2.setBackgroundResource(R.drawable.back_switch_right_btn);

        tv_type_payment_1.setBackgroundResource(R.drawable.back_switch_left_btn);
        tv_type_payment_2.setBackgroundResource(R.drawable.back_switch_right_btn);

        tv_btn_create_order.setTextColor(Color.parseColor(COLOR_BTN_TEXT));
        tv_btn_create_order.setBackgroundColor(Color.parseColor(COLOR_BTN_BACK));

        // The backgrounds of the two switch containers are cast to GradientDrawable and filled
        // with the primary color. A missing container is skipped.
        LinearLayout container_switch_1 = (LinearLayout) findViewById(R.id.container_switch_1);
        if (container_switch_1 != null) {
            GradientDrawable background = (GradientDrawable) container_switch_1.getBackground();
            background.setColor(ColorManager.getColorPrimary());
        }
        LinearLayout container_switch_2 = (LinearLayout) findViewById(R.id.container_switch_2);
        if (container_switch_2 != null) {
            GradientDrawable background = (GradientDrawable) container_switch_2.getBackground();
            background.setColor(ColorManager.getColorPrimary());
        }

        TextView tv_apply_date = (TextView) findViewById(R.id.tv_apply_date);
        if (tv_apply_date != null)
            tv_apply_date.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));
        TextView tv_apply_time = (TextView) findViewById(R.id.tv_apply_time);
        if (tv_apply_time != null)
            tv_apply_time.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_reset_date = (TextView) findViewById(R.id.tv_reset_date);
        if (tv_reset_date != null)
            tv_reset_date.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_reset_time = (TextView) findViewById(R.id.tv_reset_time);
        if (tv_reset_time != null)
            tv_reset_time.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        // тёмные иконки в строке состояния
        if (StorageSettingAppManager.isDarkStatusbarIconsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version
            // check. setSystemUiVisibility replaces all other UI flags of the decor view.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * For 1, 2 or 3 exactly one of the three check icons is visible. Any other index, such as the
     * 0 passed during setup, hides all three and stores 0.
     */
    private void setMethodPayment(int index) {
        if (index == 1) {
            currentMethodPayment = 1;
            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.GONE);
        }

        else if (index == 2) {
            currentMethodPayment = 2;
            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.GONE);
        }

        else if (index == 3) {
            currentMethodPayment = 3;
            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.VISIBLE);
        }

        else {
            currentMethodPayment = 0;

            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.GONE);
        }
    }

    /**
     * The index is stored before the branches run, so any value passed is kept. Only 2 expands the
     * row with the pickup time label; 1 and every other value collapse it.
     */
    private void setMethodSelfDelivery(int index) {
        currentMethodSelfDelivery = index;
        if (index == 1) {
            findViewById(R.id.iv_checked_tv_in_one_hour).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_checked_tv_other_time).setVisibility(View.GONE);

            HelperApp.collapse(ll_holder_time_self_delivery, 1);
        }

        else if (index == 2) {
            findViewById(R.id.iv_checked_tv_in_one_hour).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_other_time).setVisibility(View.VISIBLE);

            HelperApp.expand(ll_holder_time_self_delivery, -1);
        }

        else {
            findViewById(R.id.iv_checked_tv_in_one_hour).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_other_time).setVisibility(View.GONE);

            HelperApp.collapse(ll_holder_time_self_delivery, 1);
        }
    }

    /**
     * The chosen half of the segment gets the tint background with white text, and the other half
     * gets white with tint-colored text. Only 1 and 2 are passed in this class. Backgrounds are
     * cast to GradientDrawable.
     */
    private void setTypeGetOrder(int index) {
        if (index == 1) {
            currentTypeGetOrder = 1;
            GradientDrawable background_1 = (GradientDrawable) tv_type_get_order_1.getBackground();
            background_1.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_get_order_1.setTextColor(Color.parseColor("#FFFFFF"));

            GradientDrawable background_2 = (GradientDrawable) tv_type_get_order_2.getBackground();
            background_2.setColor(Color.parseColor("#FFFFFF"));
            tv_type_get_order_2.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));
        }

        else if (index == 2) {
            currentTypeGetOrder = 2;
            GradientDrawable background_1 = (GradientDrawable) tv_type_get_order_1.getBackground();
            background_1.setColor(Color.parseColor("#FFFFFF"));
            tv_type_get_order_1.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));

            GradientDrawable background_2 = (GradientDrawable) tv_type_get_order_2.getBackground();
            background_2.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_get_order_2.setTextColor(Color.parseColor("#FFFFFF"));
        }

        else {
            currentTypeGetOrder = 21;
        }
    }

    /**
     * Recolors the payment segment the same way as setTypeGetOrder. Only 1 and 2 are passed in
     * this class.
     */
    private void setTypePayment(int index) {
        if (index == 1) {
            currentTypePayment = 1;
            GradientDrawable background_1 = (GradientDrawable) tv_type_payment_1.getBackground();
            background_1.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_payment_1.setTextColor(Color.parseColor("#FFFFFF"));

            GradientDrawable background_2 = (GradientDrawable) tv_type_payment_2.getBackground();
            background_2.setColor(Color.parseColor("#FFFFFF"));
            tv_type_payment_2.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));
        }

        else if (index == 2) {
            currentTypePayment = 2;
            GradientDrawable background_1 = (GradientDrawable) tv_type_payment_1.getBackground();
            background_1.setColor(Color.parseColor("#FFFFFF"));
            tv_type_payment_1.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));

            GradientDrawable background_2 = (GradientDrawable) tv_type_payment_2.getBackground();
            background_2.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_payment_2.setTextColor(Color.parseColor("#FFFFFF"));
        }

        else {
            currentTypeGetOrder = 0;
        }
    }

    // endregion

    // region [ validateFields not empty ]

    private void createOrder() {
        // If validation fails, the error dialog from validateFields is already shown and nothing
        // is sent.
        if (validateFields() == false)
            return;

        // The working-hours check runs only when both bounds contain ':'. Otherwise the order is
        // sent without it.
        if (StorageSettingAppManager.getWorkTimeFrom().contains(":") && StorageSettingAppManager.getWorkTimeTo().contains(":")) {
            // Время доставки или самовывоза для проверки рабочего времени
            String target;
            // Delivery checks the chosen time and falls back to the date picker value when no time
            // was chosen. Pickup checks pickupTime, or no time ("in one hour").
            if (currentTypeGetOrder == 1) {
                target = deliveryTime.isEmpty() ? deliveryDate : deliveryTime;
            }
            else {
                target = currentMethodSelfDelivery == 2 ? pickupTime : "";
            }

            // Only the first "digits:digits" run is kept. For example, a slot text such as "12:00
            // - 14:00" is checked as "12:00".
            if (target.contains(":")) {
                Pattern pattern = Pattern.compile("\\d+:\\d+");
                Matcher matcher = pattern.matcher(target);
                if (matcher.find())
                    target = matcher.group(0);
            }
            else {
                // When the text holds no time (the nearest-time choice or an empty pickup time),
                // one hour from now is checked instead, as zero-padded "HH:mm", the only form
                // checkTimeRange accepts (at 23:05 this yields "00:05").
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                target = String.format("%02d:%02d", (calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24, calendar.get(Calendar.MINUTE));
            }

            // Outside the working hours, a dialog that cannot be cancelled offers Cancel, which
            // only closes it, and Continue, which sends the order anyway. Inside the hours the
            // order is sent at once.
            if (HelperApp.checkTimeRange(StorageSettingAppManager.getWorkTimeFrom(), StorageSettingAppManager.getWorkTimeTo(), target) == false) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(StorageSettingAppManager.getWorkTimeMessage(this));
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        createTaskCreateOrder();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                // The message view and the buttons exist only after show(), so they are centered
                // and recolored after the dialog is shown.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);

                Button btn_ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                btn_ok.setTextColor(ColorManager.getColorPrimary());
                Button btn_cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn_cancel.setTextColor(ColorManager.getColorPrimary());
            } else {
                createTaskCreateOrder();
            }
        }
        else {
            createTaskCreateOrder();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows one error dialog and returns false.
     * The order is: name, phone, the delivery fields, the pickup fields, then the person count.
     * Text made only of spaces counts as filled.
     */
    private boolean validateFields() {

        // Контактные данные
        if (et_name_client.getText().toString().equalsIgnoreCase("")) {
            MessageManager.ShowErrorDialog(this, "Не заполнено поле имени клиента.");
            return false;
        }
        String phone = et_phone.getText().toString();
        if (phone.equalsIgnoreCase("")) {
            MessageManager.ShowErrorDialog(this, "Не заполнено поле контактного телефона.");
            return false;
        }
        // A phone of fewer than 5 characters is rejected. For example, "1234" fails and "12345"
        // passes.
        if (phone.length() < 5) {
            MessageManager.ShowErrorDialog(this, "Поле контактного телефона заполнено неверно.");
            return false;
        }

        if (currentTypeGetOrder == 1) {
            // For delivery, the region is required only when more than one region exists.
            if (Repository.getRegions().size() > 1 && Repository.selectedRegion == null) {
                MessageManager.ShowErrorDialog(this, "Не указан район доставки.");
                return false;
            }

            // The recipient phone is checked only when its row is shown and required, and it needs
            // at least 11 characters. For example, "1234567890" (10) fails.
            if (StorageSettingAppManager.getIsShowRowPhoneDestination() && StorageSettingAppManager.getIsRequiredPhoneDestination()) {
                if (et_phone_dest.getText().toString().equalsIgnoreCase("")) {
                    MessageManager.ShowErrorDialog(this, "Не указан телефон адресата.");
                    et_phone_dest.requestFocus();
                    return false;
                } else if (et_phone_dest.getText().toString().length() < 11) {
                    MessageManager.ShowErrorDialog(this, "Телефон адресата указан неверно.");
                    return false;
                }
            }

            if (StorageSettingAppManager.getIsShowRowNameDestination() && StorageSettingAppManager.getIsRequiredNameDestination()) {
                if (et_name_dest.getText().toString().equalsIgnoreCase("")) {
                    MessageManager.ShowErrorDialog(this, "Не указано имя адресата.");
                    return false;
                }
            }

            // City is required only when its row is shown. Street, house and flat are required for
            // every delivery; metro, entrance and floor are not checked.
            if (et_city.getText().toString().equalsIgnoreCase("") && StorageSettingAppManager.getIsShowCityBlockInBlankOrder()) {
                MessageManager.ShowErrorDialog(this, "Не указан город.");
                return false;
            }
            if (et_street.getText().toString().equalsIgnoreCase("")) {
                MessageManager.ShowErrorDialog(this, "Не указана улица.");
                return false;
            }
            if (et_house.getText().toString().equalsIgnoreCase("")) {
                MessageManager.ShowErrorDialog(this, "Не указана дом.");
                return false;
            }
            if (et_flat.getText().toString().equalsIgnoreCase("")) {
                MessageManager.ShowErrorDialog(this, "Не указана квартира.");
                return false;
            }
        }

        Log.d("DBG", String.valueOf(currentTypeGetOrder));
        Log.d("DBG", String.valueOf(currentTypeSelectingDateTime));
        Log.d("DBG", pickupTime);

        if (currentTypeGetOrder == 2) {
            // For pickup, a point is required only when points exist, and a pickup time only when
            // "other time" (2) is chosen.
            if (Repository.getPointsSelfDelivery().size() > 0 && Repository.getSelectedPointSelfDelivery() == null) {
                MessageManager.ShowErrorDialog(this, "Не указан пункт самовывоза.");
                tv_name_point_self_delivery.requestFocus();
                return false;
            }
            if (currentMethodSelfDelivery == 2) {
                Log.d("DBG", pickupTime);
                if (pickupTime.equalsIgnoreCase("")) {
                    MessageManager.ShowErrorDialog(this, "Не указано время самовывоза.");
                    return false;
                }
            }
        }

        // Способ оплаты
        if (currentTypePayment != 1 && currentTypeGetOrder == 2 && currentTypePayment == 2) {
            StorageSettingAppManager.getIsShowRowPaymentOnline();
        }

        // Дополнительно
        if (et_count_men.getText().toString().equalsIgnoreCase("") && StorageSettingAppManager.getIsShowCountPersonsInBlankOrder()) {
            MessageManager.ShowErrorDialog(this, "Для заказа не указано количество персон.");
            return false;
        }

        return true;
    }

    // endregion

    // region [ AsyncTask ]

    KKTask<CreateOrderResult> createOrderTask;

    public void createTaskCreateOrder() {
        ToLog("begin createTaskCreateOrder");
        // The preloader is shown before the JSON is built. It stays until ShowResult hides it and
        // blocks taps on the form meanwhile.
        setVisiblePreload(true);

        JSONObject object = new JSONObject();
        object.put("tokenFB", FirebaseInstanceId.getInstance().getToken());

        object.put("name", et_name_client.getText().toString());
        object.put("phone", et_phone.getText().toString());
        // deliveryWayID is the delivery way minus one: 0 for delivery, 1 for pickup.
        object.put("deliveryWayID", currentTypeGetOrder - 1);

        // Cash sends paymentTypeID 0. Card sends currentMethodPayment, which is 1 for internet, 2
        // for courier and 3 for on place.
        if (currentTypePayment == 1) {
            object.put("paymentTypeID", 0);
        }
        if (currentTypePayment == 2) {
            object.put("paymentTypeID", currentMethodPayment);
        }

        object.put("giftMessage", mBasket.giftMessage);
        // Metro and the recipient fields are added only when their rows are shown. City and the
        // address fields are always added, even for pickup, and may be empty.
        if (StorageSettingAppManager.getIsShowMetroInBlankOrder())
            object.put("metro", et_metro.getText().toString());
        object.put("commentary", et_comment.getText().toString());
        object.put("oddMoney", et_odd_money.getText().toString());

        object.put("promoCode", mBasket.promoCode);

        if (StorageSettingAppManager.getIsShowRowPhoneDestination())
            object.put("phoneDestination", et_phone_dest.getText().toString());
        if (StorageSettingAppManager.getIsShowRowNameDestination())
            object.put("nameDestination", et_name_dest.getText().toString());

        object.put("city", et_city.getText().toString());

        // The region and pickup point ids are added whenever Repository holds a selection,
        // whatever the delivery way.
        if (Repository.selectedRegion != null)
            object.put("idRegionDelivery", Repository.selectedRegion.getId());
        if (Repository.getSelectedPointSelfDelivery() != null)
            object.put("idPointSelfDelivery", Repository.getSelectedPointSelfDelivery().getId());

        object.put("street", et_street.getText().toString());
        object.put("house", et_house.getText().toString());
        object.put("flat", et_flat.getText().toString());
        object.put("entrance", et_entrance.getText().toString());
        object.put("floor", et_floor.getText().toString());

        // deliveryTime carries the chosen slot or, when it is empty, the date text. For example,
        // with the date row shown and no date applied, the nearest_time string is sent.
        if (deliveryTime.equals(""))
            object.put("deliveryTime", deliveryDate);
        else
            object.put("deliveryTime", deliveryTime);
        // The pickup time goes out only for "other time"; "in one hour" sends an empty string.
        object.put("deliveryTimeByUser", currentMethodSelfDelivery == 2 ? pickupTime : "");
        object.put("instrumentAmount", et_count_men.getText().toString());

        // The basket parameters are merged last. JSONObject here is a map, so a basket key equal
        // to a form key replaces the form value.
        object.putAll(mBasket.getBasketJsonForParams());

        // Запуск задачи в зависимости от её текущего состояния

        // Если задачи еще не было
        if (createOrderTask == null) {
            // An AsyncTask can run only once. So a task that has never run is started, a running
            // one is left alone so repeated taps add nothing, and a finished one is replaced by a
            // fresh task from the task manager.
            createOrderTask = taskManager.getTaskCreateOrder(this, null);
            createOrderTask.execute(object);
        }
        else {
            AsyncTask.Status sts = createOrderTask.getStatus();

            switch (sts.toString()) {
                // Задача еще не выполнялась
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    createOrderTask.execute(object);
                    break;
                // Задача запущена и выполняется
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                // Задача выполнена
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    createOrderTask = taskManager.getTaskCreateOrder(this, createOrderTask);
                    createOrderTask.execute(object);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + sts.toString());
                    break;
            }
        }
    }

    // endregion

    // region [ ICallbackResult implementing ]

    @Override
    public void ShowResult(MainApp.TASK_CODE code) {
        // Only CREATE_ORDER is handled. The preloader is hidden before the success check, so it
        // disappears on failure too, and the form stays filled.
        ToLog("begin ShowResult");

        if (code == MainApp.TASK_CODE.CREATE_ORDER) {
            setVisiblePreload(false);
            if (HelperApp.checkOnSuccess(this, createOrderTask) == false)
                return;

            MainApp.metricaEvent("Сделан заказ");
            // After a success, the phone is saved, the result is kept in MainApp.LastCreatedOrder
            // and the basket is cleared. All of this happens before any navigation, so the basket
            // is empty whichever screen opens next.
            StorageManager.savePhoneUserLastOrder(this, et_phone.getText().toString());

            MainApp.LastCreatedOrder = createOrderTask.Result;
            mBasket.clear();        // Очистка корзины

            /*если есть ссылка на онлайн-оплату, то переходим на страничку с оплатой*/
            if (createOrderTask.Result.urlOnlinePaymentSB.isEmpty())
                goToActivitySuccessCreateOrder();
            else
                goToPaymentWindow(createOrderTask.Result.urlOnlinePaymentSB);
        }

    }

    /**
     * setResult(RESULT_OK) tells the screen that opened this one that an order was made, and
     * finish removes the form from the back stack.
     */
    private void goToActivitySuccessCreateOrder() {
        Intent i = new Intent(this, SuccessCreateOrderActivity.class);
        startActivity(i);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Request code 330 is matched in onActivityResult. Only RESULT_OK from the payment page leads
     * to the success screen.
     */
    private void goToPaymentWindow(String url) {
        Intent i = new Intent(this, WindowPaymentActivity.class);
        i.putExtra("urlPaymentPage", url);
        startActivityForResult(i, 330);
    }

    // endregion

    // region [ onActivityResult ]

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ToLog("активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);

        // CODE_ACTIVITY_SELECT_REGION is the region picker request from goToSelectRegion. A non-OK
        // result, missing data, missing extras or a missing key leaves the current region unchanged.
        if (requestCode == MainApp.CODE_ACTIVITY_SELECT_REGION) {
            ToLog("Закрылась активность выбора района.");
            if (resultCode == RESULT_OK) {
                if (data == null)
                    return;

                Bundle extras = data.getExtras();

                if (extras == null)
                    return;

                if (!extras.containsKey("selectedRegion"))
                    return;

                // The chosen region is cast from the extras, stored in Repository so onResume and
                // validation see it, and then shown in the label.
                Region region = (Region) extras.get("selectedRegion");

                Repository.selectedRegion = region;
                setSelectedRegion(Repository.selectedRegion);
            }
        }
        else if (requestCode == 330) {
            ToLog("Закрылась активность оплаты.");

            // Any result other than RESULT_OK leaves this screen open on the filled form.
            if (resultCode == RESULT_OK) {
                goToActivitySuccessCreateOrder();
                return;
            }
        }
    }

    // endregion

    // region [ onCreateDialog ]

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than the pickup-point dialog go to the base class. checked_index ends at the
        // last point marked selected, or -1 when none is, so no item is preselected.
        if (id != ID_DIALOG_SELECT_POINT_SELF_DELIVERY)
            return super.onCreateDialog(id);

        List<PointSelfDelivery> points = Repository.getPointsSelfDelivery();
        int size = points.size();

        String items[] = new String[size];
        int checked_index = -1;
        for (int i = 0; i < size; i++) {
            items[i] = points.get(i).getName();
            if (points.get(i).isSelected())
                checked_index = i;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through "Назад" or a choice. A choice
        // clears every point's selection, marks the tapped one, updates the label and removes the
        // dialog so the next showDialog builds it again.
        builder
            .setTitle("Пункты самовывоза")
            .setCancelable(false)
            .setPositiveButton("Назад", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .setSingleChoiceItems(items, checked_index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Repository.resetSelectedPointSelfDelivery();

                    Repository.getPointsSelfDelivery().get(which).setSelected(true);
                    setTextPointSelfDelivery(Repository.getPointsSelfDelivery().get(which).getName());
                    removeDialog(ID_DIALOG_SELECT_POINT_SELF_DELIVERY);
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG_TEST, "onDismiss... and deleting dialog.");
                    removeDialog(ID_DIALOG_SELECT_POINT_SELF_DELIVERY);
                }
            });

        return builder.create();
    }

    // endregion

}

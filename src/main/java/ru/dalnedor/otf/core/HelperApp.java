package ru.dalnedor.otf.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.onlinePayment.IPreloader;

/**
 * Хелпер к приложению.
 * Содержит вспомогательные функции к приложению.
 */
public class HelperApp
{
    /**
     * Метка теста.
     */
    public static String TAG_TEST = "otf_" + HelperApp.class.getSimpleName();

    /**
     * ! Отладочная функция !
     * Показывает сообщение об том, что функция в разработке
     * @param context Контекст.
     */
    public static void FunctionInDev(Context context)
    {
        Toaster.ShowLongCenter(
                context,
                context.getResources().getString(R.string.app_function_in_developing));
    }

    /**
     * ! Отладочная функция !
     * Показывает сообщение об том, что часть в разработке
     * @param context Контекст.
     */
    public static void PartInDev(Context context)
    {
        Toaster.ShowLongCenter(
                context,
                context.getResources().getString(R.string.app_part_in_developing));
    }

    /**
     * Получить список View, у которых устновлен нужный тэг что и указанный.
     * @param viewMain Элемент View в котором необходимо найти View с необходимым тэгом
     * @param tagName Тэг, по которому необходимо найти View
     * @return Список View, которые имеют required tag
     */
    public static ArrayList<View> getViewsByTag(ViewGroup viewMain, String tagName)
    {
        // Searches only the descendants of viewMain, not viewMain itself. Tags are compared with
        // equals, so only a tag equal to the given String counts.
        ArrayList<View> foundedViews = new ArrayList<>();
        int childCount = viewMain.getChildCount();
        for (int childPos = 0; childPos < childCount; childPos++)
        {
            final View v = viewMain.getChildAt(childPos);

            if(v instanceof ViewGroup)
            {
                // A child's matching descendants are added before the child itself, so the list is
                // in post-order.
                foundedViews.addAll(getViewsByTag((ViewGroup) v, tagName));
            }

            Object tag = v.getTag();
            if (tag != null && tag.equals(tagName))
            {
                foundedViews.add(v);
            }
        }

        return foundedViews;
    }

    /**
     * Получить случайный RGB цвет в виде строки.
     * @return Цвет в формате '#RRGGBB'
     */
    public static String getHexRandomColor()
    {
        Random rand = new Random();
        int color = Color.rgb(
                rand.nextInt(256),
                rand.nextInt(256),
                rand.nextInt(256));// AARRGGBB
        // Drops the alpha byte so the format below always yields six hex digits after '#'.
        int rgb = color & 0x00FFFFFF;
        return String.format("#%06X", rgb);
    }

    /**
     * Возвращает время в текстовом виде по длительности в минутах.
     * @param timeMin Длительность времени в минутах.
     * @return Время в текстовом виде. Например '01:01'.
     */
    public static String getTimeTextByMinutes(int timeMin)
    {
        // Negative durations are shown as zero.
        if(timeMin < 0)
        {
            return "00:00";
        }

        if(timeMin < 10)
        {
            return "00:0"+timeMin;
        }
        else if(timeMin >= 10 && timeMin < 60)
        {
            return "00:"+timeMin;
        }
        else if(timeMin >= 60)
        {
            String timeResult = "";

            // Example: 125 minutes gives 2 hours and 5 minutes, "02:05". Hours are not capped at
            // 24, so 6000 minutes gives "100:00".
            int timeMinHours = timeMin / 60;
            int timeMinSpec = timeMin % 60;

            if(timeMinHours < 10)
            {
                timeResult = "0"+timeMinHours+":";
            }
            else if(timeMinHours >= 10)
            {
                timeResult = timeMinHours+":";
            }

            if(timeMinSpec < 10)
            {
                timeResult += "0"+timeMinSpec;
            }
            else if(timeMinSpec >= 10)
            {
                timeResult += timeMinSpec;
            }

            return timeResult;
        }
        else
        {
            return "00:00";
        }
    }

    /**
     * Форматировать строку телефона.
     * @param phone Телефон.
     * @return Телефон в формате (xxx) xxx-xx-xx
     */
    public static String FormatPhoneText(String phone) {
        // Keeps only digits, so "916-123-45-67" and "9161234567" format the same. A null phone
        // throws here.
        String value =phone.replaceAll("\\D+","");

        int length =value.length();

        StringBuilder phoneNumber =new StringBuilder(value);

        // With no digits the result is just "(".
        if(length == 0) {
            phoneNumber.insert(0,"(");
            return phoneNumber.toString();
        }

        // Each insert offset counts the characters added by earlier inserts, so the order must
        // stay. Example: "9161234567" becomes "(9161234567", then "(916) 1234567", then "(916)
        // 123-4567", then "(916) 123-45-67". Shorter input gets only the separators its length
        // reaches, e.g. 5 digits give "(916) 12".
        if (length >= 1) {
            phoneNumber.insert(0, "(");
        }
        if (length > 3) {
            phoneNumber.insert(4, ") ");
        }
        if (length >= 6) {
            phoneNumber.insert(9, "-");
        }
        if (length >= 8) {
            phoneNumber.insert(12, "-");
        }

        return phoneNumber.toString();
    }

    /**
     * Кодировать строку в md5
     * @param string Строка
     * @return Хэш
     */
    public static String md5Custom(String string)
    {
        byte[] hash = new byte[0];

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(string.getBytes());
            hash = md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // Signum 1 reads the digest as a positive number. toString drops leading zero digits, so
        // the loop pads back to 32 hex digits. For example, a digest starting with byte 0x0A
        // yields "0a..." rather than "a...".
        BigInteger bi = new BigInteger(1, hash);
        String result = bi.toString(16);
        while (result.length() < 32)
        {
            result = "0" + result;
        }

        return result;
    }

    /**
     * Ширина экрана в пикселях.
     * @param activity Активность.
     * @return Ширина экрана в пикселях.
     */
    public static int GetWidthScreen(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * Высота экрана в пикселях.
     * @param activity Активность.
     * @return Высота экрана в пикселях.
     */
    public static int GetHeightScreen(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;
    }

    /**
     * Установить цвет статус бара.
     * @param _Activity Активность, для которой требуется установить цвет.
     * @param color Цвет для установки.
     */
    public static void setColorStatusBar(Context _Activity, int color)
    {
        // The context must be an Activity; any other context throws ClassCastException here.
        Activity activity = (Activity)_Activity;
        Window window = activity.getWindow();

        if (window==null)
        {
            return;
        }

        // setStatusBarColor exists only from API 21; older devices keep their current color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
        return;
    }

    /**
     * Анимация при отображении View.
     * При отображении View применяется анимация, изменение высоты контейнера.
     * @param v View, которое будет показано с анимацией.
     * @param viewHeightPixels Высота View (-1 - измеренная высота View).
     */
    public static void expand(final View v, int viewHeightPixels) {

        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredHeight = v.getMeasuredHeight();

        // -1 means animate up to the measured height.
        if(viewHeightPixels == -1)
        {
            viewHeightPixels = measuredHeight;
        }

        final int _viewHeightPixels = viewHeightPixels;
        // Shrinks to 1 pixel before making the view visible, so it does not appear at full size
        // before the first frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        // The animation lasts one millisecond per dp of target height. For example, 300 px at
        // density 2.0 gives 150 ms.
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight =
                        (int)(_viewHeightPixels * interpolatedTime);
                // Once the target is reached, the height returns to WRAP_CONTENT so later content
                // changes can resize the view.
                v.getLayoutParams().height = newHeight >= _viewHeightPixels ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Expansion speed of 1dp/ms
        a.setDuration((int)(viewHeightPixels / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Анимация при скрытии View.
     * @param v View, которое будет скрываться с анимацией.
     * @param intermediateAnimationValues Значение анимации при скрытии View.
     * Может принимать следующие значения:
     *      -1 - без анимации (длительность 0).
     *      Иначе, время анимации по соответствию с высотой View.
     */
    public static void collapse(final View v, int intermediateAnimationValues)
    {
        // Uses the last measured height. A view never measured gives 0, so the animation lasts 0
        // ms.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Only the final frame sets GONE, so the view keeps its layout slot until the end.
                if(interpolatedTime == 1)
                {
                    v.getLayoutParams().height = 0;
                    v.setVisibility(View.GONE);
                }
                else
                {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Only -1 is special. Any other value gives one millisecond per dp of height; for example,
        // 200 px at density 2.0 gives 100 ms.
        if(intermediateAnimationValues != -1)
        {
            // Collapse speed of 1dp/ms
            a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        }
        else
        {
            a.setDuration(0);
        }
        v.startAnimation(a);
    }

    /**
     * Получить Bitmap изображения из Uri.
     * @param context Контекст.
     * @param uri Uri.
     * @return Bitmap изображения.
     * @throws IOException Исключение ввода вывода.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        // openFileDescriptor throws FileNotFoundException, an IOException, when the Uri cannot be
        // opened.
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

        // Считаем изображение bitmap
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        // BitmapFactory returns null when the data cannot be decoded, so callers must handle a
        // null result.
        parcelFileDescriptor.close();

        return image;
    }

    /*
     * Метод для форматирования даты (Date) в формат вида:
     * "1 марта, 2018 г."
    */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate1(Date date) {
        // The month name comes from the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM"); //Задаем какой формат нам нужен

        // getDate() is the day of the month. The result has the shape "<day> <month>, <year> г.".
        String textDay = date.getDate()+" ";
        String textMonth = sdf.format(date)+", ";
        // getYear() возвращает год, отсчитанный от 1900
        String textYear = (date.getYear() + 1900)+" г.";

        return textDay+textMonth+textYear;
    }

    /**
     * Обработка события - успешное выполнение задания
     * @return Значение - успешное ли выполнение задания на сервере или нет
     */
    public static <T extends KKTask> boolean checkOnSuccess(
            Context context,
            T task) {
        // Err-1-1 marks a missing task and Err-1-2 a task without a result, so the dialog tells
        // the two cases apart.
        if (task == null) {
            MessageManager.ShowErrorDialog(
                    context,
                    context.getResources().getString(R.string.app_error_sorry) + " Err-1-1");
            return false;
        }

        if (task.Result == null) {
            MessageManager.ShowErrorDialog(
                    context,
                    context.getResources().getString(R.string.app_error_sorry) + " Err-1-2");
            return false;
        }

        // Every failure path shows a dialog before returning false. A server failure shows its own
        // description, or a placeholder when that description is null or empty.
        if (!task.Result.Success) {

            String err_description = task.Result.Err_description;
            if(err_description == null || err_description.isEmpty())
                err_description = "[Текст описания ошибки отсутствует]";

            MessageManager.ShowErrorDialog(
                    context,
                    err_description);

            return false;
        }

        return true;
    }

    /**
     * Текст длительности времени.
     * @param timeMinutes Время в минутах.
     * @return Длительность времени.
     */
    public static String getTextTimeProcess(int timeMinutes)
    {
        if(timeMinutes <= 0)
        {
            return "";
        }

        String resTimeStr = "";

        // Example: 125 minutes gives "2 часа 5 минут". Hours 2 to 4 take the ending "а" and hours
        // above 4 take "ов".
        int hours = timeMinutes / 60;
        int minutes = timeMinutes - hours * 60;

        if(hours > 0)
        {
            resTimeStr += hours+" час";
            if(hours == 2 || hours == 3 || hours == 4)
            {
                resTimeStr+="а";
            }
            if(hours > 4)
            {
                resTimeStr+="ов";
            }
        }

        if(minutes > 0)
        {
            resTimeStr += " "+minutes+" минут";

            // Minutes are 1 to 59 here. 11 to 14 get no ending; otherwise a last digit of 1 gives
            // "а", 2 to 4 give "ы", and the rest get no ending.
            int lastDigit = minutes / 10 == 1 ? 0 : Math.abs(minutes) % 100 % 10;
            if(lastDigit == 1)
            {
                resTimeStr += "а";
            }

            if(lastDigit > 1 && lastDigit < 5)
            {
                resTimeStr += "ы";
            }
        }

        return resTimeStr;
    }

    /**
     * Форматировать баланс в требуемом виде, например '2 000.5'
     * @param balanceStr Баланс
     * @return Отформатированная строка
     */
    public static String formatBalance(String balanceStr)
    {
        // Throws NumberFormatException for non-numeric text and NullPointerException for null.
        float balance = Float.valueOf(balanceStr);

        // Truncates toward zero. The integer part gets one space only when it has 4 to 6
        // characters, e.g. 2000 gives "2 000" and 123456 gives "123 456".
        int iMoney = (int)balance;
        String money = ""+iMoney;

        if(money.length() == 4)
        {
            money = new StringBuffer(money).insert(1, " ").toString();
        }
        else if(money.length() == 5)
        {
            money = new StringBuffer(money).insert(2, " ").toString();
        }
        else if(money.length() == 6)
        {
            money = new StringBuffer(money).insert(3, " ").toString();
        }

        // The fractional text is appended only when the value is not a whole number.
        if(balance != iMoney)
        {
            String fractional = ""+balance;
            money += fractional.substring(
                    fractional.indexOf("."),
                    fractional.length());
        }

        return money;
    }

    public static String formatFigureTwoPlaces(float figure)
    {
        // Always two decimals and at least one integer digit: 5 gives "5.00" and 0.5 gives "0.50".
        // The separator follows the default locale, and ties round half-even.
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(figure);
    }

    public static String formatFigureTwoPlaces(double figure)
    {
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(figure);
    }

    /**
     * Скрыть клавиатуру.
     * @param activity Текущая активность
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Requires a focused view; getCurrentFocus() returns null otherwise and the call throws.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Скрыть preloader.
     * @param activity Текущая активность
     */
    public static void hidePreloader(Activity activity){

        // A null activity, or one that does not implement IPreloader, is left alone.
        if (activity == null) return;

        if (activity != null && activity instanceof IPreloader){
            ((IPreloader)activity).setVisiblePreload(false);
        }
    }

    /**
     * Показать preloader.
     * @param activity Текущая активность
     */
    public static void showPreloader(Activity activity){

        // A null activity, or one that does not implement IPreloader, is left alone.
        if (activity == null) return;

        if (activity != null && activity instanceof IPreloader){
            ((IPreloader)activity).setVisiblePreload(true);
        }
    }

    /**
     * Проверить, попадает ли текущее время в диапазон.
     * Времена в формате 'HH:mm'; при неверном формате возвращает true.
     */
    public static boolean checkTimeRange(String _start, String _end, String _current){

        String start = _start;
        String end = _end;
        String current = _current;

        // Pads a one-digit hour, e.g. "9:30" to "09:30". Any 4-character string is padded the same
        // way.
        if (start.length() == 4){

            start = "0" + start;
        }

        if (end.length() == 4){

            end = "0" + end;
        }

        if (current.length() == 4){

            current = "0" + current;
        }

        // Malformed times allow rather than block: the check returns true.
        if (!start.matches("([0-1][0-9]|2[0-3]):([0-5][0-9])") ||
                !end.matches("([0-1][0-9]|2[0-3]):([0-5][0-9])") ||
                !current.matches("([0-1][0-9]|2[0-3]):([0-5][0-9])")){

            return true;
        }

        Date startTime = null;
        try {
            // All three times are parsed onto the same base date, so only hour and minute take
            // part in the comparison.
            startTime = new SimpleDateFormat("HH:mm").parse(start);
        } catch (ParseException e) {
            e.printStackTrace();

            return true;
        }

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startTime);

        Date currentTime = null;
        try {
            currentTime = new SimpleDateFormat("HH:mm").parse(current);
        } catch (ParseException e) {
            e.printStackTrace();

            return true;
        }

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentTime);

        Date endTime = null;
        try {
            endTime = new SimpleDateFormat("HH:mm").parse(end);
        } catch (ParseException e) {
            e.printStackTrace();

            return true;
        }

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endTime);


        // Текущее время раньше конца - переносим его на следующий день
        if(currentTime.compareTo(endTime) < 0){
            currentCalendar.add(Calendar.DATE, 1);
            currentTime = currentCalendar.getTime();
        }

        // A start earlier than the end moves to the next day, alongside the current time moved
        // above. This lets a same-day range be compared on the following day.
        if(startTime.compareTo(endTime) < 0){
            startCalendar.add(Calendar.DATE, 1);
            startTime = startCalendar.getTime();
        }

        // Start is inclusive and end is exclusive. For 22:00–06:00, 03:00 moves to the next day
        // with the end following, so it is inside; 12:00 falls before the start. For 09:00–18:00,
        // 18:00 gives false. Equal start and end accept every minute except that one.
        if(currentTime.before(startTime)){
            System.out.println(" Time is Lesser ");

            return false;
        }else{

            // The end moves past midnight when the current time is later, which covers ranges that
            // cross midnight.
            if(currentTime.after(endTime)){
                endCalendar.add(Calendar.DATE, 1);
                endTime = endCalendar.getTime();
            }
            System.out.println("Comparing , Start Time /n " + startTime);
            System.out.println("Comparing , End Time /n " + endTime);
            System.out.println("Comparing , Current Time /n " + currentTime);

            if(currentTime.before(endTime)){
                System.out.println("RESULT, Time lies b/w");

                return true;
            }else{
                System.out.println("RESULT, Time does not lies b/w");

                return false;
            }
        }
    }
}

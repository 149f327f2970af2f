/*
 * Turns theme colour settings into Android colour ints for the UI. Most getters fetch a string
 * from Repository.getSettingValue by a component name and a key, pass it to Color.parseColor, and
 * return 0 when the string is empty. A few use fixed strings or a colour resource instead.
 * setStatesListForSwitch combines getColorPrimary and getColorDisabledText into tint lists for a
 * Switch.
 */
package ru.dalnedor.otf.core;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.Switch;

import ru.dalnedor.otf.R;

public class ColorManager {

    /**
     * Tints the thumb with the primary colour when checked and grey otherwise, and the track with
     * the primary colour when checked and the disabled-text colour otherwise.
     */
    public static void setStatesListForSwitch(Switch switch1){
        // ColorStateList takes the first state set that matches. The negative attribute matches
        // the unchecked state, so the two rows cover both cases and line up by index with the
        // colour arrays.
        int[][] thumbStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked},
        };

        int[][] trackStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        int[] thumbColors = new int[]{
                getColorPrimary(),
                Color.GRAY,
        };

        int[] trackColors = new int[]{
                getColorPrimary(),
                getColorDisabledText()
        };

        Drawable thumbDrawable = switch1.getThumbDrawable();
        // DrawableCompat.wrap allows tinting on older API levels; the tint list is applied to the
        // drawable it returns.
        DrawableCompat.setTintList(DrawableCompat.wrap(thumbDrawable), new ColorStateList(thumbStates, thumbColors));

        Drawable trackDrawable = switch1.getTrackDrawable();
        DrawableCompat.setTintList(DrawableCompat.wrap(trackDrawable), new ColorStateList(trackStates, trackColors));
    }

    public static int getColorStatusBar(){
        String value = Repository.getSettingValue("TSNTemplatedMenuTableView", "customBackgroundColor");
        // An empty setting gives 0, which as a colour int is fully transparent. A non-empty value
        // in a format Color.parseColor does not accept, such as anything other than #RRGGBB or
        // #AARRGGBB or a colour name, makes it throw IllegalArgumentException.
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorTitleActivity(){
        String value = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorTintIconsActivity(){
        String value = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorWidgetBasketTextCountProducts(){
        String value = Repository.getSettingValue("TSNTemplatedNavigationItem", "customCountTextColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorWidgetBasketTextPrice(){
        String value = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceTextColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorWidgetBasketBackgroundPrice(){
        String value = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    /**
     * Reads the same setting as getColorStatusBar and getColorNavigationMenu, so all three always
     * return the same value.
     */
    public static int getColorPrimary(){
        String value = Repository.getSettingValue("TSNTemplatedMenuTableView", "customBackgroundColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorSeparatorLine(){
        // Uses the customBackgroundColor key like the others, but under TSNTemplatedSeparatorView,
        // so it is set independently of the menu background.
        String value = Repository.getSettingValue("TSNTemplatedSeparatorView", "customBackgroundColor");
        return !value.equals("") ? Color.parseColor(value) : 0;

    }

    public static int getColorBackBtnAdditionalProduct(){
        String value = Repository.getSettingValue("TSNTemplatedBasketAdditionalProductTableViewCell", "customBackgroundColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorTextBtnAdditionalProduct(){
        String value = Repository.getSettingValue("TSNTemplatedBasketAdditionalProductTableViewCell", "customTitleTextColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorArrowBtnAdditionalProduct(){
        String value = Repository.getSettingValue("TSNTemplatedBasketAdditionalProductTableViewCell", "customArrowBackgroundColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorStarReview(){
        String value = Repository.getSettingValue("TSNTemplatedStarImageView", "customTintColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorCommonText() {
        // The string is fixed, so the empty check never triggers and the result is always opaque
        // black.
        String value = "#000000";
        return !value.equals("") ? Color.parseColor(value) : 0;
    }
    public static int getColorDisabledText() {
        // Comes from the colorGreyTextDisable resource, resolved with MainApp.getInstance() as the
        // Context.
        return ContextCompat.getColor(MainApp.getInstance(), R.color.colorGreyTextDisable);
    }

    public static int getColorWhite() {
        String value = "#FFFFFF";
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorPreloaderLayout() {
        // Eight hex digits are read as #AARRGGBB, so the leading pair sets the alpha over black.
        String value = "#66000000";
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorNavigationBar(){
        String value = Repository.getSettingValue("TSNTemplatedNavigationBar", "customBarTintColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorNavigationMenu(){
        String value = Repository.getSettingValue("TSNTemplatedMenuTableView", "customBackgroundColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getColorButton(){
        String value = Repository.getSettingValue("TSNTemplatedButton", "customBackgroundColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }

    public static int getButtonTextColor(){
        String value = Repository.getSettingValue("TSNTemplatedButton", "customTextColor");
        return !value.equals("") ? Color.parseColor(value) : 0;
    }
}

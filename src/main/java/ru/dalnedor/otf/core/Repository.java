/*
 * Keeps the app's catalog and order data in static lists shared by every caller: menu, promo
 * products, constructors, modifier groups and mods, delivery times, regions, self-delivery points,
 * navigation items and color-scheme controls. Each getter replaces a null list with an empty one,
 * so readers never see null. Setters store the caller's list itself rather than a copy; some also
 * turn null into an empty list, while others store null and leave that to the next get. Menu
 * lookups filter the full menu list by display flags, and index lookups work on those filtered
 * views, so an index is a position in the view, not in the full list.
 */
package ru.dalnedor.otf.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.ControlItem;
import ru.dalnedor.otf.core.Classes.CustomDrawerItem;
import ru.dalnedor.otf.core.Classes.DeliveryTime;
import ru.dalnedor.otf.core.Classes.HolderMenuCategory;
import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.Classes.ModGroupItem;
import ru.dalnedor.otf.core.Classes.ModItem;
import ru.dalnedor.otf.core.Classes.PointSelfDelivery;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.Region;
import ru.dalnedor.otf.core.Classes.SettingItem;

public class Repository {
    public static String TAG_TEST = "otf_Repository";

    private static List<CustomDrawerItem> mNavigationMenuItemsCurrentProject;
    private static List<ProductItem> promoItemsList;
    private static List<MenuItem> mMenuItems;
    private static List<DeliveryTime> avaiableDeliveryTime;
    private static List<DeliveryTime> avaiableDeliveryTimeByUser;
    private static List<ConstructorItem> mConstructorsList;
    private static List<ModGroupItem> modGroupItemsList;
    private static List<ModItem> modItemsList;
    private static List<Region> regions;
    private static List<PointSelfDelivery> pointsSelfDelivery;
    /**
     * Created eagerly, but the setter can still replace it with any list.
     */
    private static List<ControlItem> settingControlItemList=new ArrayList<>();

    /**
     * No method in this class reads or writes this.
     */
    public static Region selectedRegion=null;

    /**
     * Empties only the navigation list, and does so in place; because the getter returns the very
     * list the setter stored, the caller's original list is emptied too.
     */
    public static void clear() {
        getmNavigationMenuItemsCurrentProject().clear();
    }

    public static List<ControlItem> getSettingControlItemList(){
        if(settingControlItemList==null){
            settingControlItemList=new ArrayList<>();
        }
        return settingControlItemList;
    }

    /**
     * A non-empty list is also persisted through StorageSettingAppManager; an empty list is kept
     * in memory but not persisted, so the previously stored scheme survives and getSettingValue
     * falls back to it.
     */
    public static void setSettingControlItemList(List<ControlItem> controlItemList){
        if(controlItemList==null){
            settingControlItemList=new ArrayList<>();
        } else {
            settingControlItemList=controlItemList;
            if(controlItemList.size()!=0){
                StorageSettingAppManager.setColorScheme(controlItemList);
            }
        }
    }

    /**
     * Finds the first control whose name matches and then the first key within it, both ignoring
     * case, and returns "#FFFFFF" when nothing matches. For example, with a control "Header"
     * holding key "color" = "#000000", ("header", "COLOR") gives "#000000" and ("header", "size")
     * gives "#FFFFFF".
     */
    public static String getSettingValue(String settingName, String key) {
        String result="#FFFFFF";
        List<ControlItem> colorShemeList=getSettingControlItemList();
        // An empty in-memory scheme means nothing has been set in this process, so the persisted
        // scheme is read instead.
        if(colorShemeList.size()==0){
            colorShemeList=StorageSettingAppManager.getColorScheme();
        }
        for(int i=0; i<colorShemeList.size(); i++) {
            ControlItem controlItem=colorShemeList.get(i);
            if(controlItem.getName().equalsIgnoreCase(settingName)) {
                List<SettingItem> settingItemList = controlItem.getSettingItemList();
                for (int j = 0; j < settingItemList.size(); j++) {
                    SettingItem settingItem = settingItemList.get(j);
                    if (settingItem.getKey().equalsIgnoreCase(key)) {
                        return settingItem.getValue();
                    }
                }
            }
        }
        return result;
    }

    public static void setmNavigationMenuItemsCurrentProject(List<CustomDrawerItem> menuItemsCurrentProject) {
        if(menuItemsCurrentProject == null) {
            mNavigationMenuItemsCurrentProject = new ArrayList<>();
        } else {
            mNavigationMenuItemsCurrentProject = menuItemsCurrentProject;
        }
    }

    public static List<CustomDrawerItem> getmNavigationMenuItemsCurrentProject() {
        if(mNavigationMenuItemsCurrentProject == null) {
            mNavigationMenuItemsCurrentProject = new ArrayList<>();
        }
        return mNavigationMenuItemsCurrentProject;
    }

    public static void setMenuItems(List<MenuItem> menuItems) {
        if(menuItems == null) {
            mMenuItems = new ArrayList<>();
        } else {
            mMenuItems = menuItems;
        }
    }

    public static List<MenuItem> getMenuItems() {
        if(mMenuItems == null) {
            mMenuItems = new ArrayList<>();
        }
        return mMenuItems;
    }

    /**
     * Builds a new list on each call, keeping only items flagged for the main screen, in their
     * original order.
     */
    public static List<MenuItem> getMenuCategories() {
        List<MenuItem> result=new ArrayList<>();
        List<MenuItem> sources=getMenuItems();
        for(int i=0; i<sources.size(); i++) {
            MenuItem item=sources.get(i);
            if(item.isDispayOnMainScreen()) {
                result.add(item);
            }
        }
        return result;
    }

    public static List<MenuItem> getMenuSubCategories() {
        List<MenuItem> result=new ArrayList<>();
        List<MenuItem> sources=getMenuItems();
        for(int i=0; i<sources.size(); i++) {
            MenuItem item=sources.get(i);
            if(item.isDdisplayOnDetailMenuScreen()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Groups main-screen categories into display rows: a large item fills a row alone, and two
     * consecutive non-large items share a row. A non-large item followed by a large one, or
     * standing last, gets a row with only a left item. Each row's id is one more than the index of
     * its first item, so ids can skip numbers. For [A, B, C large, D], the rows are id 1 (A|B), id
     * 3 (C), id 4 (D|null).
     */
    public static List<HolderMenuCategory> getSourceMenuCategories() {
        List<HolderMenuCategory> result = new ArrayList<>();
        List<MenuItem> sources = getMenuCategories();
        for (int i = 0; i < sources.size(); i++) {
            Log.d(TAG_TEST,"Элемент источника: "+i);
            HolderMenuCategory newItem=new HolderMenuCategory();
            newItem.setId(i+1);
            MenuItem item=sources.get(i);
            if(item.isLargeItem()){
                newItem.setLargeItem(item);
                result.add(newItem);
                Log.d(TAG_TEST,"В источнике установлен большой элемент");
            } else {
                newItem.setLeftItem(item);
                Log.d(TAG_TEST,"В источнике установлен левый элемент");
                if(i+1<sources.size()) {
                    MenuItem itemRight = sources.get(i + 1);
                    if(itemRight.isLargeItem()){
                        // The large item gets its own row on the next iteration
                        newItem.setRightItem(null);
                        Log.d(TAG_TEST,"В источнике нет правого элемента");
                        result.add(newItem);
                    } else {
                        newItem.setRightItem(itemRight);
                        Log.d(TAG_TEST,"В источнике установлен правый элемент");
                        result.add(newItem);
                        // Skips the item just used as the right half, so it does not also start a
                        // row.
                        i = i + 1;
                    }
                } else {
                    newItem.setRightItem(null);
                    Log.d(TAG_TEST,"В источнике нет правый элемент null");
                    result.add(newItem);
                }
            }
        }
        return result;
    }

    /**
     * The index refers to the filtered main-screen list; it returns null when the index is out of
     * range.
     */
    public static MenuItem getMenuItemByIndex(int index) {
        MenuItem result=null;
        List<MenuItem> items=getMenuCategories();
        if(index<items.size() && index>=0) {
            result = items.get(index);
        }
        return result;
    }

    public static MenuItem getMenuSubItemByIndex(int index) {
        MenuItem result=null;
        List<MenuItem> items=getMenuSubCategories();
        if(index<items.size() && index>=0) {
            result = items.get(index);
        }
        return result;
    }

    /**
     * Gives the position of the first match in the main-screen view, or -1.
     */
    public static int getMenuItemIndexById(int id) {
        int result=-1;
        List<MenuItem> items=getMenuCategories();
        for(int i=0; i<items.size(); i++) {
            MenuItem menuItem=items.get(i);
            if(id==menuItem.getId()) {
                result=i;
                break;
            }
        }
        return result;
    }

    /**
     * Checks exact ids first; a parent match is only used when no item has the id itself, and the
     * result is -1 when neither search finds anything.
     */
    public static int getMenuSubItemIndexById(int id) {
        int result = -1;
        List<MenuItem> items = getMenuSubCategories();
        for (int i = 0; i < items.size(); i++) {
            MenuItem menuItem = items.get(i);
            if (id == menuItem.getId()) {
                result = i;
                break;
            }
        }
        // Fall back to the first sub item whose parent has this id
        if (result==-1) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem menuItem = items.get(i);
                if (id == menuItem.getParentId()) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Searches every menu item, not just a filtered view, and returns the first product with this
     * id in list order, or null.
     */
    public static ProductItem getProductFromMenuById(int idProduct) {
        List<MenuItem> menuItems=Repository.getMenuItems();
        for(MenuItem menuItem : menuItems) {
            List<ProductItem> productItems=menuItem.getProductItemList();
            for (ProductItem productItem : productItems) {
            if(productItem.getId()==idProduct) {
                return productItem;
            }
            }
        }
        return null;
    }

    public static List<DeliveryTime> getAvaiableDeliveryTimeByUser() {
        if (avaiableDeliveryTimeByUser==null) {
            avaiableDeliveryTimeByUser=new ArrayList<>();
        }
        return avaiableDeliveryTimeByUser;
    }

    public static void setAvaiableDeliveryTimeByUser(List<DeliveryTime> deliveryTimeList) {
        if (deliveryTimeList==null) {
            avaiableDeliveryTimeByUser=new ArrayList<>();
        } else {
            avaiableDeliveryTimeByUser=deliveryTimeList;
        }
    }

    public static List<DeliveryTime> getAvaiableDeliveryTime() {
        if (avaiableDeliveryTime==null) {
            avaiableDeliveryTime=new ArrayList<>();
        }
        return avaiableDeliveryTime;
    }

    public static void setAvaiableDeliveryTime(List<DeliveryTime> deliveryTimeList) {
        if (deliveryTimeList==null) {
            avaiableDeliveryTime=new ArrayList<>();
        } else {
            avaiableDeliveryTime=deliveryTimeList;
        }
    }

    public static List<ConstructorItem> getConstructorsList() {
        Log.d(TAG_TEST,"begin getConstructorsList");
        if (mConstructorsList==null) {
            mConstructorsList=new ArrayList<>();
        }
        return mConstructorsList;
    }

    public static void setConstructorsList(List<ConstructorItem> constructorsList) {
        Log.d(TAG_TEST,"begin setConstructorsList");
        if (constructorsList==null) {
            mConstructorsList=new ArrayList<>();
        } else {
            mConstructorsList=constructorsList;
        }
    }

    /**
     * Returns the first constructor with the id, or null when there is none.
     */
    public static ConstructorItem getConstructorById(int id) {
        Log.d(TAG_TEST,"begin getConstructorById");
        ConstructorItem result=null;
        List<ConstructorItem> constructorItems=getConstructorsList();
        for(ConstructorItem constructorItem : constructorItems) {
            if (constructorItem.getId()==id) {
                result=constructorItem;
                break;
            }
        }
        return result;
    }

    /**
     * Stores null unchanged; getModGroupList turns it into an empty list on the next read.
     */
    public static void setModGroupList(List<ModGroupItem> modGroups) {
        modGroupItemsList=modGroups;
    }

    public static List<ModGroupItem> getModGroupList() {
        if (modGroupItemsList==null) {
            modGroupItemsList = new ArrayList<>();
        }
        return modGroupItemsList;
    }

    /**
     * Returns the first group with the id, or null when there is none.
     */
    public static ModGroupItem getModGroupById(int selectedId) {
        ModGroupItem result=null;
        List<ModGroupItem> modGroupItems=Repository.getModGroupList();
        for(ModGroupItem modGroupItem : modGroupItems) {
            if (modGroupItem.getId()==selectedId) {
                result=modGroupItem;
                break;
            }
        }
        return result;
    }

    public static void setModsList(List<ModItem> mods) {
        modItemsList=mods;
    }

    public static List<ModItem> getModsList() {
        if (modItemsList==null) {
            modItemsList = new ArrayList<>();
        }
        return modItemsList;
    }

    public static void setPromoItemsList(List<ProductItem> items) {
        promoItemsList=items;
    }

    public static List<ProductItem> getPromoItemsList() {
        if (promoItemsList==null) {
            promoItemsList = new ArrayList<>();
        }
        return promoItemsList;
    }

    /**
     * There is no early exit, so if several promo items share an id the last one wins; it returns
     * null when none match.
     */
    public static ProductItem getPromoItemById(int idItem) {
        ProductItem result=null;
        List<ProductItem> itemsList=Repository.getPromoItemsList();
        for(ProductItem item : itemsList) {
            if (item.getId()==idItem) {
                result=item;
            }
        }
        return result;
    }

    /**
     * Collects every mod whose group list contains groupId, in mod order, adding each mod at most
     * once because of the break.
     */
    public static List<ModItem> getModsListByGroupId(Integer groupId) {
        List<ModItem> allMods=Repository.getModsList();
        List<ModItem> result=new ArrayList<>();
        for(ModItem modItemTemp : allMods) {
            for(Integer gruopItemTemp : modItemTemp.getGroups()) {
                // The reference check lets a null groupId match a null entry; equals handles boxed
                // values outside the small cached range, where == alone could fail for equal
                // numbers.
                if (gruopItemTemp==groupId || (gruopItemTemp!=null && gruopItemTemp.equals(groupId))) {
                    result.add(modItemTemp);
                    break;
                }
            }
        }
        return result;
    }

    public static List<Region> getRegions() {
        if (regions==null) {
            regions = new ArrayList<>();
        }
        return regions;
    }

    public static void setRegions(List<Region> listRegion) {
        regions=listRegion;
    }

    public static List<PointSelfDelivery> getPointsSelfDelivery() {
        if (pointsSelfDelivery==null) {
            pointsSelfDelivery = new ArrayList<>();
        }
        return pointsSelfDelivery;
    }

    public static void setPointsSelfDelivery(List<PointSelfDelivery> points) {
        pointsSelfDelivery=points;
    }

    /**
     * Returns the first point flagged as selected, or null when none is.
     */
    public static PointSelfDelivery getSelectedPointSelfDelivery() {
        PointSelfDelivery result=null;
        List<PointSelfDelivery> points=getPointsSelfDelivery();
        for(PointSelfDelivery point : points) {
            if (point.isSelected()) {
                result=point;
                break;
            }
        }
        return result;
    }

    /**
     * Clears the flag on every point, so getSelectedPointSelfDelivery returns null until a point
     * is flagged again.
     */
    public static void resetSelectedPointSelfDelivery() {
        List<PointSelfDelivery> points=getPointsSelfDelivery();
        for(PointSelfDelivery point : points) {
            point.setSelected(false);
        }
    }
}

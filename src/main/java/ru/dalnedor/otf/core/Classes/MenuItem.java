/*
 * Describes a menu category that can sit under a parent, with display flags, a selection flag
 * through ISelected, and its product items and ConstructorSimple items. Both lists are created
 * lazily by their getters, so reading code gets an empty list instead of null, while the
 * constructors and setters decide what is actually stored. toString prints the raw fields, so an
 * unset list shows as null there.
 */
package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Inteface.ISelected;

public class MenuItem implements ISelected
{
    private int id;
    /**
     * Set to -1 by the no-argument constructor; the full constructor takes it as given.
     */
    private int parentId;
    private String name;
    private String parentName;
    private String imgUrl;
    private boolean isDdisplayOnDetailMenuScreen;
    private boolean isDispayOnMainScreen;
    private boolean isLargeItem;
    /**
     * Not set by either constructor, so a new item starts unselected through Java's default false.
     */
    private boolean isSelected;

    private List<ProductItem> productItemList;
    private List<ConstructorSimple> constructorSimpleList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isDdisplayOnDetailMenuScreen() {
        return isDdisplayOnDetailMenuScreen;
    }

    /**
     * Writes the field read by isDdisplayOnDetailMenuScreen; the two accessor names differ by one
     * letter.
     */
    public void setDisplayOnDetailMenuScreen(boolean ddisplayOnDetailMenuScreen) {
        isDdisplayOnDetailMenuScreen = ddisplayOnDetailMenuScreen;
    }

    public boolean isDispayOnMainScreen() {
        return isDispayOnMainScreen;
    }

    public void setDispayOnMainScreen(boolean dispayOnMainScreen) {
        isDispayOnMainScreen = dispayOnMainScreen;
    }

    public boolean isLargeItem() {
        return isLargeItem;
    }

    public void setLargeItem(boolean largeItem) {
        isLargeItem = largeItem;
    }

    @Override
    public boolean isSelected()
    {
        return isSelected;
    }

    @Override
    public void setSelected(boolean flag)
    {
        isSelected = flag;
    }

    public List<ProductItem> getProductItemList()
    {
        if(productItemList == null)
        {
            productItemList = new ArrayList<>();
        }
        return productItemList;
    }

    public void setProductItemList(List<ProductItem> list)
    {
        // Null is replaced by a new empty list, while a given list is kept as the same reference,
        // so later changes to that list show here.
        if(list == null)
        {
            productItemList = new ArrayList<>();
        }
        else
        {
            productItemList = list;
        }
    }

    public List<ConstructorSimple> getConstructorSimpleList() {
        if(constructorSimpleList == null)
        {
            constructorSimpleList = new ArrayList<>();
        }
        return constructorSimpleList;
    }

    /**
     * Unlike setProductItemList, this stores null as given; getConstructorSimpleList then creates
     * an empty list on the next access.
     */
    public void setConstructorSimpleList(List<ConstructorSimple> constructorSimpleList) {
        this.constructorSimpleList = constructorSimpleList;
    }

    public MenuItem()
    {
        id = -1;
        parentId = -1;
        name = "";
        parentName = "";
        imgUrl = "";
        isDdisplayOnDetailMenuScreen = false;
        isDispayOnMainScreen = false;
        isLargeItem = false;
        // Only the product list is set up here; constructorSimpleList stays null until its getter
        // or setter is used.
        setProductItemList(null);
    }

    public MenuItem(int id, int parentId, String name, String parentName, String imgUrl, boolean isDdisplayOnDetailMenuScreen, boolean isDispayOnMainScreen, boolean isLargeItem, List<ProductItem> productItemList)
    {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.parentName = parentName;
        this.imgUrl = imgUrl;
        this.isDdisplayOnDetailMenuScreen = isDdisplayOnDetailMenuScreen;
        this.isDispayOnMainScreen = isDispayOnMainScreen;
        this.isLargeItem = isLargeItem;
        // Assigned directly, so a null argument stays null until getProductItemList runs; this
        // constructor sets neither constructorSimpleList nor isSelected.
        this.productItemList = productItemList;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", parentName='" + parentName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", isDdisplayOnDetailMenuScreen=" + isDdisplayOnDetailMenuScreen +
                ", isDispayOnMainScreen=" + isDispayOnMainScreen +
                ", isLargeItem=" + isLargeItem +
                ", isSelected=" + isSelected +
                ", productItemList=" + productItemList +
                ", constructorSimpleList=" + constructorSimpleList +
                '}';
    }
}

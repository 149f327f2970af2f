/*
 * Groups up to three menu items into one layout slot: a large item, a left item and a right item,
 * any of which may be null.
 */
package ru.dalnedor.otf.core.Classes;

public class HolderMenuCategory
{
    /**
     * Neither constructor sets id, so it stays at Java's default 0 until setId is called.
     */
    private int id;
    private MenuItem largeItem = null;
    private MenuItem leftItem = null;
    private MenuItem rightItem = null;

    public HolderMenuCategory()
    {
        largeItem = null;
        leftItem = null;
        rightItem = null;
    }

    /**
     * Stores the references as given; a null argument leaves that slot empty.
     */
    public HolderMenuCategory(MenuItem largeItem, MenuItem leftItem, MenuItem rightItem) {
        this.largeItem = largeItem;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MenuItem getLargeItem() {
        return largeItem;
    }

    public void setLargeItem(MenuItem largeItem) {
        this.largeItem = largeItem;
    }

    public MenuItem getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(MenuItem leftItem) {
        this.leftItem = leftItem;
    }

    public MenuItem getRightItem() {
        return rightItem;
    }

    public void setRightItem(MenuItem rightItem) {
        this.rightItem = rightItem;
    }
}

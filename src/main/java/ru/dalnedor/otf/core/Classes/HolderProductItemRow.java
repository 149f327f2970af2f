/*
 * Pairs up to two product items into a row with an id; a null side means that position is empty.
 */
package ru.dalnedor.otf.core.Classes;

public class HolderProductItemRow {
    private int id;
    private ProductItem leftItem = null;
    private ProductItem rightItem = null;

    public HolderProductItemRow()
    {
        // The default row id is -1, unlike HolderMenuCategory, whose id starts at 0 until set.
        id = -1;
        leftItem = null;
        rightItem = null;
    }

    public HolderProductItemRow(int id, ProductItem leftItem, ProductItem rightItem)
    {
        this.id = id;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductItem getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(ProductItem leftItem) {
        this.leftItem = leftItem;
    }

    public ProductItem getRightItem() {
        return rightItem;
    }

    public void setRightItem(ProductItem rightItem) {
        this.rightItem = rightItem;
    }
}

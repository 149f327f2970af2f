/*
 * Represents one line of a basket: a product, a quantity, a preformatted price string and an
 * optional list of modifiers. The modifier list can stay null until getModifiersList creates it or
 * a constructor supplies it. isEquals matches another basket item by product id and then passes
 * the modifier lists to isEqualsModifiers. That check treats a null list and an empty list alike,
 * so the same product with the same modifiers counts as one entry.
 */
package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

public class BasketItem
{
    public ProductItem ProductItem;
    public int Count;
    public String TotalPrice;
    /**
     * Null after the no-argument and three-argument constructors; code that needs a usable list
     * goes through getModifiersList.
     */
    List<SimpleModItem> modifiersList;


    public List<SimpleModItem> getModifiersList()
    {
        // Creates and keeps an empty list on first access, so items added to the returned list are
        // stored on this object.
        if(modifiersList == null)
        {
            modifiersList = new ArrayList<>();
        }
        return modifiersList;
    }

    public void setModifiersList(List<SimpleModItem> modifiersList)
    {
        this.modifiersList = modifiersList;
    }

    public BasketItem(){
        this.ProductItem = null;
        this.Count = 0;
        this.TotalPrice = "";
        this.modifiersList = null;
    }

    public BasketItem(ProductItem product, int count, String totalPrice)
    {
        super();
        // Thrown before any field is set, so this constructor never builds an item with a null
        // product.
        if(product == null ) throw new NullPointerException("product == null");
        this.ProductItem = product;
        this.Count = count;
        this.TotalPrice = totalPrice;
    }

    public BasketItem(ProductItem product, int count, String totalPrice, List<SimpleModItem> modifiers)
    {
        super();
        if(product == null ) throw new NullPointerException("product == null");
        this.ProductItem = product;
        this.Count = count;
        this.TotalPrice = totalPrice;
        this.modifiersList = modifiers;
    }

    @Override
    public String toString()
    {
        return "BasketItem{" +
                "ProductItem=" + ProductItem +
                ", Count=" + Count +
                ", TotalPrice='" + TotalPrice + '\'' +
                ", modifiersList=" + modifiersList +
                '}';
    }

    public boolean isEqualsModifiers(List<SimpleModItem> otherModifiers)
    {
        int thisSize = modifiersList == null? 0: modifiersList.size();
        int otherSize = otherModifiers == null? 0: otherModifiers.size();
        boolean allFound = true;
        if(thisSize == 0 && otherSize == 0)
        {
            return true;
        }
        if(thisSize == otherSize)
        {
            // Reached only when both sizes are equal and above zero, so neither list is null here.
            // Each entry of this list looks for any entry of the other with the same id and count:
            // [id 5 x2] against [id 5 x2] gives true, against [id 5 x1] false.
            for (SimpleModItem modOld: modifiersList) {
                boolean found = false;
                for (SimpleModItem modNew : otherModifiers) {
                    if(modNew.getIdModifier() == modOld.getIdModifier() &&
                            modNew.getCount() == modOld.getCount())
                    {
                        found = true;
                    }
                }
                allFound = allFound & found;
            }
            return allFound;
        }
        else
        {
            return false;
        }
    }

    public boolean isEquals(SimpleBasketItem other)
    {

        // The ids are compared only when both this item's product and other are non-null; any null
        // returns false.
        if(this.ProductItem == null && other == null || this.ProductItem != null && other == null || this.ProductItem == null && other != null)
        {
            return false;
        }
        else
        {
            if (this.ProductItem.getId() == other.getId()) {
                if(isEqualsModifiers(other.getModifiers()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

}

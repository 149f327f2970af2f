/*
 * Mutable holder for one order: id, total price, text for status, bonuses and date, a flag for
 * whether its row is expanded, and the list of products it contains. Both constructors set the
 * expanded flag to false, and the no-argument one starts the id at -1 and the texts empty. The
 * product list is kept non-null by every path except the full constructor. Even after that
 * constructor, the getter creates an empty list on first read, so callers can always add to what
 * it returns.
 */
package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo {

    private int id;
    private float totalPrice;
    private String statusDescription;
    private String bonusesDescription;
    private String dateDescription;
    private boolean isExpanded;

    private List<ProductItemSimple> productsList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getBonusesDescription() {
        return bonusesDescription;
    }

    public void setBonusesDescription(String bonusesDescription) {
        this.bonusesDescription = bonusesDescription;
    }

    public String getDateDescription() {return dateDescription;}

    public void setDateDescription(String date) {
        this.dateDescription = date;
    }

    public List<ProductItemSimple> getProductsList() {
        // Lazily replaces a null list (possible after the full constructor) with a new empty list
        // and keeps it, so later reads and additions share that same list.
        if (this.productsList == null){
            this.productsList = new ArrayList<>();
        }
        return productsList;
    }

    public void setProductsList(List<ProductItemSimple> productsList) {
        // Null is turned into a new empty list here, so the field stays non-null whenever the list
        // is set through this method.
        if (productsList == null){
            this.productsList = new ArrayList<>();
        } else {
            this.productsList = productsList;
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public OrderInfo(){
        this.id = -1;
        this.totalPrice = 0.0f;
        this.statusDescription = "";
        this.bonusesDescription = "";
        this.dateDescription = "";
        this.isExpanded = false;
        // Going through the setter with null gives the default object an empty, non-null product
        // list.
        this.setProductsList(null);
    }

    public OrderInfo(int id, float totalPrice, String statusDescription, String bonusesDescription, String dateDescription, List<ProductItemSimple> productsList){
        this.id = id;
        this.totalPrice = totalPrice;
        this.statusDescription = statusDescription;
        this.bonusesDescription = bonusesDescription;
        this.dateDescription = dateDescription;
        this.productsList = productsList;
        this.isExpanded = false;
    }

}

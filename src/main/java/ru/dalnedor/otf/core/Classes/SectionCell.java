/*
 * Selectable cell within a section: it holds an id, a type number, texts, a price, counters and
 * flags for clickability, selection, multiple selection and multiple values, plus a link back to
 * its parent section. Selection state goes through the ISelected methods, so code written against
 * that interface can toggle it. The price text is not trusted as stored: every read rebuilds it
 * from the numeric price and the app's currency text, so changing the price is enough to change
 * what is shown. The no-argument constructor leaves the parent section null.
 */
package ru.dalnedor.otf.core.Classes;

import ru.dalnedor.otf.core.Inteface.ISelected;
import ru.dalnedor.otf.core.StorageSettingAppManager;

/**
 * Implementing ISelected lets code that works on any selectable item read and set this cell's
 * selection.
 */
public class SectionCell implements ISelected {
    private int id;
    private int typeCell;
    private String name;
    private String description;
    private String priceText;
    private float price;
    private boolean isClickableCell;
    private boolean isSelected;
    private boolean isMultipleSelect;
    private int countProduct;
    private boolean isMultipleValues;


    private Section parentSection;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeCell() {
        return typeCell;
    }

    public void setTypeCell(int typeCell) {
        this.typeCell = typeCell;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceText() {
        // Rebuilds and stores the text on every call, so a value given to the setter or
        // constructor is overwritten. The cast truncates toward zero, so a price of 149.9 becomes
        // "149" followed by a space and the currency text.
        this.setPriceText(((int)this.getPrice()) + " " + StorageSettingAppManager.getCurrencyText());
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isClickableCell() {
        return isClickableCell;
    }

    public void setClickableCell(boolean clickableCell) {
        isClickableCell = clickableCell;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Section getParentSection() {
        return parentSection;
    }

    public void setParentSection(Section parentSection) {
        this.parentSection = parentSection;
    }

    public boolean isMultipleSelect() {
        return isMultipleSelect;
    }

    public void setMultipleSelect(boolean multipleSelect) {
        isMultipleSelect = multipleSelect;
    }

    public int getCountProduct() {
        return countProduct;
    }

    public void setCountProduct(int countProduct) {
        this.countProduct = countProduct;
    }

    public boolean isMultipleValues() {
        return isMultipleValues;
    }

    public void setMultipleValues(boolean multipleValues) {
        isMultipleValues = multipleValues;
    }

    /**
     * isMultipleValues is not assigned, so it keeps Java's default of false, and parentSection
     * stays null until it is set.
     */
    public SectionCell(){
        this.id = -1;
        this.typeCell = 0;
        this.name = "";
        this.description = "";
        this.priceText = "";
        this.price = 0;
        this.isClickableCell = false;
        this.isSelected = false;
        this.isMultipleSelect = false;
        this.countProduct = 0;
    }

    /**
     * All values are stored as given, including a priceText that the getter will later replace.
     */
    public SectionCell(int id, int typeCell, String name, String description, String priceText, float price,
                       boolean isClickableCell, boolean isSelected, boolean isMultipleSelect, boolean isMultipleValues,
                       Section parentSection, int countProduct){
        this.id = id;
        this.typeCell = typeCell;
        this.name = name;
        this.description = description;
        this.priceText = priceText;
        this.price = price;
        this.isClickableCell = isClickableCell;
        this.isSelected = isSelected;
        this.isMultipleSelect = isMultipleSelect;
        this.isMultipleValues = isMultipleValues;
        this.parentSection = parentSection;
        this.countProduct = countProduct;
    }

    @Override
    public String toString() {
        // The description is left out, and the parent section is appended through its own
        // toString.
        return "SectionCell{" +
                "id=" + id +
                ", typeCell=" + typeCell +
                ", name='" + name + '\'' +
                ", priceText='" + priceText + '\'' +
                ", price=" + price +
                ", isClickableCell=" + isClickableCell +
                ", isSelected=" + isSelected +
                ", isMultipleSelect=" + isMultipleSelect +
                ", isMultipleValues=" + isMultipleValues +
                ", parentSection=" + parentSection +
                ", countProduct=" + countProduct +
                '}';
    }
}

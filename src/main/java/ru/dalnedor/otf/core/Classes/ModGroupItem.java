/*
 * Describes a group of modifiers: id, name and description, whether the group is required and
 * shows prices, a selection type, and the lowest and highest number of modifiers allowed. Both
 * constructors and all setters store values as given.
 */
package ru.dalnedor.otf.core.Classes;

public class ModGroupItem
{
    private int id;
    private String name;
    private String description;
    private boolean isRequired;
    private boolean isDisplayPrice;

    /**
     * An int code whose values this class does not interpret; the no-argument constructor sets it
     * to -1.
     */
    private int selectedType;
    private int minCountMod;
    private int maxCountMod;

    public int getId()
    {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isRequired()
    {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isDisplayPrice() {
        return isDisplayPrice;
    }

    public void setDisplayPrice(boolean displayPrice) {
        isDisplayPrice = displayPrice;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType)
    {
        this.selectedType = selectedType;
    }

    public int getMinCountMod() {
        return minCountMod;
    }

    public void setMinCountMod(int minCountMod) {
        this.minCountMod = minCountMod;
    }

    public int getMaxCountMod() {
        return maxCountMod;
    }

    public void setMaxCountMod(int maxCountMod) {
        this.maxCountMod = maxCountMod;
    }

    public ModGroupItem()
    {
        this.id = -1;
        this.name = "";
        this.description = "";
        this.isRequired = false;
        this.isDisplayPrice = false;

        // -1 marks selectedType as unset, and both count bounds start at 0.
        this.selectedType = -1;
        this.minCountMod = 0;
        this.maxCountMod = 0;
    }

    /**
     * Parameters follow the field order and end with selectedType, minCountMod and maxCountMod;
     * these are three adjacent ints, so swapped arguments still compile.
     */
    public ModGroupItem(int id, String name, String description, boolean isRequired,
                        boolean isDisplayPrice,
                        int selectedType, int minCountMod, int maxCountMod) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isRequired = isRequired;
        this.isDisplayPrice = isDisplayPrice;
        this.selectedType = selectedType;
        this.minCountMod = minCountMod;
        this.maxCountMod = maxCountMod;
    }

    @Override
    public String toString() {
        // Prints every field, including the selection type and both count bounds.
        return "ModGroupItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", isRequired=" + isRequired +
                ", isDisplayPrice=" + isDisplayPrice +
                ", selectedType=" + selectedType +
                ", minCountMod=" + minCountMod +
                ", maxCountMod=" + maxCountMod +
                '}';
    }
}

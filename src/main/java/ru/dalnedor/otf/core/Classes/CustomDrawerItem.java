/*
 * Holds the data of one drawer entry: numeric and text ids, a resource number, an icon URL, title
 * and badge text, three boolean flags, a colour string, a controller name, a custom id and a
 * parameter string. The no-argument constructor fills every field with -1, false or an empty
 * string. The long constructor sets all but three fields and leaves those for setters. toString
 * lists every field for logging.
 */
package ru.dalnedor.otf.core.Classes;

public class CustomDrawerItem
{
    int id;
    int drawableResourceId;
    String textId;
    String urlImageIcon;
    String textTitle;
    String textBadge;
    boolean isVisibleOfflineView;
    boolean isChecked;
    /**
     * Only this flag is private; the other fields are package-private and can be read or written
     * directly from classes in this package, bypassing the accessors.
     */
    private boolean isActive;
    String hexColorViewPoint;
    String nameController;
    int customId;
    String params;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    public void setDrawableResourceId(int drawableResourceId) {
        this.drawableResourceId = drawableResourceId;
    }

    public String getUrlImageIcon() {
        return urlImageIcon;
    }

    public void setUrlImageIcon(String urlImageIcon) {
        this.urlImageIcon = urlImageIcon;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextBadge() {
        return textBadge;
    }

    public void setTextBadge(String textBadge) {
        this.textBadge = textBadge;
    }

    public boolean isVisibleOfflineView() {
        return isVisibleOfflineView;
    }

    public void setVisibleOfflineView(boolean visibleOfflineView) {
        isVisibleOfflineView = visibleOfflineView;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getHexColorViewPoint() {
        return hexColorViewPoint;
    }

    public void setHexColorViewPoint(String hexColorViewPoint) {
        this.hexColorViewPoint = hexColorViewPoint;
    }

    public String getNameController() {
        return nameController;
    }

    public void setNameController(String nameController) {
        this.nameController = nameController;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public CustomDrawerItem() {
        // Numeric fields start at -1 and text fields at empty strings, so no field is null after
        // this constructor.
        this.id = -1;
        this.drawableResourceId = -1;
        this.textId = "";
        this.urlImageIcon = "";
        this.textTitle = "";
        this.textBadge = "";
        this.isVisibleOfflineView = false;
        this.isChecked = false;
        this.isActive = false;
        this.hexColorViewPoint = "";
        this.nameController = "";
        this.customId = -1;
        this.params = "";
    }

    /**
     * Takes textId before drawableResourceId, the reverse of the field order, so callers must pass
     * arguments in this signature's order. hexColorViewPoint, nameController and params are not
     * parameters; they start empty and are set through their setters afterwards.
     */
    public CustomDrawerItem(int id, String textId, int drawableResourceId, String urlImageIcon, String textTitle, String textBadge,  boolean isVisibleOfflineView, boolean isChecked, boolean isActive, int customId) {
        this.id = id;
        this.textId = textId;
        this.drawableResourceId = drawableResourceId;
        this.urlImageIcon = urlImageIcon;
        this.textTitle = textTitle;
        this.textBadge = textBadge;
        this.isVisibleOfflineView = isVisibleOfflineView;
        this.isChecked = isChecked;
        this.isActive = isActive;
        this.hexColorViewPoint = "";
        this.nameController = "";
        this.customId = customId;
        this.params = "";
    }

    @Override
    public String toString() {
        // params is printed without the quotes used for the other string fields, so an empty
        // params shows as params= with nothing after it.
        return "CustomDrawerItem{" +
                "id=" + id +
                ", drawableResourceId=" + drawableResourceId +
                ", textId='" + textId + '\'' +
                ", urlImageIcon='" + urlImageIcon + '\'' +
                ", textTitle='" + textTitle + '\'' +
                ", textBadge='" + textBadge + '\'' +
                ", hexColorViewPoint='" + hexColorViewPoint + '\'' +
                ", isVisibleOfflineView=" + isVisibleOfflineView +
                ", isChecked=" + isChecked +
                ", isActive=" + isActive +
                ", nameController='" + nameController + '\'' +
                ", customId=" + customId +
                ", params=" + params +
                '}';
    }
}

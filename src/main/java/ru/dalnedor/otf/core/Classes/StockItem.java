/*
 * A plain bean for one promotion; its fields come in and out through setters and getters with no
 * checks. The selected flag is reached through the ISelected methods, so code written against
 * ISelected can toggle whether a promotion's description is open without knowing this class.
 */
package ru.dalnedor.otf.core.Classes;

import ru.dalnedor.otf.core.Inteface.ISelected;

/**
 * Акция: название, описание и картинка. img_height_ratio - отношение высоты картинки к ширине,
 * по нему считается высота элемента списка. Выбор (раскрытое описание) хранится через ISelected.
 */
public class StockItem implements ISelected {
    private int id;
    private String name;
    private String description;
    private String imgUrl;
    /**
     * Height divided by width: with a ratio of 0.5, an item 600 px wide is 300 px high. The
     * constructor leaves it 0 until a setter supplies a value.
     */
    private float img_height_ratio;
    private boolean isSelected;

    public int getId() {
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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getImg_height_ratio() {
        return img_height_ratio;
    }

    public void setImg_height_ratio(float img_height_ratio) {
        this.img_height_ratio = img_height_ratio;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Defaults are id -1, empty strings, ratio 0 and not selected, so a new promotion starts with
     * its description closed.
     */
    public StockItem() {
        this.id = -1;
        this.name = "";
        this.description = "";
        this.imgUrl = "";
        this.img_height_ratio = 0;
        this.isSelected = false;
    }
}

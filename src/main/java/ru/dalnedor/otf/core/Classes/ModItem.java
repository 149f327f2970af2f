package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Модификатор из справочника: название, описание, цена и идентификаторы групп модификаторов,
 * в которые он входит.
 */
public class ModItem {
    private int id;
    private String name;
    private String description;
    private float price;
    private List<Integer> groups;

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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<Integer> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }

    public ModItem() {
        this.id = -1;
        this.name = "";
        this.description = "";
        this.price = 0;
        this.groups = new ArrayList<>();
    }
}

/*
 * Holds a named control with an id and a list of setting items; the getter creates an empty list
 * when none is stored.
 */
package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

public class ControlItem {
    private int id;
    private String name;
    private List<SettingItem> settingItemList;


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

    public List<SettingItem> getSettingItemList()
    {
        if(settingItemList == null)
        {
            settingItemList = new ArrayList<>();
        }
        return settingItemList;
    }

    public void setSettingItemList(List<SettingItem> list) {
        if(list == null)
        {
            settingItemList = new ArrayList<>();
        }
        else
        {
            settingItemList = list;
        }
    }

    public ControlItem()
    {
        id = -1;
        name = "";
        // Goes through the setter so the list starts empty rather than null.
        setSettingItemList(null);
    }

    public ControlItem(int id, String name, List<SettingItem> list)
    {
        this.id = id;
        this.name = name;
        // Assigned directly rather than through setSettingItemList, so a null list stays null
        // until getSettingItemList replaces it.
        this.settingItemList = list;
    }

}

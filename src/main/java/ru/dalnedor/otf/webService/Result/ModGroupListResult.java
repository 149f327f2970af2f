/*
 * Holds modifier groups for dishes alongside the common result fields; the list stays null until
 * assigned.
 */
package ru.dalnedor.otf.webService.Result;

import java.util.List;

import ru.dalnedor.otf.core.Classes.ModGroupItem;

/**
 * Коллекция групп модификаторов для блюд
 */
public class ModGroupListResult extends CommonResult {

    /**
     * Список групп модификаторов
     */
    public List<ModGroupItem> modGroupItemList;

    /**
     * Prints the list only, without the inherited fields.
     */
    @Override
    public String toString() {
        return "ModGroupListResult{" +
                "modGroupItemList=" + modGroupItemList +
                '}';
    }
}

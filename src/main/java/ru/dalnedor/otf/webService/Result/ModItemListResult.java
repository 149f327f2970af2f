package ru.dalnedor.otf.webService.Result;

import java.util.List;

import ru.dalnedor.otf.core.Classes.ModItem;

/**
 * Коллекция модификаторов для блюд
 */
public class ModItemListResult extends CommonResult {

    /**
     * Список модификаторов для блюд
     */
    public List<ModItem> mods;

    /**
     * mods has no initializer, so it prints as null when absent; base fields are omitted.
     */
    @Override
    public String toString() {
        return "ModItemListResult{" +
                "mods=" + mods +
                '}';
    }
}

package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.CustomDrawerItem;

/**
 * Информация о разделах меню для категорий
 */
public class GetNavigationMenuItemsResult extends CommonResult {

    /**
     * Список разделов в виде дерева
     */
    public List<CustomDrawerItem> MenuItemsList = new ArrayList<>();

    /**
     * Empty no-arg constructor; the menu list and base defaults keep their initial values.
     */
    public GetNavigationMenuItemsResult() {
        super();
    }
}

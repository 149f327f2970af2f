/*
 * Wraps a dish list from the server with the common success and error fields; the list starts
 * empty, not null.
 */
package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.MenuItem;

/**
 * Информация о блюдах
 */
public class GetMenuItemsResult extends CommonResult {

    /**
     * Список блюд
     */
    public List<MenuItem> MenuItemsList = new ArrayList<>();

    public GetMenuItemsResult() {
        super();
    }
}

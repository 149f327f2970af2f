package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ConstructorItem;

/**
 * Информация о блюдах-конструкторах
 */

public class ConstructorItemsResult extends CommonResult {

    /**
     * Список блюд
     */
    public List<ConstructorItem> ConstructorsList = new ArrayList<>();
}

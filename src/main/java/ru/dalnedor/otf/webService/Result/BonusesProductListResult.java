package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ProductItem;

/**
 * Список товаров, доступных к покупке за бонусы
 */

public class BonusesProductListResult extends CommonResult {

    /**
     * Список товаров доступных к покупке за бонусы
     */
    public List<ProductItem> ProductsList = new ArrayList<>();
}

/*
 * Wraps a list of promotions with the common success and error fields; the list starts empty
 * rather than null.
 */
package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.StockItem;

/**
 * Информация об акциях
 */

public class GetStockItemsResult extends CommonResult {

    /**
     * Список акций
     */
    public List<StockItem> StocksList = new ArrayList<>();

    public GetStockItemsResult() {
        super();
    }
}

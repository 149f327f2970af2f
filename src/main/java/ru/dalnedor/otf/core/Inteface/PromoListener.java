/*
 * Declares a callback that receives the StockItem of a clicked promotion.
 */
package ru.dalnedor.otf.core.Inteface;

import ru.dalnedor.otf.core.Classes.StockItem;

public interface PromoListener {
    void onClickPromo(StockItem stockItem);
}

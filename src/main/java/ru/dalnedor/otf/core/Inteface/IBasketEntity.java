/*
 * Declares the basket model. It exposes separate lists for ordinary, bonus, additional and
 * constructor goods, plus the offered additional-product categories and the constructors.
 * Alongside these it exposes the totals, promo code, delivery sum, bonus count and gift message.
 * getBasketJsonForParams returns the basket as a single json-simple JSONObject.
 */
package ru.dalnedor.otf.core.Inteface;

import java.util.List;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.Classes.BasketItem;
import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.SimpleCategoryProduct;
import ru.dalnedor.otf.core.Classes.SimpleModItem;

// Интерфейс для работы с сущностью корзины
public interface IBasketEntity {
    List<BasketItem> getListGoods();

    void addProduct(ProductItem productItem, int count);
    void addBonusProduct(ProductItem productItem, int count);
    void addAdditionalProduct(ProductItem productItem, int count);
    void addConstructorProduct(ProductItem productItem, int count);
    void addConstructorItem(ConstructorItem constructorItem);

    List<BasketItem> getListAdditionalGoods();
    List<BasketItem> getListGoodsByIdAdditionalCategory(int id);
    List<BasketItem> getListConstructorProducts();
    /**
     * This list holds SimpleCategoryProduct entries, not the BasketItem entries that the goods
     * lists use.
     */
    void setSupplyAdditionalProductsList(List<SimpleCategoryProduct> list);
    List<SimpleCategoryProduct> getSupplyAdditionalProductsList();
    void removeProductById(int id);
    void removeProductById(int id, int count);
    /**
     * Unlike the other removals, this one has no overload without a count.
     */
    void removeProductByIdFromAdditionalProductsList(int id, int count);  // Удаление продукта из доп. предложений
    void removeProductByIdWithModifiers(int id, List<SimpleModItem> list);
    void removeProductByIdWithModifiers(int id, List<SimpleModItem> list, int count);
    void removeBonusProductById(int id);
    void removeBonusProductById(int id, int count);
    /**
     * This removal takes only an id, and this interface declares no overload with a count.
     */
    void removeAdditionalProductById(int id);
    void removeConstructorProduct(int id);
    void removeConstructorProduct(int id, int count);

    List<BasketItem> getBasketBonusProductList();
    void clear();
    int getCountProductItemsById(int id);
    int getCountBonusProductItemsById(int id);
    int getCountAdditionalProductItemsById(int id);

    /**
     * Prices and totals are float values, so summed amounts carry binary rounding.
     */
    float getTotalPrice();
    void setTotalPrice(float total_price);
    float getTotalSumEconomy();
    void setTotalSumEconomy(float total_sum_economy);
    void setTotalOldSumBasket(float totalOldSumBasket);
    float getTotalSumBasket();
    void setTotalSumBasket(float totalSumBasket);
    /**
     * The product count is given both as a display string and as an int.
     */
    String getTextCountProducts();
    int getCountProducts();
    List<ConstructorItem> getConstructorsList();

    void setConstructorsList(List<ConstructorItem> list);

    int getCountConstructorProductItemsById(int id);


    String getGiftMessage();

    void setGiftMessage(String giftMessage);

    JSONObject getBasketJsonForParams();

    void setPromoCode(String promoCode);
    String getPromoCode();

    /**
     * Whether the promo code is applied is a flag kept apart from the code string itself.
     */
    public void setApplyPromoCode(boolean flag);
    public boolean isApplyPromoCode();

    /**
     * The delivery sum and the bonus count are passed as strings, not numbers.
     */
    void setDeliverySum(String deliverySum);
    String getDeliverySum();

    void setCountBonuses(String countBonuses);
    String getCountBonuses();
}

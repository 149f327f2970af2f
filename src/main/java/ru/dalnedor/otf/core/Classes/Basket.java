/*
 * Keeps one shopping basket in memory: main goods that can differ by modifiers, additional goods,
 * goods paid with bonuses and constructor items, each in its own list, plus promo code, totals,
 * delivery, bonus and gift text. Add methods merge a product into an existing line with the same
 * id (for main goods, also the same modifiers) by raising its count, and the count-based remove
 * methods lower a count and drop the line once it reaches zero or below. getBasketJsonForParams
 * turns the lists into a JSON request body. computeTotalPrice and getTotalOldSumBasket either sum
 * the main goods or, once a promo code is marked applied, return totals set from outside.
 * setSupplyAdditionalProductsList also rewrites the price text of additional goods already in the
 * basket, so it affects lines added before it is called.
 */
package ru.dalnedor.otf.core.Classes;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IBasketEntity;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class Basket implements IBasketEntity {
    /**
     * Log tag built from the runtime class name, so for this class it reads "otf_Basket".
     */
    private String TAG_TEST = "otf_" + getClass().getSimpleName();

    /**
     * An empty string means no promo code: getBasketJsonForParams leaves the "promoCode" key out,
     * and clear resets the field to "".
     */
    public String promoCode = "";
    /**
     * When true, computeTotalPrice and getTotalOldSumBasket return the stored totals below instead
     * of summing the main goods themselves.
     */
    public boolean isApplyPromoCode;
    /**
     * Backing field for both getTotalSumBasket and getTotalPrice; either setter overwrites the
     * same value.
     */
    public float totalSumBasket = 0;
    /**
     * Only read back by getTotalOldSumBasket, and only while the promo code is marked applied.
     */
    public float totalOldSumBasket = 0;
    public float totalSumEconomy = 0;
    /**
     * Delivery sum and bonus count are kept as text exactly as set, with no parsing or arithmetic
     * here.
     */
    public String deliverySum = "";
    public String countBonuses = "";
    public String giftMessage = "";

    private List<BasketItem> mBasketAdditionProductList = new ArrayList<>();     // Список добавок
    private List<BasketItem> mBasketBonusProductList = new ArrayList<>();     // Список товаров за бонусы
    /**
     * Catalog groups whose product prices refresh the price text of additional goods in
     * setSupplyAdditionalProductsList and feed getListGoodsByIdAdditionalCategory.
     */
    private List<SimpleCategoryProduct> supplyAdditionalProductsList = new ArrayList<>();  // Список групп добавок
    /**
     * Constructor items are matched by getTempIdProduct, not by a ProductItem id.
     */
    private List<ConstructorItem> constructorsList = new ArrayList<>(); // ConstructorItem
    /**
     * One product id can appear on several lines here, each with a different set of modifiers.
     */
    private List<BasketItem> mBasketList = new ArrayList<>();   // Список покупаемых товаров

    @Override
    public String getPromoCode() {
        return promoCode;
    }

    @Override
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    @Override
    public boolean isApplyPromoCode() {
        return isApplyPromoCode;
    }

    @Override
    public void setApplyPromoCode(boolean applyPromoCode) {
        isApplyPromoCode = applyPromoCode;
    }

    @Override
    public void setTotalSumBasket(float totalSum) {
        totalSumBasket = totalSum;
    }

    @Override
    public float getTotalSumBasket() {
        return totalSumBasket;
    }

    /**
     * Reads the same field as getTotalSumBasket; the two getters cannot disagree.
     */
    @Override
    public float getTotalPrice() {
        return totalSumBasket;
    }

    @Override
    public void setTotalPrice(float totalPrice) {
        totalSumBasket = totalPrice;
    }

    @Override
    public void setTotalOldSumBasket(float totalSum) {
        totalOldSumBasket = totalSum;
    }

    @Override
    public float getTotalSumEconomy() {
        return totalSumEconomy;
    }

    @Override
    public void setTotalSumEconomy(float totalEconomy) {
        totalSumEconomy = totalEconomy;
    }

    @Override
    public String getDeliverySum() {
        return deliverySum;
    }

    @Override
    public void setDeliverySum(String deliverySumIn) {
        deliverySum = deliverySumIn;
    }

    @Override
    public String getCountBonuses() {
        return countBonuses;
    }

    @Override
    public void setCountBonuses(String countBonusesIn) {
        countBonuses = countBonusesIn;
    }

    @Override
    public String getGiftMessage() {
        return giftMessage;
    }

    @Override
    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }

    /**
     * Recreates the list lazily if it was nulled, so callers that go through this getter never
     * receive null.
     */
    @Override
    public List<ConstructorItem> getConstructorsList() {
        if (constructorsList == null)
            constructorsList = new ArrayList<>();
        return constructorsList;
    }

    /**
     * A null argument becomes a fresh empty list; a non-null list is stored by reference, so later
     * changes made through the caller's list show up in the basket.
     */
    @Override
    public void setConstructorsList(List<ConstructorItem> constructorsListIn) {
        if (constructorsListIn == null)
            constructorsList = new ArrayList<>();
        else
            constructorsList = constructorsListIn;
    }

    @Override
    public void addConstructorItem(ConstructorItem item) {
        // Appends without looking for an existing item with the same temp id, unlike
        // addConstructorProduct, which only raises counts.
        getConstructorsList().add(item);
    }

    @Override
    public void setSupplyAdditionalProductsList(List<SimpleCategoryProduct> supplyAdditionalProductsListIn) {
        if (supplyAdditionalProductsListIn == null) {
            supplyAdditionalProductsList = new ArrayList<>();
        } else {
            supplyAdditionalProductsList = supplyAdditionalProductsListIn;
        }

        // Goes through the getter so a null additional list is replaced before the loop.
        List<BasketItem> listProducts = getListAdditionalGoods();
        // For each additional good, every category is searched; the break below leaves only the
        // inner product loop, so when the id occurs in several categories the last match sets the
        // price. Example: line id 7 with price text "100", new list has id 7 with price
        // description "120", so the line now shows "120".
        for (BasketItem basketItem : listProducts) {  // Проверяем, актуальные ли в новом списке цены на те или иные позиции, если что, обновляем
            for (SimpleCategoryProduct categoryProduct : supplyAdditionalProductsList) {
                List<ProductItemSimple> listProductsCategory = categoryProduct.getProductList();

                // находим нужную позицию в списке
                for (ProductItemSimple productItemSimple : listProductsCategory) {
                    boolean isBreak = false;
                    // Ids are ints compared by value; the line's count is left unchanged, only its
                    // price text is replaced.
                    if (productItemSimple.getId() == basketItem.ProductItem.getId()) {
                        basketItem.TotalPrice = productItemSimple.getPriceDescription();
                        isBreak = true;
                    }

                    if (isBreak)
                        break;
                }
            }
        }
    }

    @Override
    public List<SimpleCategoryProduct> getSupplyAdditionalProductsList() {
        if (supplyAdditionalProductsList == null)
            supplyAdditionalProductsList = new ArrayList<>();

        return supplyAdditionalProductsList;
    }

    @Override
    public List<BasketItem> getListGoods() {
        if (mBasketList == null)
            mBasketList = new ArrayList<>();

        return mBasketList;
    }

    @Override
    public List<BasketItem> getListAdditionalGoods() {
        if (mBasketAdditionProductList == null)
            mBasketAdditionProductList = new ArrayList<>();

        return mBasketAdditionProductList;
    }

    /**
     * Builds fresh BasketItem objects from the catalog, not from the basket, so changing them does
     * not touch any basket list. Name, image and id are copied into a new ProductItem; count and
     * price text come from the catalog entry. Returns an empty list when no category has this id,
     * and merges products from several categories if the id repeats.
     */
    @Override
    public List<BasketItem> getListGoodsByIdAdditionalCategory(int idCategory) {
        List<BasketItem> listGoods = new ArrayList<>();

        // Reads the field directly rather than through getSupplyAdditionalProductsList.
        List<SimpleCategoryProduct> listAdditionalGoods = supplyAdditionalProductsList;
        for (SimpleCategoryProduct product : listAdditionalGoods) {
            if (product.getId() != idCategory)
                continue;

            List<ProductItemSimple> listProducts = product.getProductList();
            for (ProductItemSimple productItemSimple : listProducts) {
                ProductItem productItem = new ProductItem();
                productItem.setId(productItemSimple.getId());
                productItem.setName(productItemSimple.getName());
                productItem.setImgUrl(productItemSimple.getImgUrl());

                BasketItem basketItem = new BasketItem();
                basketItem.ProductItem = productItem;
                basketItem.Count = productItemSimple.getCount();
                basketItem.TotalPrice = productItemSimple.getPriceDescription();

                listGoods.add(basketItem);
            }
        }

        return listGoods;
    }

    /**
     * Merges into the first main line with the same id and equal modifiers by adding to its count.
     * Otherwise it appends a new line carrying the product's selected modifiers. Example: adding
     * id 5 with modifiers {A} twice, counts 2 then 1, gives one line with count 3; adding id 5
     * with {B} then gives a second line.
     */
    @Override
    public void addProduct(ProductItem productItem, int count) {
        if (productItem == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        // Price text is count times unit price, formatted by HelperApp.formatBalance and followed
        // by the currency text; it is built before the search but only used if a new line is
        // appended.
        BasketItem basketItem = new BasketItem(productItem, count, HelperApp.formatBalance(count * productItem.getPrice() + "") + " " + StorageSettingAppManager.getCurrencyText());
        int productId = productItem.getId();

        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem basItem = mBasketList.get(i);
            // Lines with another id are skipped; lines with this id but other modifiers are
            // skipped at the else branch below.
            if (basItem.ProductItem.getId() != productId) {
                // Продукт с таким ID не найден, ведь это не тот id
                continue;
            }

            // Продукт с таким ID уже в корзине, ведь id одинаковые

            // Далее нужно проверить совпадение модификаторов
            if (basItem.isEqualsModifiers(productItem.getSelectedModifiers())) {
                // Этот продукт (с этими модификаторами) уже есть в корзине, все, что надо сделать
                // это просто изменить количество единиц
                basItem.Count += count;
                return;
            } else {
                continue;
            }
        }

        // Modifiers are attached only to a new line, because a merged line already has equal ones.
        basketItem.setModifiersList(productItem.getSelectedModifiers());
        mBasketList.add(basketItem);
    }

    /**
     * Unlike addProduct, additional goods merge by id alone, with no modifier check, so each id
     * keeps a single line when added only through this method.
     */
    @Override
    public void addAdditionalProduct(ProductItem productItem, int count) {
        Log.d(TAG_TEST, "begin addAdditionalProduct");
        if (productItem == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        // Computed from this call's count only; on a merge it becomes the line's new price text.
        String totalPriceProduct = HelperApp.formatBalance(count * productItem.getPrice() + "") + " " + StorageSettingAppManager.getCurrencyText();
        Log.d(TAG_TEST, "totalPriceProduct: " + totalPriceProduct);

        BasketItem basketItem = new BasketItem(productItem, count, totalPriceProduct);
        int productId = productItem.getId();

        Log.d(TAG_TEST, "В корзине добавок уже элементов: " + mBasketAdditionProductList.size() + ". Добавить надо id: " + productId);
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem basItem = mBasketAdditionProductList.get(i);
            ProductItem productItemBasket = basItem.ProductItem;
            if (productItemBasket.getId() != productId) {
                // Продукт с таким ID не найден, ведь это не тот id
                continue;
            }

            // Продукт с таким ID уже в корзине, ведь id одинаковые
            Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItemBasket.getId());

            // Adds to the existing count and then replaces the price text, as the next line shows.
            basItem.Count += count;
            basItem.TotalPrice = totalPriceProduct;

            return;
        }

        mBasketAdditionProductList.add(basketItem);
        Log.d(TAG_TEST, "В корзине дополнительных продуктов уже элементов: " + mBasketAdditionProductList.size());
    }

    /**
     * Removes lines with this id whatever their modifiers.
     */
    @Override
    public void removeProductById(int id) {
        if (mBasketList == null)
            return;

        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem item = mBasketList.get(i);
            if (item.ProductItem.getId() == id) {
                mBasketList.remove(i);
                // Example: ids [5, 5, 7] and id 5. At i = 0 the first line goes and i steps back
                // to 0, the second 5 is then checked and removed, leaving [7].
                i--; // the next line has moved to this index
            }
        }
    }

    /**
     * Removes by id together with modifier equality as judged by BasketItem.isEqualsModifiers, so
     * other modifier variants of the same product stay in the list.
     */
    @Override
    public void removeProductByIdWithModifiers(int id, List<SimpleModItem> simpleModItemList) {
        if (mBasketList == null)
            return;

        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem basItem = mBasketList.get(i);
            if (basItem.ProductItem.getId() == id && basItem.isEqualsModifiers(simpleModItemList)) {
                mBasketList.remove(i);
            }
        }
    }

    /**
     * Stops after the first line with this id; since addAdditionalProduct keeps one line per id,
     * that line is normally the only one.
     */
    @Override
    public void removeAdditionalProductById(int id) {
        if (mBasketAdditionProductList == null)
            return;

        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem item = mBasketAdditionProductList.get(i);
            if (item.ProductItem.getId() == id) {
                mBasketAdditionProductList.remove(i);
                break;
            }
        }
    }

    /**
     * Resets the main and additional lists and every scalar field. The bonus list, constructor
     * list and supply catalog are left as they are, so getCountProducts can still be above zero
     * afterwards.
     */
    @Override
    public void clear() {
        mBasketList.clear();
        mBasketAdditionProductList.clear();
        promoCode = "";
        isApplyPromoCode = false;
        totalSumBasket = 0;
        totalOldSumBasket = 0;
        totalSumEconomy = 0;
        deliverySum = "";
        countBonuses = "";
        giftMessage = "";
    }

    /**
     * Counts lines, not units, across main, additional and constructor lists; bonus goods are not
     * counted. Example: two main lines with counts 3 and 1 plus one additional line give 3.
     */
    @Override
    public int getCountProducts() {
        return mBasketList.size() + mBasketAdditionProductList.size() + getConstructorsList().size();
    }

    @Override
    public List<BasketItem> getBasketBonusProductList() {
        if (mBasketBonusProductList == null)
            mBasketBonusProductList = new ArrayList<>();

        return mBasketBonusProductList;
    }

    /**
     * Returns the count of the first main line with this id, so if several modifier variants exist
     * only one is reported; 0 when the id is absent.
     */
    @Override
    public int getCountProductItemsById(int productId) {
        Log.d(TAG_TEST, "begin getCountProductItemsById");
        int countProduct = 0;

        for (BasketItem basItem : mBasketList) {
            if (basItem.ProductItem.getId() != productId)
                continue;

            countProduct = basItem.Count; // нашли
            break;
        }

        return countProduct;
    }

    /**
     * Same lookup over additional goods, where there is normally one line per id.
     */
    @Override
    public int getCountAdditionalProductItemsById(int productId) {
        Log.d(TAG_TEST, "begin getCountAdditionalProductItemsById");
        int countProduct = 0;

        for (BasketItem basItem : mBasketAdditionProductList) {
            if (basItem.ProductItem.getId() != productId)
                continue;

            countProduct = basItem.Count; // нашли
            break;
        }

        return countProduct;
    }

    /**
     * Builds a Russian noun phrase for the line count from getCountProducts. Zero gives an empty
     * string.
     */
    @Override
    public String getTextCountProducts() {
        String messageTextTop = "";
        int countGoods = getCountProducts();

        if (countGoods > 0) {
            // Up to 20 the ending follows the whole number: 1 gives "1 товар", 3 gives "3 товара",
            // 11 gives "11 товаров".
            messageTextTop = countGoods + " товар";

            if (countGoods > 0 && countGoods <= 20) {
                if (countGoods == 2 || countGoods == 3 || countGoods == 4)
                    messageTextTop += "а";
                else if (countGoods > 4)
                    messageTextTop += "ов";
            } else if (countGoods > 20) {
                // Above 20 the last digit decides unless the last two are 11 to 19: 21 gives
                // "товар", 22 gives "товара", 25 and 30 give "товаров", 112 gives "товаров".
                int ost = Math.abs(countGoods) % 100 / 10 == 1 ? 0 : Math.abs(countGoods) % 10;
                if (ost == 2 || ost == 3 || ost == 4)
                    messageTextTop += "а";
                else if (ost > 4 || ost == 0)
                    messageTextTop += "ов";
            }
        }

        return messageTextTop;
    }

    /**
     * Builds the request body. Every list key is always present, holding an empty array when that
     * list is empty; only "promoCode" is conditional. The json-simple JSONObject is a HashMap, so
     * key order in the output is not fixed.
     */
    @Override
    public JSONObject getBasketJsonForParams() {
        JSONObject params = new JSONObject();

        // promoCode - только если задан
        if (!promoCode.equalsIgnoreCase(""))
            params.put("promoCode", promoCode);

        // productItems
        JSONArray arrayItemProduct = new JSONArray();
        // Each main line becomes {id, count, modifiers}, where modifiers hold the id and count of
        // each modifier stored on that line.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem item = mBasketList.get(i);
            JSONObject object = new JSONObject();
            object.put("id", item.ProductItem.getId());
            object.put("count", item.Count);

            JSONArray arrayMod = new JSONArray();
            // Uses the modifiers attached to the basket line when it was added, not those now
            // selected on the ProductItem.
            List<SimpleModItem> listAllModifs = item.getModifiersList();
            for (SimpleModItem productModif : listAllModifs) {
                JSONObject objectModifi = new JSONObject();
                objectModifi.put("id", productModif.getIdModifier());
                objectModifi.put("count", productModif.getCount());

                arrayMod.add(objectModifi);
            }

            object.put("modifiers", arrayMod);
            arrayItemProduct.add(object);
        }

        params.put("productItems", arrayItemProduct);


        // additionalProductItems
        JSONArray arrayItemProductDop = new JSONArray();
        // Additional goods send only id and count; their price text is not sent.
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem itemDop = mBasketAdditionProductList.get(i);
            JSONObject objectDop = new JSONObject();
            objectDop.put("id", itemDop.ProductItem.getId());
            objectDop.put("count", itemDop.Count);

            arrayItemProductDop.add(objectDop);
        }

        params.put("additionalProductItems", arrayItemProductDop);

        // constructorItems
        JSONArray arrayConstructorItems = new JSONArray();
        // Through the getter, so a nulled constructor list yields an empty array instead of an
        // exception.
        List<ConstructorItem> constructorItemsList = getConstructorsList();
        Log.d(TAG_TEST, "В конструкторе элементов: " + constructorItemsList.size());
        for (ConstructorItem constructorItem : constructorItemsList) {
            JSONObject objectConstructor = new JSONObject();
            objectConstructor.put("count", constructorItem.getCount());

            JSONArray arrayItemProductConstructor = new JSONArray();
            List<Section> sectionsList = constructorItem.getSectionsList();
            for (Section section : sectionsList) {

                // берём только выбранные ячейки секции
                List<SectionCell> cellList = section.getCellsListOfSection();
                for (SectionCell cell : cellList) {
                    // Only selected cells are sent; a constructor item with no selected cell is
                    // still sent, with its count and an empty productItems array.
                    if (!cell.isSelected())
                        continue;

                    JSONObject objectConstructorPd = new JSONObject();
                    objectConstructorPd.put("id", cell.getId());
                    objectConstructorPd.put("count", cell.getCountProduct());

                    arrayItemProductConstructor.add(objectConstructorPd);
                    Log.d(TAG_TEST, "Добавлен продукт");
                }

            }

            // Cells from all sections of one constructor item end up in one flat array, and
            // section boundaries are not kept.
            objectConstructor.put("productItems", arrayItemProductConstructor);

            arrayConstructorItems.add(objectConstructor);
        }

        params.put("constructorItems", arrayConstructorItems);

        // bonusesProductItems
        JSONArray arrayBonusProductItem = new JSONArray();
        // Bonus goods send id and count only; their price is always zero text on the client side.
        List<BasketItem> bonusList = getBasketBonusProductList();
        for (BasketItem basItem : bonusList) {
            JSONObject object = new JSONObject();
            object.put("id", basItem.ProductItem.getId());
            object.put("count", basItem.Count);

            arrayBonusProductItem.add(object);
        }

        params.put("bonusesProductItems", arrayBonusProductItem);

        return params;
    }

    /**
     * Lowers the count of the first line with this id, whatever its modifiers. Example: count 3,
     * delete 5 gives -2, so the line is removed.
     */
    @Override
    public void removeProductById(int id, int countToDelete) {
        // If no main line has this id, nothing changes.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem basItem = mBasketList.get(i);
            ProductItem productFromBasket = basItem.ProductItem;
            if (productFromBasket.getId() != id) {
                continue;
            }

            // нашли
            Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productFromBasket.getId());
            basItem.Count = basItem.Count - countToDelete;

            // At zero or below, only this line is removed; other modifier variants stay.
            if (basItem.Count <= 0)
                mBasketList.remove(i); // разом удаляем

            return;
        }
    }

    /**
     * Lowers the count of the first line whose id and modifiers both match. At zero or below it
     * calls the two-argument overload, which scans the list again and removes a line matching
     * both. Example: count 2, delete 1 leaves count 1; delete 2 gives 0 and the line is removed.
     */
    @Override
    public void removeProductByIdWithModifiers(int idProduct, List<SimpleModItem> modifiers, int countToDelete) {
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem basItem = mBasketList.get(i);
            ProductItem productItem = basItem.ProductItem;

            if (productItem.getId() != idProduct || !basItem.isEqualsModifiers(modifiers)) {
                continue;
            }

            basItem.Count = basItem.Count - countToDelete;

            if (basItem.Count <= 0)
                removeProductByIdWithModifiers(idProduct, modifiers); // разом удаляем

            return;
        }
    }

    /**
     * Same decrement pattern for additional goods. The removal call scans from the start and drops
     * the first line with this id, which is the line found here.
     */
    @Override
    public void removeProductByIdFromAdditionalProductsList(int id, int countToDelete) {
        Log.d(TAG_TEST, "В корзине уже элементов: " + mBasketAdditionProductList.size() + ". Удалить надо " + id + " в количестве " + countToDelete);

        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem basItem = mBasketAdditionProductList.get(i);
            ProductItem productFromBasket = basItem.ProductItem;
            if (productFromBasket.getId() != id) {
                continue;
            }

            // нашли
            Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productFromBasket.getId());

            basItem.Count = basItem.Count - countToDelete;

            if (basItem.Count <= 0)
                removeAdditionalProductById(id); // разом удаляем

            return;
        }
    }

    /**
     * Goods bought with bonuses always get the price text "0" plus currency, so no price
     * arithmetic is needed. Repeated adds of one id merge into one line by raising its count.
     */
    @Override
    public void addBonusProduct(ProductItem productItem, int count) {
        Log.d(TAG_TEST, "begin addBonusProduct");
        if (productItem == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        int price = 0;
        String totalPriceProduct = price + " " + StorageSettingAppManager.getCurrencyText();

        BasketItem basketItem = new BasketItem(productItem, count, totalPriceProduct);
        int productId = productItem.getId();

        Log.d(TAG_TEST, "В корзине товаров за бонусы уже элементов: " + mBasketBonusProductList.size() + ". Добавить надо id: " + productId);
        for (int i = 0; i < mBasketBonusProductList.size(); i++) {
            BasketItem basItem = mBasketBonusProductList.get(i);
            ProductItem productItemBasket = basItem.ProductItem;
            if (productItemBasket.getId() != productId) {
                // Продукт с таким ID не найден, ведь это не тот id
                continue;
            }

            // Продукт с таким ID уже в корзине, ведь id одинаковые
            Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItemBasket.getId());

            basItem.Count += count;

            return;
        }

        mBasketBonusProductList.add(basketItem);
        Log.d(TAG_TEST, "В корзине дополнительных продуктов уже элементов: " + mBasketBonusProductList.size());
    }

    /**
     * Returns the count of the first bonus line with this id, or 0 when none exists.
     */
    @Override
    public int getCountBonusProductItemsById(int productId) {
        Log.d(TAG_TEST, "begin getCountBonusProductItemsById");
        int countProduct = 0;

        for (BasketItem basItem : mBasketBonusProductList) {
            if (basItem.ProductItem.getId() != productId)
                continue;

            countProduct = basItem.Count; // нашли
            break;
        }

        return countProduct;
    }

    /**
     * Removes bonus lines whose id matches, ignoring counts; used below once a count falls to zero
     * or below.
     */
    @Override
    public void removeBonusProductById(int id) {
        if (mBasketBonusProductList == null)
            return;

        for (int i = 0; i < mBasketBonusProductList.size(); i++) {
            BasketItem item = mBasketBonusProductList.get(i);
            if (item.ProductItem.getId() == id) {
                mBasketBonusProductList.remove(i);
            }
        }
    }

    /**
     * Subtracts from the first bonus line with this id; at zero or below the whole line is removed
     * through the single-argument overload.
     */
    @Override
    public void removeBonusProductById(int id, int countToDelete) {
        Log.d(TAG_TEST, "В корзине уже элементов: " + mBasketBonusProductList.size() + ". Удалить надо " + id + " в количестве " + countToDelete);

        for (int i = 0; i < mBasketBonusProductList.size(); i++) {
            BasketItem basItem = mBasketBonusProductList.get(i);
            ProductItem productFromBasket = basItem.ProductItem;
            if (productFromBasket.getId() != id) {
                continue;
            }

            // нашли
            Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productFromBasket.getId());

            basItem.Count = basItem.Count - countToDelete;

            if (basItem.Count <= 0)
                removeBonusProductById(id); // разом удаляем

            return;
        }
    }

    /**
     * Turns constructor items into display lines with newly built ProductItem objects; the
     * basket's constructor list is not modified.
     */
    @Override
    public List<BasketItem> getListConstructorProducts() {
        List<BasketItem> listGoods = new ArrayList<>();

        List<ConstructorItem> constructorsList = getConstructorsList();
        for (ConstructorItem product : constructorsList) {
            ProductItem productItem = new ProductItem();
            productItem.setId(product.getTempIdProduct());

            String textElement = "";
            // The section index is 1-based: 0 or less means no section name. Example: 2 reads
            // sectionsList.get(1), and 0 becomes -1 and leaves the middle text empty.
            int index = product.getIndexSectionForName();
            index--;

            if (index > -1) {
                Section section = product.getSectionsList().get(index);
                textElement = section.getName();
            }

            // With an empty middle part the name still has two spaces between start and end text.
            productItem.setName(String.format("%1$s %2$s %3$s", product.getTextStart(), textElement, product.getTextEnd()));
            productItem.setImgUrl(product.getImgUrl());
            // Unit price comes from ConstructorItem.computeTotalSum, so it follows the item's
            // current cell choices.
            productItem.setPrice(product.computeTotalSum());

            BasketItem basketItem = new BasketItem();
            basketItem.ProductItem = productItem;
            basketItem.Count = product.getCount();
            // Count times price is cast to int, which drops any fractional part before
            // HelperApp.formatBalance formats it.
            basketItem.TotalPrice = HelperApp.formatBalance(((int) (basketItem.Count * basketItem.ProductItem.getPrice())) + "") + " " + StorageSettingAppManager.getCurrencyText();

            listGoods.add(basketItem);
        }

        return listGoods;
    }

    /**
     * Only raises the count of an existing constructor item with the same temp id; when none
     * matches the call returns without adding anything, and new items enter through
     * addConstructorItem or setConstructorsList.
     */
    @Override
    public void addConstructorProduct(ProductItem productItem, int count) {
        Log.d(TAG_TEST, "begin addBonusProduct");
        if (productItem == null) {
            throw new NullPointerException("Basket: add product == null");
        }

        int productId = productItem.getId();
        List<ConstructorItem> constructorItemList = getConstructorsList();

        Log.d(TAG_TEST, "В корзине товаров конструктора уже элементов: " + constructorItemList.size() + ". Добавить надо id: " + productId);
        for (int i = 0; i < constructorItemList.size(); i++) {
            ConstructorItem constructorItem = constructorItemList.get(i);
            int idProduct = constructorItem.getTempIdProduct();
            if (idProduct != productId) {
                // Продукт с таким ID не найден, ведь это не тот id
                continue;
            }

            // Продукт с таким ID уже в корзине, ведь id одинаковые
            Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productId);

            constructorItem.setCount(constructorItem.getCount() + count);
            return;
        }
    }

    /**
     * Returns the count of the first constructor item with this temp id, or 0. Reads the field
     * directly, not through getConstructorsList.
     */
    @Override
    public int getCountConstructorProductItemsById(int productId) {
        Log.d(TAG_TEST, "begin getCountConstructorProductItemsById");
        int countProduct = 0;

        for (ConstructorItem constructorItem : constructorsList) {
            if (constructorItem.getTempIdProduct() != productId)
                continue;

            countProduct = constructorItem.getCount(); // нашли
            break;
        }

        return countProduct;
    }

    /**
     * Subtracts through setCount and rereads getCount; at zero or below the item is removed
     * through the single-argument overload.
     */
    @Override
    public void removeConstructorProduct(int id, int countToDelete) {
        List<ConstructorItem> constructorsList = getConstructorsList();

        Log.d(TAG_TEST, "В корзине уже элементов: " + constructorsList.size() + ". Удалить надо " + id + " в количестве " + countToDelete);

        for (int i = 0; i < constructorsList.size(); i++) {
            ConstructorItem constructorItem = constructorsList.get(i);
            if (constructorItem.getTempIdProduct() != id) {
                continue;
            }

            // нашли
            Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + id);

            constructorItem.setCount(constructorItem.getCount() - countToDelete);

            if (constructorItem.getCount() <= 0)
                removeConstructorProduct(id); // разом удаляем

            return;
        }
    }

    /**
     * Removes constructor items whose temp id matches; the null check cannot trigger because
     * getConstructorsList never returns null.
     */
    @Override
    public void removeConstructorProduct(int id) {
        List<ConstructorItem> constructorsList = getConstructorsList();

        if (constructorsList == null)
            return;

        for (int i = 0; i < constructorsList.size(); i++) {
            ConstructorItem item = constructorsList.get(i);
            if (item.getTempIdProduct() == id) {
                constructorsList.remove(i);
            }
        }
    }

    /**
     * Sums units over main goods only, unlike getCountProducts, which counts lines in three lists.
     * Example: lines with counts 2 and 3 give 5.
     */
    public int getCountItems() {
        int count = 0;
        for (BasketItem basketItem : mBasketList) {
            count += basketItem.Count;
        }

        return count;
    }

    /**
     * Without an applied promo code, sums price times count over main goods only; additional,
     * bonus and constructor goods are not included. Example: 2 × 100 + 1 × 50 = 250.
     */
    public float computeTotalPrice() {
        if (isApplyPromoCode) {
            return totalSumBasket;
        } else {
            float total = 0;
            List<BasketItem> list = mBasketList;

            for (int i = 0; i < list.size(); i++) {
                BasketItem item = list.get(i);
                total += item.ProductItem.getPrice() * item.Count;
            }
            return total;
        }
    }

    /**
     * Without an applied promo code, sums count times the discounted price, falling back to the
     * regular price when the discounted price is 0. Example: a line of 2 with discounted 0 and
     * price 100 adds 200, and a line of 1 with discounted 80 adds 80, for 280. Returns double,
     * while computeTotalPrice returns float.
     */
    public double getTotalOldSumBasket() {
        if (isApplyPromoCode) {
            return totalOldSumBasket;
        } else {
            double total = 0;
            List<BasketItem> list = mBasketList;

            for (int i = 0; i < list.size(); i++) {
                BasketItem item = list.get(i);
                double priceOld = item.ProductItem.getPrice_discounted();
                // A zero discounted price is read as "not set", so the regular price is used for
                // that line.
                if (priceOld == 0) {
                    priceOld = item.ProductItem.getPrice();
                }
                total += ((double) item.Count) * priceOld;
            }
            return total;
        }
    }

}

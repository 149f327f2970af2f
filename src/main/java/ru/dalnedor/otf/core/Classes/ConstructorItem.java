/*
 * Models a configurable product assembled from sections of selectable cells and prices the current
 * selection. computeTotalSum walks every section and every cell in it, adding only selected cells.
 * getTextTotalPriceConstructor turns that sum into display text with HelperApp.formatBalance and
 * the currency text from StorageSettingAppManager. Both constructors route the section list
 * through setSectionsList, so sectionsList is never null after construction, and each instance
 * gets a random tempIdProduct.
 */
package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.StorageSettingAppManager;

public class ConstructorItem
{
    private int id;
    private String name;
    private String textStart;
    private String textEnd;
    private String imgUrl;
    private int indexSectionForName;
    private List<Section> sectionsList;
    private int count;
    /**
     * Random per instance and drawn fresh in both constructors, so two items are not guaranteed
     * distinct values.
     */
    private int tempIdProduct;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getTempIdProduct()
    {
        return tempIdProduct;
    }

    public void setTempIdProduct(int tempId)
    {
        this.tempIdProduct = tempId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTextStart() {
        return textStart;
    }

    public void setTextStart(String textStart) {
        this.textStart = textStart;
    }

    public String getTextEnd() {
        return textEnd;
    }

    public void setTextEnd(String textEnd) {
        this.textEnd = textEnd;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIndexSectionForName() {
        return indexSectionForName;
    }

    public void setIndexSectionForName(int index) {
        this.indexSectionForName = index;
    }


    public List<Section> getSectionsList()
    {
        if(sectionsList == null)
        {
            sectionsList  = new ArrayList<>();
        }
        return sectionsList;
    }

    /**
     * Null becomes a new empty list, which keeps the non-null guarantee that getSectionsList also
     * relies on.
     */
    public void setSectionsList(List<Section> list)
    {
        if(list == null)
        {
            sectionsList  = new ArrayList<>();
        }
        else
        {
            sectionsList = list;
        }
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * Type 3 cells add price times their product count, types 1 and 2 add price once, and other
     * types add nothing. For example, a selected type-3 cell priced 50 with count 2 plus a
     * selected type-1 cell priced 30 gives 130. The item's own count field is not applied here.
     */
    public float computeTotalSum()
    {
        float res = 0;
        for (Section section:getSectionsList()) {
            for (SectionCell cell: section.getCellsListOfSection()) {
                if(!cell.isSelected())
                {
                    continue;
                }
                switch (cell.getTypeCell())
                {
                    case 3:
                        res += cell.getPrice()*cell.getCountProduct();
                        break;
                    case 1:
                    case 2:
                        res += cell.getPrice();
                        break;
                }
            }
        }
        return res;
    }

    public String getTextTotalPriceConstructor()
    {
        // The cast drops the fraction before formatting, so a sum of 129.9 is shown as 129, then a
        // space and the currency text.
        return HelperApp.formatBalance(((int)computeTotalSum())+"")+" "+ StorageSettingAppManager.getCurrencyText();
    }

    public ConstructorItem()
    {
        this.id = -1;
        this.name = "";
        this.textStart = "";
        this.textEnd = "";
        this.imgUrl = "";
        this.indexSectionForName = -1;
        // Quantity starts at 1 in both constructors.
        this.count = 1;
        // A random value from 0 to 9999998.
        this.tempIdProduct = new Random().nextInt(9999999);
        setSectionsList(null);
    }

    public ConstructorItem(int id, String name, String textStart, String textEnd, String imgUrl, int indexSectionForName, List<Section> sectionsList)
    {
        this.id = id;
        this.name = name;
        this.textStart = textStart;
        this.textEnd = textEnd;
        this.imgUrl = imgUrl;
        this.indexSectionForName = indexSectionForName;
        this.count = 1;
        this.tempIdProduct = new Random().nextInt(9999999);
        setSectionsList(sectionsList);
    }
}

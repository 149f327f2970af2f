/*
 * Holds delivery regions from the JSON key "regionsList"; the getter swaps a missing list for an
 * empty one.
 */
package ru.dalnedor.otf.webService.Result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.Region;

/**
 * Список доступных регионов
 */
public class RegionsResult extends CommonResult {

    /**
     * Список доступных регионов для доставки
     */
    @Expose
    @SerializedName("regionsList")
    List<Region> regionsList;

    /**
     * Keeps the created list in the field, so repeated calls share one instance and never return
     * null.
     */
    public List<Region> getRegionsList() {
        if (regionsList == null) {
            regionsList = new ArrayList<>();
        }
        return regionsList;
    }

    public RegionsResult() {
        super();
    }

    /**
     * Also appends the inherited success and error fields through super.toString.
     */
    @Override
    public String toString() {
        return "RegionsResult{" +
                "regionsList=" + regionsList +
                ", baseData= " + super.toString() +
                '}';
    }

}

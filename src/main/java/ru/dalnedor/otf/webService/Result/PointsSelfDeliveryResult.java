/*
 * Holds pickup points read from the JSON key "items"; the getter turns a missing list into an
 * empty one.
 */
package ru.dalnedor.otf.webService.Result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.PointSelfDelivery;

/**
 * Список адресов самовывоза
 */
public class PointsSelfDeliveryResult extends CommonResult {

    /** Список адресов самовывоза */
    @Expose
    @SerializedName("items")
    List<PointSelfDelivery> pointsSelfDelivery;

    public PointsSelfDeliveryResult() {
        super();
    }

    /**
     * Stores the new list, so later calls return the same instance and never null.
     */
    public List<PointSelfDelivery> getPointsSelfDelivery() {
        if (pointsSelfDelivery == null) {
            pointsSelfDelivery = new ArrayList<>();
        }
        return pointsSelfDelivery;
    }

    /**
     * Reads the field directly, so it may print null if the getter has not run.
     */
    @Override
    public String toString() {
        return "PointsSelfDeliveryResult{" +
                "pointsSelfDelivery=" + pointsSelfDelivery +
                '}';
    }
}

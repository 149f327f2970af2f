package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ReviewItem;

/**
 * Информация об отзывах для блюда
 */

public class ReviewsListResult extends CommonResult {

    /**
     * список отзывов
     */
    public List<ReviewItem> ReviewsList = new ArrayList<>();
}

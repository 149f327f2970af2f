/*
 * Exposes the reviews as ReviewItem entries, read and replaced as a whole list.
 */
package ru.dalnedor.otf.core.Inteface;

import java.util.List;

import ru.dalnedor.otf.core.Classes.ReviewItem;

// Интерфейс для списка отзывов
public interface IReviewsList {
    List<ReviewItem> getReviewsList();
    void setReviewsList(List<ReviewItem> list);
}

/*
 * Exposes the categories as MenuItem entries, read and replaced as a whole list.
 */
package ru.dalnedor.otf.core.Inteface;

import java.util.List;

import ru.dalnedor.otf.core.Classes.MenuItem;

// Интерфейс для списка категорий
public interface ICategoryList {
    List<MenuItem> getCategoriesList();
    void setCategoriesList(List<MenuItem> list);
}

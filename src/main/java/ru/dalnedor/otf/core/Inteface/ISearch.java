/*
 * Exposes the current search prefix string through a getter and a setter.
 */
package ru.dalnedor.otf.core.Inteface;

// Интерфейс для поиска
public interface ISearch {
    void setPrefixSearch(String prefixSearch);
    String getPrefixSearch();
}

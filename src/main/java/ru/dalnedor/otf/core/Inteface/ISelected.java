/*
 * Lets an item report and change whether it is selected.
 */
package ru.dalnedor.otf.core.Inteface;

public interface ISelected {
    boolean isSelected();
    void setSelected(boolean selected);
}

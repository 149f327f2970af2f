package ru.dalnedor.otf.core.Inteface;

public interface RecyclerViewClickListener {
    /**
     * Receives the id of the tapped category.
     */
    void onItemClick(int idCategory);
}

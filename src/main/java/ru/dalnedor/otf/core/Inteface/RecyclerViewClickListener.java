package ru.dalnedor.otf.core.Inteface;

public interface RecyclerViewClickListener {
    /**
     * Receives a list position, not an item id; map it back through the list.
     */
    void onItemClick(int position);
}

package ru.dalnedor.otf.core.Classes;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import ru.dalnedor.otf.R;

/**
 * Отступы между ячейками таблицы категорий в два столбца (StaggeredGridLayoutManager).
 * Между столбцами остается промежуток R.dimen.m_2 (по половине у каждой из соседних ячеек),
 * под каждой ячейкой - тоже m_2. Ячейка на всю ширину (в том числе "большой" пункт с картинкой
 * во всю ширину экрана) боковых отступов не получает.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridDividerDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.m_2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // таблица категорий всегда размечается StaggeredGridLayoutManager, у него свои LayoutParams
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        if (lp.isFullSpan()) {
            outRect.left = 0;
            outRect.right = 0;
        } else if (lp.getSpanIndex() == 0) {
            // левый столбец
            outRect.left = 0;
            outRect.right = spacing / 2;
        } else {
            // правый столбец
            outRect.left = spacing / 2;
            outRect.right = 0;
        }
        outRect.top = 0;
        outRect.bottom = spacing;
    }
}

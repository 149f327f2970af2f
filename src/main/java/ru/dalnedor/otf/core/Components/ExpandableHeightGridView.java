package ru.dalnedor.otf.core.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView, который в развернутом состоянии (setExpanded(true)) измеряется на всю высоту
 * содержимого и не прокручивается сам. Нужен внутри прокручиваемого родителя (галерея фото
 * в элементе списка отзывов).
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // AT_MOST с максимально допустимым размером: GridView отдает высоту всех строк
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

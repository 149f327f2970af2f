package ru.dalnedor.otf.core.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView, который всегда измеряется на всю высоту своих строк и не прокручивается сам.
 * Используется для списков внутри ScrollView (корзина, успешный заказ).
 */
public class ListViewExtended extends ListView {

    public ListViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST с максимально допустимым размером: ListView отдает высоту всех строк
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

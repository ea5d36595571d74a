package com.torneza.utility;

import android.content.Context;
import android.widget.ImageView;

public class GridImageView extends ImageView {

    public GridImageView(Context context) {
        super(context);
    }

    // Square cell: the height follows the column width, whatever the number of columns.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

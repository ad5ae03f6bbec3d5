/*
 * A button whose measured height is set equal to its measured width, keeping it square whatever
 * height its layout asks for.
 */
package com.telvoro.columncalculator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SquareButton extends AppCompatButton {


    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super.onMeasure runs first so getMeasuredWidth is valid; a 120×80 result becomes 120×120.
     */
    @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the measured width
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}

/*
 * A GridView that sizes itself to hold every row instead of scrolling within a bounded height.
 */
package com.lormeto.SmartHome.activity.settings.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context,
                      AttributeSet attrs) {

        super(context, attrs);    
    }    

   public MyGridView(Context context) {

       super(context);    
   }    

   public MyGridView(Context context, AttributeSet attrs, int defStyle) {

       super(context, attrs, defStyle);
   }
   // measure with the largest possible height so that all rows are shown
   @Override
   public void onMeasure(int widthMeasureSpec,
                         int heightMeasureSpec){
       // Integer.MAX_VALUE >> 2 is the largest size that fits, because MeasureSpec keeps the mode
       // in the top two bits of the int.
       int   expandSpec  =  MeasureSpec.makeMeasureSpec(
                   Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
       super.onMeasure(widthMeasureSpec,expandSpec);
   }
}

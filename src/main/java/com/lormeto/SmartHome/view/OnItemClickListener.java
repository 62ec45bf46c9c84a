/*
 * A click callback carrying the clicked view and its position.
 */
package com.lormeto.SmartHome.view;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

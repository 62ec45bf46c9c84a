/*
 * Contract for a pull-to-refresh header: state constants, plus callbacks for preparing, moving,
 * releasing, refreshing, completing and resetting.
 */
package com.lormeto.SmartHome.view;

import android.view.View;

public interface IRefreshHeader {

    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    void onPrepare();

    void onMove(float delta,float offsetY);

    boolean onRelease();

    void onRefreshing();

    void refreshComplete();

    void onReset();

    View getHeaderView();

    int getVisibleHeight();
}

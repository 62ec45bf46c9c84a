/*
 * Wraps an inflated list view in a relative layout and draws a pull-to-refresh hint above it by
 * watching the list's scroll and touch events. The scroll listener records whether the finger is
 * dragging and resets the hint when dragging stops. While dragging at the list's top, the touch
 * listener adds finger travel to overScrollY, grows the hint up to its measured height, then
 * pushes it down by a top margin capped at ten dp. On finger lift the refresh listener fires only
 * if the pull passed that cap, and all drag state is reset. A handler separately shows the hint
 * for three seconds on request.
 */
package com.lormeto.SmartHome.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeto.SmartHome.R;

public class FloatingSwipeListView extends RelativeLayout {

    private ListView listView = null;
    private BaseAdapter listViewAdapter = null;
    private OnRefreshListener refreshListener = null;
    private int scrollState;
    /**
     * Total vertical finger travel since the pull began at the list's top; moving back up reduces
     * it, and it drives both the hint's height and its margin.
     */
    private float overScrollY = 0;
    /**
     * Hint height measured when the pull begins, used as the divisor for the reveal fraction; it
     * stays 0 until then.
     */
    private int pullDownHintHeight = 0;
    /**
     * Touch Y of the previous event, used to turn absolute positions into per-event deltas.
     */
    private float prevY = 0;
    private RelativeLayout pullDownHint;
    private TextView pullDownHintText;
    private boolean overScroll = false;
    /**
     * Set by the first drag or by the timed close and never cleared, so after either of these
     * showPullDownHint posts nothing.
     */
    private boolean alreadyShowPullDownHint = false;
    /**
     * Layout params shared by the touch, reset and handler code; each path fetches it from the
     * hint again before editing it.
     */
    private RelativeLayout.LayoutParams params;
    private static final int MSG_WHAT_SHOW_PULLDOWN_HINT = 0;
    private static final int MSG_WHAT_CLOSE_PULLDOWN_HINT = 1;
    /**
     * Cap for the hint's top margin and the distance beyond the hint's height that a pull must
     * travel to trigger a refresh.
     */
    private static final int MAX_MARGIN_TOP_IN_DP = 10;
    private boolean isSupportRefresh = true;

    public FloatingSwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public FloatingSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public FloatingSwipeListView(Context context) {
        super(context);
        this.init();
    }

    /**
     * Inflates the layout into this view first, because the findViewById calls and initListView
     * need the inflated children.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_swipe_list_view, this, true);
        this.pullDownHint = (RelativeLayout) findViewById(R.id.pullDownWidget);
        this.pullDownHintText = (TextView) findViewById(R.id.msg);
        this.initListView();
    }

    /**
     * Scales dp by screen density; for example, 10 dp at density 2.0 gives 20 px.
     */
    private static float convertDPtoPX(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Clears all drag state and restores the hint to hidden, wrap-content height, no margin, and
     * the pull text with a down arrow; it runs whenever a drag stops, leaves the top, or ends.
     */
    private void resetPullDownRefresh() {
        this.overScroll = false;
        this.overScrollY = 0;
        this.prevY = 0;
        this.pullDownHintHeight = 0;
        this.pullDownHint.setVisibility(View.INVISIBLE);
        this.params = (RelativeLayout.LayoutParams) FloatingSwipeListView.this.pullDownHint.getLayoutParams();
        this.params.height = LayoutParams.WRAP_CONTENT;
        this.params.setMargins(0, 0, 0, 0);
        this.pullDownHint.setLayoutParams(params);
        this.pullDownHintText.setText(getResources().getString(R.string.pull_to_refresh));
        this.pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_down, 0, 0, 0);
    }

    private void initListView() {
        this.listView = (ListView) findViewById(R.id.lstGatewayList);
        this.setListViewAdapter();
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(isSupportRefresh) {
                    // Any state other than an active finger drag, such as idle or a fling, ends
                    // the pull gesture.
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        resetPullDownRefresh();
                    }
                    // Touch handling reads this value; it is only updated while refresh is
                    // supported, so on a fresh view with refresh disabled it stays 0 (idle) and
                    // every touch just resets.
                    FloatingSwipeListView.this.scrollState = scrollState;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        this.listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch events build the pull only while the scroll listener reports finger
                // scrolling; otherwise the hint is reset.
                if (FloatingSwipeListView.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // On the first drag, cancel any pending timed close and hide a hint shown by
                    // showPullDownHint.
                    if (!alreadyShowPullDownHint) {
                        FloatingSwipeListView.this.handler.removeMessages(MSG_WHAT_CLOSE_PULLDOWN_HINT);
                        params = (RelativeLayout.LayoutParams) FloatingSwipeListView.this.pullDownHint.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        FloatingSwipeListView.this.pullDownHint.setLayoutParams(params);
                        FloatingSwipeListView.this.pullDownHint.setVisibility(View.INVISIBLE);
                        alreadyShowPullDownHint = true;
                    }

                    View c = listView.getChildAt(0);
                    if (c != null) {

                        // Estimates the scroll offset as the first visible position times the
                        // first child's height, plus how far that child sits above the top; this
                        // assumes equal row heights. For example, position 2, height 100 and top
                        // -30 give 230.
                        int firstVisibleTop = listView.getFirstVisiblePosition() * c.getHeight();
                        int deltaY = -c.getTop();
                        int deltal = firstVisibleTop + deltaY;
                        // the list is scrolled to its very top
                        if (deltal == 0) {
                            // The first event at the top starts the pull: it records the hint's
                            // height and collapses it to zero before showing it, so it grows from
                            // nothing. No distance is added on this event because prevY has no
                            // earlier value yet.
                            if (!overScroll) {
                                overScroll = true;
                                pullDownHintHeight = pullDownHint.getMeasuredHeight();
                                FloatingSwipeListView.this.params = (RelativeLayout.LayoutParams) FloatingSwipeListView.this.pullDownHint.getLayoutParams();
                                FloatingSwipeListView.this.params.height = 0;
                                FloatingSwipeListView.this.pullDownHint.setLayoutParams(params);
                                FloatingSwipeListView.this.pullDownHint.setVisibility(View.VISIBLE);
                            } else {
                                float curY = event.getY();
                                overScrollY += (curY - prevY);
                            }
                            prevY = event.getY();
                            // For example, 30 px pulled with a 60 px hint gives 0.5, so the hint
                            // is drawn 30 px tall.
                            float percent = overScrollY / pullDownHintHeight;
                            // Text and arrow are reset on every move, so pulling back below the
                            // cap returns to the pull prompt.
                            FloatingSwipeListView.this.pullDownHintText.setText(getResources().getString(R.string.pull_to_refresh));
                            FloatingSwipeListView.this.pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_down, 0, 0, 0);
                            if (percent >= 1) {
                                FloatingSwipeListView.this.params = (RelativeLayout.LayoutParams) FloatingSwipeListView.this.pullDownHint.getLayoutParams();
                                FloatingSwipeListView.this.params.height = LayoutParams.WRAP_CONTENT;
                                // Past full height, extra travel becomes the top margin. With a 60
                                // px hint and a 20 px cap, a 70 px pull gives a 10 px margin,
                                // while 80 px or more pins the margin at 20 px and shows the
                                // release prompt.
                                if (overScrollY - pullDownHintHeight >= convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP)) {
                                    FloatingSwipeListView.this.params.setMargins(0, (int) convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP), 0, 0);
                                    FloatingSwipeListView.this.pullDownHintText.setText(getResources().getString(R.string.release_to_refresh));
                                    FloatingSwipeListView.this.pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_up, 0, 0, 0);
                                } else {
                                    FloatingSwipeListView.this.params.setMargins(0, (int) (overScrollY - pullDownHintHeight), 0, 0);
                                }
                                FloatingSwipeListView.this.pullDownHint.setLayoutParams(params);
                            }
                            else {
                                FloatingSwipeListView.this.params = (RelativeLayout.LayoutParams) FloatingSwipeListView.this.pullDownHint.getLayoutParams();
                                FloatingSwipeListView.this.params.height = (int) (pullDownHintHeight * percent);
                                FloatingSwipeListView.this.pullDownHint.setLayoutParams(params);
                            }
                        } else {
                            resetPullDownRefresh();
                        }
                    }
                } else {
                    resetPullDownRefresh();
                }
                // On lift, the same cap test decides whether to refresh; the listener runs before
                // the reset clears state for the next gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (overScrollY - pullDownHintHeight >= convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP)) {
                        if (FloatingSwipeListView.this.refreshListener != null) {
                            FloatingSwipeListView.this.refreshListener.refresh();
                        }
                    }
                    resetPullDownRefresh();
                }
                // Returning false leaves the event to the list view, so it keeps scrolling
                // normally.
                return false;
            }
        });
    }

    /**
     * Holds a single listener; passing null stops the refresh callback.
     */
    public void setOnRefershListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setListViewAdapter(BaseAdapter adapter) {
        this.listViewAdapter = adapter;
        this.setListViewAdapter();
    }

    /**
     * Sets a null adapter on the list, which empties it.
     */
    public void clearListViewContent() {
        this.listViewAdapter = null;
        this.setListViewAdapter();
    }

    /**
     * Pushes the current adapter into the list; during init the adapter is still null.
     */
    public void setListViewAdapter() {
        this.listView.setAdapter(this.listViewAdapter);
    }

    public void refreshListView() {
        if (this.listViewAdapter != null) {
            this.listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the show message unless a drag or timed close has already set alreadyShowPullDownHint.
     */
    public void showPullDownHint() {
        if (!this.alreadyShowPullDownHint) {
            Message msg = this.handler.obtainMessage(MSG_WHAT_SHOW_PULLDOWN_HINT);
            msg.sendToTarget();
        }
    }

    public void setIsSupportRefresh(boolean isSupportRefresh) {
        this.isSupportRefresh = isSupportRefresh;
    }

    /**
     * Adds a child at full width; with no positioning rules, RelativeLayout places it at the top,
     * drawn over the inflated content.
     */
    public void add(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(view, layoutParams);
    }

    public void deleteView(View view) {
        this.removeView(view);
    }

    public interface OnRefreshListener {
        void refresh();
    }

    /**
     * Show moves the hint down by the capped margin, makes it visible and schedules a close after
     * 3000 ms. Close hides it and sets the flag that blocks further show requests.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SHOW_PULLDOWN_HINT:
                    params = (RelativeLayout.LayoutParams) FloatingSwipeListView.this.pullDownHint.getLayoutParams();
                    params.setMargins(0, (int) convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP), 0, 0);
                    FloatingSwipeListView.this.pullDownHint.setLayoutParams(params);
                    FloatingSwipeListView.this.pullDownHint.setVisibility(View.VISIBLE);
                    FloatingSwipeListView.this.handler.sendMessageDelayed(FloatingSwipeListView.this.handler.obtainMessage(MSG_WHAT_CLOSE_PULLDOWN_HINT), 3000);
                    break;
                case MSG_WHAT_CLOSE_PULLDOWN_HINT:
                    params = (RelativeLayout.LayoutParams) FloatingSwipeListView.this.pullDownHint.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    FloatingSwipeListView.this.pullDownHint.setLayoutParams(params);
                    FloatingSwipeListView.this.pullDownHint.setVisibility(View.INVISIBLE);
                    alreadyShowPullDownHint = true;
                    break;
            }
        }
    };

}

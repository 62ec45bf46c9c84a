package com.lormeto.SmartHome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Test helper: taps a view as a user can, only one that is shown, enabled and clickable, then runs the main looper. */
public final class Tap {
    private Tap() {
    }

    public static void on(Activity a, int id) {
        on(a.findViewById(id));
    }

    public static void on(View v) {
        assertNotNull("no such view", v);
        assertTrue("not tappable: " + name(v), v.isShown() && v.isEnabled() && v.isClickable());
        v.setPressed(true); // as during a finger's tap
        v.performClick();
        v.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press, on a view that is shown, enabled and takes long presses. */
    public static void hold(View v) {
        assertTrue("no long press: " + name(v), v.isShown() && v.isEnabled() && v.isLongClickable());
        v.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown row at the position of a list (or grid), as the list hands a tap on it on. */
    public static void item(AdapterView<?> list, int pos) {
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertNotNull("row " + pos + " not shown on " + name(list), row);
        assertTrue("not tappable: row " + pos + " of " + name(list), row.isShown() && row.isEnabled() && list.isEnabled() && ((ListAdapter) list.getAdapter()).isEnabled(pos));
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String name(View v) {
        return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    }
}

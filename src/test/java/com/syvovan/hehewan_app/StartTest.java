/*
 * Checks the main screen's five-button bottom bar: each button shows its own fragment class in the
 * content frame. After a switch to the last tab, tomain() must bring back the same home fragment
 * instance and leave that last button unchecked. The helper finds the single visible fragment in
 * that frame and fails if two are visible at once.
 */
package com.syvovan.hehewan_app;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import fragments.FragmentMenu1;
import fragments.FragmentMenu2;
import fragments.FragmentMenu2t;
import fragments.FragmentMenu3;
import fragments.FragmentMenu4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    /**
     * Fragment classes in the bar's button order; they are clicked from last to first, so each
     * click switches away from a different tab.
     */
    private static final Class<?>[] TABS = {FragmentMenu1.class, FragmentMenu2.class, FragmentMenu2t.class, FragmentMenu3.class, FragmentMenu4.class};

    /** The tab fragment shown (the open-server tab's pages sit in the same manager). */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in fl_content count, so other visible fragments in the same
            // manager are ignored.
            if (f.isVisible() && f.getId() == R.id.fl_content) {
                assertEquals("one tab at a time", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void startsWithFiveTabsAndTomainReturnsHome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RadioGroup bar = (RadioGroup) activity.findViewById(R.id.rg_menu);
        assertEquals(5, bar.getChildCount());
        assertTrue(shown(activity) instanceof FragmentMenu1);
        for (int i = TABS.length - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            // One looper pass lets the fragment switch commit before it is checked.
            waitFor(() -> true);
            assertTrue(TABS[i].isInstance(shown(activity)));
        }
        Fragment home = shown(activity);
        bar.getChildAt(4).performClick();
        waitFor(() -> true);
        activity.tomain();
        waitFor(() -> true);
        // The same instance, not just the same class: returning home reuses the existing fragment.
        assertTrue(shown(activity) == home);
        assertFalse(((android.widget.RadioButton) bar.getChildAt(4)).isChecked());
    }
}

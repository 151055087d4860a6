/*
 * Tests the home tab of the main screen. Its lists fill and page on through their footers, and the
 * carousel carries copies at both ends that resolve to the real games. Logging out empties the
 * strip and hides its tab, and answers or failures that arrive after the screen is gone crash
 * nothing. start writes the login state into the user preferences before launching, with uid 0
 * meaning logged out. Home is the first fragment in the support manager, while the carousel sits
 * in the platform fragment manager.
 */
package fragments;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.R;

import de.greenrobot.event.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import views.CycleViewPager;

import static fragments.NewsTest.hold;
import static fragments.NewsTest.idle;
import static fragments.NewsTest.online;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /** Game rows of a home list (its footer not counted). */
    private static int rows(ListView l) {
        // The adapter count includes the footer, so footers are subtracted.
        return l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    private static View home(MainActivity a) {
        return a.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private static MainActivity start(int uid) {
        // islogin is true only for a positive uid; apply() changes the in-memory preferences at
        // once, before setup reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putBoolean("islogin", uid > 0).putInt("userId", uid).apply();
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void homeListsFillAndPageOn() {
        View home = home(start(0));
        ListView news = (ListView) home.findViewById(R.id.rv_newlist);
        ListView hot = (ListView) home.findViewById(R.id.rv_hotlist);
        RecyclerView strip = (RecyclerView) home.findViewById(R.id.rv_recent);
        // First page: 10 new games, 8 in the strip, 20 ranked.
        waitFor(() -> rows(news) == 10 && strip.getAdapter().getItemCount() == 8
                && ((ListView) home.findViewById(R.id.rv_ranklist)).getCount() == 20);
        View footer = news.findViewById(R.id.footerview);
        for (int page = 2; page <= 4; page++) {
            assertEquals(View.VISIBLE, footer.getVisibility());
            footer.performClick();
            // Pages of 10 up to 32 in all: page 2 expects 20, page 3 expects 30, and page 4
            // expects min(32, 40) = 32.
            int n = Math.min(32, page * 10);
            waitFor(() -> rows(news) == n);
        }
        assertEquals(View.GONE, footer.getVisibility()); // the short 4th page hides the footer
        home.findViewById(R.id.tab_hot).performClick();
        // The hot list's footer exists only after its first page arrives.
        waitFor(() -> rows(hot) == 10 && hot.findViewById(R.id.footerview) != null);
        hot.findViewById(R.id.footerview).performClick();
        waitFor(() -> rows(hot) == 20);
        home.findViewById(R.id.tab_type).performClick();
        waitFor(() -> rows((ListView) home.findViewById(R.id.rv_typelist)) == 4);
    }

    @Test
    public void carouselCarriesCopiesAtBothEndsAndTapsReachTheRealGame() {
        MainActivity a = start(2);
        CycleViewPager cycle = (CycleViewPager) a.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        ViewPager pager = (ViewPager) ((ViewGroup) cycle.getView()).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null);
        cycle.setWheel(false); // hold the pages still
        String ids = "";
        // Visits every adapter page, copies included, and taps the child whose left edge equals
        // the scroll position, which is the page on screen.
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p, false);
            waitFor(() -> true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    pager.getChildAt(i).performClick();
                }
            }
            ids += shadowOf(a).getNextStartedActivity().getStringExtra("gameId") + " ";
        }
        assertEquals("8 2 6 7 8 2 ", ids); // head games 2 6 7 8, last first and first last
        // a swipe that settles on a copy jumps to the real image
        pager.setCurrentItem(1, false);
        // Six pages read 8 2 6 7 8 2, so settling on copy 0 must jump to page 4, the real 8, and
        // settling on copy 5 must jump to page 1, the real 2.
        pager.setCurrentItem(0, true);
        // computeScroll steps the smooth scroll by hand so it can settle inside the wait.
        waitFor(() -> { pager.computeScroll(); return pager.getCurrentItem() == 4; });
        pager.setCurrentItem(5, true);
        waitFor(() -> { pager.computeScroll(); return pager.getCurrentItem() == 1; });
    }

    @Test
    public void logoutEmptiesTheStripAndItsTabsStillWork() throws Exception {
        // A plain client picks up the JVM proxy properties as well, so this request reaches the
        // same server before launch; the recent tab below is expected to start with 苍穹之翼.
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://m.gamesite.example/Android/getLoginUrl/uid/2/gid/9").build()).execute().close();
        View home = home(start(2));
        RecyclerView strip = (RecyclerView) home.findViewById(R.id.rv_recent);
        View recent = home.findViewById(R.id.tab_recent);
        waitFor(() -> strip.getAdapter().getItemCount() == 8 && recent.getVisibility() == View.VISIBLE);
        recent.performClick();
        waitFor(() -> texts(strip).startsWith("苍穹之翼"));
        // Posts the logout string event on the default bus: the strip must empty and the recent
        // tab must hide.
        EventBus.getDefault().post("LOGOUT_SUCCEED");
        waitFor(() -> true);
        assertEquals(0, strip.getAdapter().getItemCount());
        assertEquals(View.GONE, recent.getVisibility());
        home.findViewById(R.id.tab_recommend).performClick();
        // Recommend refills with no wait, so its 8 items were still held from before.
        assertEquals(8, strip.getAdapter().getItemCount());
    }

    /** The home page's answers, or failures, that come after the user left the app crash nothing. */
    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        // One pass with answers and one with failures; online(true) after each pass keeps the next
        // pass and later tests online.
        for (boolean fail : new boolean[] {false, true}) {
            hold(true);
            online(!fail);
            try {
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            } finally {
                hold(false);
            }
            idle();
            online(true);
        }
    }
}

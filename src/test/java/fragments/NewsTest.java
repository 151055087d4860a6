package fragments;

import activities.GameLoadActivity;
import activities.GameNewsActivity;
import activities.NewsDetailsActivity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestCase {

    public static void login(int uid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putBoolean("islogin", true).putInt("userId", uid).putString("userName", "u").putString("userImage", "").commit();
    }

    /** MainActivity showing bottom tab i; returns that tab's fragment view. */
    public static View tab(int i) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.rg_menu)).getChildAt(i).performClick();
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.fl_content) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + i);
    }

    /** Row i bound and laid out as the list shows it (binding the last row asks for the next page, as scrolling there does). */
    public static View bind(RecyclerView rv, int i) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        h.itemView.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        h.itemView.layout(0, 0, 1080, h.itemView.getMeasuredHeight());
        return h.itemView;
    }

    /** A finger tap on row i of the list. */
    public static void tap(RecyclerView rv, int i) {
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        View v = rv.findViewHolderForAdapterPosition(i).itemView;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getLeft() + 2, v.getTop() + v.getHeight() / 2f, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getLeft() + 2, v.getTop() + v.getHeight() / 2f, 0));
    }

    /** The next activity the app started, checked to be of class c. */
    public static Intent started(Class<?> c) {
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), it.getComponent().getClassName());
        return it;
    }

    public static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void newsTabRowOpensArticleWhichStartsTheGame() {
        login(1);
        RecyclerView rv = tab(1).findViewById(R.id.rv_news);
        waitFor(() -> count(rv) == 20);
        String row = AppTestCase.texts(bind(rv, 0));
        tap(rv, 0);
        Intent it = started(NewsDetailsActivity.class);
        // page 1's last pinned row goes on top: news 21 (活动) of game 20
        assertTrue(row, row.contains("活动") && row.contains("《战舰指挥官》限时活动开启"));
        assertEquals("20", it.getStringExtra("gameId"));
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, it).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) details.findViewById(R.id.tv_article)).getLastLoadedUrl()
                .endsWith("/Android/informationDetail/id/21"));
        details.findViewById(R.id.bt_play).performClick();
        assertEquals("20", started(GameLoadActivity.class).getStringExtra("gameId"));
    }

    /** Both news screens: 公告/活动/攻略 rows before all others, on every page; page 2 adds the rest once, then paging stops. */
    @Test
    public void pinnedTagsGoFirstAndPagingEnds() {
        checkPinningAndPaging(tab(1).findViewById(R.id.rv_news));
        checkPinningAndPaging(Robolectric.setupActivity(GameNewsActivity.class).findViewById(R.id.rv_news));
    }

    private static void checkPinningAndPaging(RecyclerView rv) {
        waitFor(() -> count(rv) == 20);
        pinnedFirst(rv);
        waitFor(() -> count(rv) == 30);
        pinnedFirst(rv);
        int[] steps = {0};
        waitFor(() -> ++steps[0] > 60);
        assertEquals(30, count(rv));
    }

    private static void pinnedFirst(RecyclerView rv) {
        Set<String> rows = new HashSet<>();
        boolean other = false;
        for (int i = 0; i < count(rv); i++) {
            View row = bind(rv, i);
            boolean pinned = ((TextView) row.findViewById(R.id.tv_type)).getText().toString().matches("公告|活动|攻略");
            assertFalse("pinned row " + i + " after another", pinned && other);
            other |= !pinned;
            rows.add(AppTestCase.texts(row));
        }
        assertTrue(other);
        assertEquals(count(rv), rows.size());
    }
}

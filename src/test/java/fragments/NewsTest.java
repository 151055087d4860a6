package fragments;

import activities.GameLoadActivity;
import activities.GameNewsActivity;
import activities.NewsDetailsActivity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Dispatcher;
import stubserver.StubServer;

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

    /** The fragment showing view detached and attached again, as when it is replaced and shown again; its new view. */
    public static View shownAgain(View view) {
        FragmentManager fm = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f.getView() == view) {
                fm.beginTransaction().detach(f).commitNow();
                fm.beginTransaction().attach(f).commitNow();
                return f.getView();
            }
        }
        throw new AssertionError("no fragment shows it");
    }

    /** Off: requests go to a closed port and fail; on: to the stand-in server again. */
    public static void online(boolean on) throws Exception {
        int port = StubServer.start();
        if (!on) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
        client().connectionPool().evictAll();
    }

    private static CountDownLatch gate;
    private static ExecutorService slow;

    /** On: the app's requests wait, as on a slow network; off: they go on. */
    public static void hold(boolean on) throws Exception {
        Dispatcher dispatcher = client().dispatcher();
        Field pool = Dispatcher.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        if (on) {
            gate = new CountDownLatch(1);
            slow = Executors.newSingleThreadExecutor();
            slow.execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            pool.set(dispatcher, slow);
        } else {
            pool.set(dispatcher, null); // the dispatcher makes a new pool for later requests
            gate.countDown();
            slow.shutdown(); // runs what it holds, then ends
        }
    }

    /** Requests of the app under way. */
    public static int requests() {
        return client().dispatcher().runningCallsCount();
    }

    /** Runs the looper a while (about a second of its clock). */
    public static void idle() {
        int[] steps = {0};
        waitFor(() -> ++steps[0] > 20);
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

    /** Refresh and a new view of the tab start again at page 1, and paging goes on from there. */
    @Test
    public void refreshAndShownAgainStartAtPageOne() {
        View page = tab(1);
        RecyclerView rv = page.findViewById(R.id.rv_news);
        waitFor(() -> count(rv) == 20);
        bind(rv, 19);
        waitFor(() -> count(rv) == 30);
        page.findViewById(R.id.iv_share).performClick();
        waitFor(() -> count(rv) == 20);
        bind(rv, 19);
        waitFor(() -> count(rv) == 30);
        checkPinningAndPaging(shownAgain(page).findViewById(R.id.rv_news));
    }

    /** While a page loads, the end shown again asks for no more; a page that fails says so and is asked for again. */
    @Test
    public void pageIsAskedForOnceAndAgainAfterItFails() throws Exception {
        checkFailedPage(tab(1).findViewById(R.id.rv_news), 30);
    }

    /** Shared with the packs tab, whose pages the same paging fetches. */
    public static void checkFailedPage(RecyclerView rv, int all) throws Exception {
        waitFor(() -> count(rv) == 20 && requests() == 0);
        online(false);
        try {
            hold(true);
            try {
                bind(rv, 19);
                idle();
                bind(rv, 19);
                idle();
                assertEquals(1, requests());
            } finally {
                hold(false);
            }
            waitFor(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            online(true);
        }
        bind(rv, 19);
        waitFor(() -> count(rv) == all);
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

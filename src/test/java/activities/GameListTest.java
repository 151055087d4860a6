package activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameListTest extends AppTestCase {

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.rv_content);
    }

    private static Activity kind(String type) {
        return Robolectric.buildActivity(GameListActivity.class, new Intent().putExtra("gameType", type)).setup().get();
    }

    /** Lays every row out (as scrolling to the end does) and gives the game names. */
    private static List<String> names(RecyclerView rv) {
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(99999, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 99999);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            l.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_gamename)).getText().toString());
        }
        return l;
    }

    @Test
    public void homeSearchListsGamesHoldingTheKey() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TextView) main.findViewById(R.id.et_search)).setText("物语");
        main.findViewById(R.id.tv_search).performClick();
        Activity a = Robolectric.buildActivity(GameListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> names(list(a)).size() == 2);
        assertEquals("[幻灵物语, 甜品物语]", names(list(a)).toString());
        assertEquals("搜索结果", ((TextView) a.findViewById(R.id.tv_biaoti)).getText());
    }

    @Test
    public void newGamesLoadTheNextPageAndRefresh() {
        Activity a = kind("新游上线");
        RecyclerView rv = list(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        for (int round = 0; round < 2; round++) {
            waitFor(() -> names(rv).size() == 32); // page 2 (12 rows) follows page 1
            assertEquals(32, new HashSet<>(names(rv)).size());
            a.findViewById(R.id.iv_share).performClick();
            assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
            waitFor(() -> rv.getAdapter().getItemCount() == 20);
        }
    }

    @Test
    public void shortPageStopsLoadingMore() throws Exception {
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://m.gamesite.example/Android/collect/gid/20/uid/3/flag/0").build()).execute().close();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putBoolean("islogin", true).putInt("userId", 3).apply();
        for (String kind : new String[] {"小游戏", "我的收藏"}) {
            ShadowLog.clear();
            Activity a = kind(kind);
            RecyclerView rv = list(a);
            for (int n = 1; n <= 2; n++) { // the first load, then a refresh
                waitFor(() -> names(rv).contains(kind.equals("小游戏") ? "彩虹连线" : "战舰指挥官"));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertTrue(names(rv).size() < 20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals(n, ShadowLog.getLogsForTag("getData").size());
                a.findViewById(R.id.iv_share).performClick();
            }
        }
    }

    @Test
    public void typesListedAndATapOpensThatTypesGames() {
        Activity a = Robolectric.setupActivity(GameTypeActivity.class);
        RecyclerView rv = list(a);
        waitFor(() -> texts(rv).contains("策略"));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (texts(row).contains("策略")) {
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        assertEquals(4, rv.getAdapter().getItemCount());
        Intent it = shadowOf(a).getNextStartedActivity();
        RecyclerView games = list(Robolectric.buildActivity(GameListActivity.class, it).setup().get());
        waitFor(() -> names(games).size() == 8);
        assertTrue(names(games).contains("烽火三国"));
    }
}

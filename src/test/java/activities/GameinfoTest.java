/*
 * Exercises the game details screen against the local server that the test case routes the app to.
 * One test covers details, gift packs, news, related and hot games, collecting, praise and play on
 * a single screen. The others cover a load that fails offline, comments with likes plus new
 * comments and replies written through the suggestion screen, and answers that arrive after the
 * screen is gone. Every screen is opened with the extras a game row's icon passes, and server
 * state is checked by opening a fresh screen rather than by trusting the one that changed it.
 * Login, list counting and binding, and network control come from NewsTest and UserActivitiesTest.
 */
package activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static fragments.NewsTest.bind;
import static fragments.NewsTest.count;
import static fragments.NewsTest.hold;
import static fragments.NewsTest.idle;
import static fragments.NewsTest.login;
import static fragments.NewsTest.started;
import static activities.UserActivitiesTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameinfoTest extends AppTestCase {

    /** Opened as a game row's icon opens it. */
    private static GameinfoActivity open(String gid) {
        // setup() runs create through resume, so the screen has already started its loads when the
        // activity is returned.
        return Robolectric.buildActivity(GameinfoActivity.class, intent(gid)).setup().get();
    }

    private static Intent intent(String gid) {
        // The image URL is built from the id, so open("7") passes .../img/game/7.png as gameImage.
        return new Intent(RuntimeEnvironment.getApplication(), GameinfoActivity.class)
                .putExtra("gameId", gid).putExtra("gameName", "n").putExtra("gameImage", "http://m.gamesite.example/img/game/" + gid + ".png");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowInfoPacksNewsGamesAndCollectPraisePlay() {
        login(3);
        GameinfoActivity a = open("7");
        View root = a.getWindow().getDecorView();
        RecyclerView packs = a.findViewById(R.id.rv_content);
        // One wait covers three loads that finish in no fixed order: the intro text, the single
        // gift pack row, and the third picture's drawable.
        waitFor(() -> text(root, R.id.tv_gameinc).contains("《九州风云》") && count(packs) == 1
                && ((ImageView) a.findViewById(R.id.iv_pic3)).getDrawable() != null);
        assertTrue(texts(bind(packs, 0)).contains("九州风云节日礼包"));
        a.findViewById(R.id.rb_about).performClick();
        waitFor(() -> a.findViewById(R.id.rv_zixun) != null && count(a.findViewById(R.id.rv_zixun)) == 1);
        String news = texts(bind(a.findViewById(R.id.rv_zixun), 0));
        assertTrue(news, news.contains("公告") && news.contains("《九州风云》开服公告"));
        RecyclerView related = a.findViewById(R.id.same_recommoned), hot = a.findViewById(R.id.rv_recenthot);
        assertTrue(count(related) > 0 && count(hot) == 6 && texts(bind(hot, 0)).length() > 0);
        // back to 游戏详情 and again to 关于游戏 (its page made anew): each row once
        a.findViewById(R.id.rb_details).performClick();
        a.findViewById(R.id.rb_about).performClick();
        idle();
        // Exactly one row each time means re-creating the 关于游戏 page does not append to the lists
        // it had before.
        assertEquals(1, count(a.findViewById(R.id.rv_zixun)));
        assertEquals(6, count(a.findViewById(R.id.rv_recenthot)));

        // collect; a new screen shows the server kept it; uncollect there; a third shows it gone
        a.findViewById(R.id.tv_collection).performClick();
        // The label flips to 取消收藏 only after the server answers, so the code waits for it first
        // and checks the toast afterwards.
        waitFor(() -> text(root, R.id.tv_collection).equals("取消收藏"));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // A second screen for the same game must read the collected state back from the server, so
        // the flag is not just local to screen a.
        GameinfoActivity b = open("7");
        waitFor(() -> text(b.getWindow().getDecorView(), R.id.tv_collection).equals("取消收藏"));
        b.findViewById(R.id.tv_collection).performClick();
        waitFor(() -> text(b.getWindow().getDecorView(), R.id.tv_collection).equals("收藏游戏"));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        View c = open("7").getWindow().getDecorView();
        // Waiting for the intro text means the details have loaded, so the label that follows
        // reflects the server after the uncollect.
        waitFor(() -> text(c, R.id.tv_gameinc).length() > 0);
        assertEquals("收藏游戏", text(c, R.id.tv_collection));

        // praise counts once
        int praise = Integer.parseInt(text(root, R.id.tv_praise));
        a.findViewById(R.id.iv_praise).performClick();
        a.findViewById(R.id.iv_praise).performClick();
        assertEquals(praise + 1, Integer.parseInt(text(root, R.id.tv_praise)));

        a.findViewById(R.id.tv_play).performClick();
        // Play starts GameLoadActivity carrying the same gameId.
        assertEquals("7", started(GameLoadActivity.class).getStringExtra("gameId"));
    }

    @Test
    public void detailsThatCannotLoadDoNotLeaveTheSpinnerUp() throws Exception {
        login(3);
        // offline runs open with the network down and returns only after its requests have failed
        // and the looper is idle, so the dialog state read below is final.
        offline(() -> open("7"));
        // The latest dialog is the screen's loading spinner; it must exist and already be
        // dismissed after the failure.
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("加载中", shadowOf(pd).getMessage().toString());
        assertFalse(pd.isShowing());
    }

    @Test
    public void commentsWithRepliesLikeAddCommentAndReply() {
        login(1);
        GameinfoActivity a = open("1");
        RecyclerView list = a.findViewById(R.id.rv_comment);
        waitFor(() -> count(list) >= 3);
        // n is the list size before any new comment; the seeded comment is located by its text
        // because its position is not fixed.
        int n = count(list), row = find(list, "求一个好用的阵容");
        String shown = texts(bind(list, row));
        assertTrue(shown, shown.contains("阿狸") && shown.contains("试试先升级主角"));
        TextView good = bind(list, row).findViewById(R.id.tv_good);
        // likes strips every non-digit from the label, so a label such as "(12)" reads 12.
        int likes = likes(good);
        good.performClick();
        assertEquals(likes + 1, likes(good));

        a.findViewById(R.id.bt_comment).performClick();
        submit(started(SuggestionActivity.class), "新评论：第一关就很好玩");
        // The new comment makes the list exactly one longer and shows at row 0.
        waitFor(() -> count(list) == n + 1);
        assertTrue(texts(bind(list, 0)).contains("新评论：第一关就很好玩"));
        // the like reached the server
        row = find(list, "求一个好用的阵容");
        assertEquals(likes + 1, likes(bind(list, row).findViewById(R.id.tv_good)));

        bind(list, row).findViewById(R.id.tv_reback).performClick();
        submit(started(SuggestionActivity.class), "谢谢分享");
        // A reply adds no row: the count stays n + 1 and the reply text shows inside the original
        // comment's row.
        waitFor(() -> count(list) == n + 1 && texts(bind(list, find(list, "求一个好用的阵容"))).contains("谢谢分享"));
    }

    /** Comments that arrive after the user left the screen crash nothing. */
    @Test
    public void commentsAfterLeavingAreDropped() throws Exception {
        // hold(false) sits in finally so it is restored even if building fails; idle() afterwards
        // lets the held answers arrive at a destroyed screen.
        hold(true);
        try {
            Robolectric.buildActivity(GameinfoActivity.class, intent("1")).setup().pause().stop().destroy();
        } finally {
            hold(false);
        }
        idle();
    }

    /**
     * Linear search over bound rows for the first one whose visible texts contain text; it returns
     * -1 when none does.
     */
    private static int find(RecyclerView list, String text) {
        for (int i = 0; i < count(list); i++) {
            if (texts(bind(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static int likes(TextView good) {
        return Integer.parseInt(good.getText().toString().replaceAll("\\D", ""));
    }

    /**
     * Completes the suggestion screen that the comment or reply button started: it sets the text,
     * commits, waits for the screen to finish and expects the 成功 toast.
     */
    private static void submit(Intent it, String text) {
        SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class, it).setup().get();
        ((EditText) s.findViewById(R.id.et_suggestion)).setText(text);
        s.findViewById(R.id.bt_commit).performClick();
        waitFor(s::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }
}

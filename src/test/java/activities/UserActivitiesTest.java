/*
 * Covers the screens reached from the Me page. These are nickname editing with validation and a
 * server check, the message list with swipe-to-delete and clear-all, that list when its fetch
 * fails or the screen closes mid-request, and feedback submission. Most tests open the Me page,
 * click an entry, then build the activity with the intent from next(). Server state is read back
 * with get on the paths the app uses. The offline helper, which GameinfoTest also uses, runs a
 * step with the network down and restores it afterwards.
 */
package activities;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import beans.MessageBean;
import utils.swipingmenu.SwipeMenuListView;

import static fragments.MeTest.get;
import static fragments.MeTest.mePage;
import static fragments.MeTest.name;
import static fragments.MeTest.next;
import static fragments.MeTest.openId;
import static fragments.MeTest.prefs;
import static fragments.MeTest.text;
import static fragments.MeTest.uid;
import static fragments.NewsTest.online;
import static fragments.NewsTest.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserActivitiesTest extends AppTestCase {

    /** Runs the step with the network down (requests meet a closed port) and lets its requests fail. */
    public static <T> T offline(Supplier<T> step) throws Exception {
        // Waits for earlier requests to drain first, so none of them is failed by the switch
        // below.
        waitFor(() -> requests() == 0);
        online(false);
        try {
            T t = step.get();
            // The step's own requests must all fail before the network returns; idling the main
            // looper then delivers their failure callbacks while still offline.
            waitFor(() -> requests() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            return t;
        } finally {
            // finally restores the network even when the step or a wait throws, so one failure
            // does not spread to later tests.
            online(true);
        }
    }

    @Test
    public void nicknameBadRefusedGoodSavedOnServerAndShown() throws Exception {
        View me = mePage();
        me.findViewById(R.id.lin_nickname).performClick();
        Activity edit = Robolectric.buildActivity(EditUserInfoActivity.class, next()).setup().get();
        EditText et = (EditText) edit.findViewById(R.id.et_nickname);
        // The editor opens prefilled with the current name.
        assertEquals(name, et.getText().toString());
        // The space and "!" fall outside the allowed characters, so saving is refused with a toast
        // and the server name stays unchanged.
        et.setText("a b!");
        // Reset so the assertion sees this refusal's toast rather than an earlier one.
        ShadowToast.reset();
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("昵称仅允许由数字、英文字母、下划线和汉字组成！", ShadowToast.getTextOfLatestToast());
        // The same path is fetched before and after saving, so any change in its nickname field
        // comes from the save.
        String nick = "loginThird/type/qq/openId/" + openId + "/nickname/x/avatar/a/unionid/x";
        assertEquals(name, new JSONObject(get(nick)).getString("nickname"));
        // Appending uid keeps the name distinct per user while staying within the allowed
        // characters.
        String good = "新名_" + uid;
        et.setText(good);
        edit.findViewById(R.id.tv_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(good, text(me, R.id.tv_username));
        // The new name must reach three places: the Me page label, the userName preference and the
        // server.
        assertEquals(good, prefs().getString("userName", ""));
        assertEquals(good, new JSONObject(get(nick)).getString("nickname"));

        me.findViewById(R.id.lin_nickname).performClick(); // a name that is also the key of a setting
        Activity again = Robolectric.buildActivity(EditUserInfoActivity.class, next()).setup().get();
        ((EditText) again.findViewById(R.id.et_nickname)).setText("userImage");
        again.findViewById(R.id.tv_right).performClick();
        waitFor(again::isFinishing);
        // Only the label is checked here: a name equal to a setting key must still come through as
        // an ordinary name.
        assertEquals("userImage", text(me, R.id.tv_username));
    }

    /** Titles of the list's messages, joined. */
    private static String titles(SwipeMenuListView lv) {
        // Titles are joined with spaces in list order and trimmed, so three messages read as three
        // words in one string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            sb.append(((MessageBean) lv.getItemAtPosition(i)).title).append(' ');
        }
        return sb.toString().trim();
    }

    /** A touch on row r of the list: down at the first x, moves to the others, up at the last. */
    private static void touch(SwipeMenuListView lv, int r, float... xs) {
        View row = lv.getChildAt(r);
        // y is the row's vertical middle, so every event lands within row r.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events share the down time t and are spaced 20 ms apart, so a four-point touch spans
            // 60 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            lv.dispatchTouchEvent(e);
            e.recycle();
        }
        // One looper pass of 50 ms lets scrolls and callbacks started by the touch run.
        waitFor(() -> true);
    }

    /** Opens row r with a leftward drag and taps its delete item. */
    private static void swipeDelete(SwipeMenuListView lv, int r) {
        int n = lv.getCount(), w = lv.getWidth();
        // The first touch drags 100 px leftward, from 20 px to 120 px off the right edge, to open
        // the menu; the second taps 10 px from the edge, where the opened menu sits.
        touch(lv, r, w - 20, w - 60, w - 120, w - 120);
        touch(lv, r, w - 10, w - 10);
        // The delete is done once the adapter holds one row fewer.
        waitFor(() -> lv.getCount() == n - 1);
    }

    @Test
    public void messagesListedSwipeDeletesOneClearDeletesAll() throws Exception {
        View me = mePage();
        // Waits for the unread badge before opening the list.
        waitFor(() -> me.findViewById(R.id.rl_msg_count).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.rl_msg).performClick();
        Activity a = Robolectric.buildActivity(NotificationListActivity.class, next()).setup().get();
        SwipeMenuListView lv = (SwipeMenuListView) a.findViewById(R.id.slv_cars);
        // Three rows on screen, one for each message this user's box holds.
        waitFor(() -> lv.getChildCount() == 3);
        assertEquals("欢迎加入 新人礼包 系统通知", titles(lv));
        swipeDelete(lv, 1);
        assertEquals("欢迎加入 系统通知", titles(lv));
        String box = "getMessage/uid/" + uid;
        // The server box now holds 2 messages, so the delete reached it and not just the adapter.
        assertEquals(2, new JSONArray(get(box)).length());
        // Clear-all: afterwards the empty view shows, the list is hidden and the server box reads
        // [].
        a.findViewById(R.id.tv_right).performClick();
        waitFor(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals("[]", get(box));
    }

    @Test
    public void clearAfterAFailedFetchAndClosingWhileRequestsRun() throws Exception {
        mePage();
        // the list could not be fetched; clear still empties the box
        Activity a = offline(() -> Robolectric.buildActivity(NotificationListActivity.class).setup().get());
        a.findViewById(R.id.tv_right).performClick();
        // settle() from AppTestCase waits for the clear request to finish and runs its callback.
        settle();
        assertEquals("[]", get("getMessage/uid/" + uid));

        // closed while the list loads, then while a delete is on its way
        mePage();
        // create() then destroy() without resuming: the list request started during create is
        // still running when the screen dies.
        Robolectric.buildActivity(NotificationListActivity.class).create().destroy();
        settle();
        ActivityController<NotificationListActivity> c = Robolectric.buildActivity(NotificationListActivity.class).setup();
        SwipeMenuListView lv = (SwipeMenuListView) c.get().findViewById(R.id.slv_cars);
        waitFor(() -> lv.getChildCount() == 3);
        int w = lv.getWidth();
        // Opens row 1's menu, clicks the menu child directly, and destroys the screen before the
        // delete's answer returns.
        touch(lv, 1, w - 20, w - 60, w - 120, w - 120);
        ((ViewGroup) lv.getChildAt(1)).getChildAt(1).performClick();
        c.pause().stop().destroy();
        settle();
        // The box still went from 3 to 2 messages: a delete already sent completes even though its
        // screen is gone.
        assertEquals(2, new JSONArray(get("getMessage/uid/" + uid)).length());
    }

    @Test
    @Config(qualifiers = "h150dp") // the list shows fewer rows than it holds, so it scrolls
    public void swipeMenuOpensOnlyOnLeftDragClosesAndReportsTheRowTapped() throws Exception {
        mePage();
        Activity a = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        SwipeMenuListView lv = (SwipeMenuListView) a.findViewById(R.id.slv_cars);
        waitFor(() -> lv.getCount() == 3);
        for (int p : new int[] {1, 2}) { // rows get recycled on the way down
            lv.setSelection(p);
            waitFor(() -> lv.getFirstVisiblePosition() == p);
        }
        int r = 0, w = lv.getWidth(); // the row on screen holds message 2
        View row = lv.getChildAt(r);
        touch(lv, r, w - 20, w - 23, w - 23);            // shorter than the touch slop
        // Moving 3 px stays under the touch slop, so the row does not scroll.
        assertEquals(0, row.getScrollX());
        touch(lv, r, w - 200, w - 150, w - 100, w - 100); // rightward
        // A rightward drag never opens the menu.
        assertEquals(0, row.getScrollX());
        touch(lv, r, w - 20, w - 60, w - 120, w - 120);
        // A full leftward drag scrolls the row by exactly the width of its second child, the menu.
        assertEquals(((ViewGroup) row).getChildAt(1).getWidth(), row.getScrollX());
        lv.closeMenu(r);
        // closeMenu(r) brings the row back to scrollX 0.
        assertEquals(0, row.getScrollX());
        swipeDelete(lv, r);
        // Deleting message 2 leaves the first two titles.
        assertEquals("欢迎加入 新人礼包", titles(lv));
    }

    @Test
    public void feedbackFromMePageSentAndResultShown() throws Exception {
        View me = mePage();
        // Each pair holds the text to send and the toast expected for it.
        for (String[] c : new String[][] {{"很好玩 赞", "成功"}, {"", "失败"}}) { // empty text is refused
            me.findViewById(R.id.lin_sugguest).performClick();
            Activity a = Robolectric.buildActivity(SuggestionActivity.class, next()).setup().get();
            ((EditText) a.findViewById(R.id.et_suggestion)).setText(c[0]);
            a.findViewById(R.id.bt_commit).performClick();
            // The screen finishes on refusal as well as on success.
            waitFor(a::isFinishing);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}

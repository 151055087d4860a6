/*
 * Exercises the open-server tab, the packs tab and their paging under Robolectric, reusing
 * NewsTest's helpers: tab opens a bottom tab, bind and tap render and click rows, started takes
 * the next activity, shownAgain rebuilds a fragment's view, and checkFailedPage runs the
 * failed-page path. The open-server test walks the child fragments of the tab's FragmentMenu2t and
 * tells its two pages apart by their gameType argument. The pack tests open the code dialog from a
 * tapped row, check copy and play, and check that paging stops at 26 rows. clipboard reads the
 * system clipboard for the copy checks.
 */
package fragments;

import activities.GameLoadActivity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static fragments.NewsTest.bind;
import static fragments.NewsTest.checkFailedPage;
import static fragments.NewsTest.count;
import static fragments.NewsTest.idle;
import static fragments.NewsTest.login;
import static fragments.NewsTest.shownAgain;
import static fragments.NewsTest.started;
import static fragments.NewsTest.tab;
import static fragments.NewsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerAndPackTest extends AppTestCase {

    /**
     * Both pages list their servers; soon rows say 未开服 and do not start the game, opened ones do.
     * A soon row's view bound again to an opened game says 开始, and a gift tag listed first shows.
     * Refreshed, and with the tab replaced and shown again, each page still shows its servers once.
     */
    @Test
    public void openServerPagesListAlreadyAndSoon() {
        login(1);
        View page = tab(2);
        // Clicking the second radio button is expected to move the ViewPager to item 1.
        page.findViewById(R.id.rb_menu2).performClick();
        assertEquals(1, ((ViewPager) page.findViewById(R.id.vp_content)).getCurrentItem());
        int pages = 0;
        RecyclerView[] lists = new RecyclerView[2];
        Fragment menu = null;
        // Keeps the last FragmentMenu2t found; if there is none, menu stays null and the next loop
        // throws.
        for (Fragment f : ((FragmentActivity) page.getContext()).getSupportFragmentManager().getFragments()) {
            menu = f instanceof FragmentMenu2t ? f : menu;
        }
        for (Fragment f : menu.getChildFragmentManager().getFragments()) {
            if (f instanceof Menu2ContentFragment) {
                // The "soon" page goes into slot 1 of lists and any other page into slot 0.
                boolean soon = f.getArguments().getString("gameType").equals("soon");
                RecyclerView rv = f.getView().findViewById(R.id.rv_content);
                lists[soon ? 1 : 0] = rv;
                waitFor(() -> count(rv) == 6);
                for (int i = 0; i < 6; i++) {
                    // Each of the six rows must show 未开服 exactly when its page is the soon page.
                    assertEquals(soon, texts(bind(rv, i)).contains("未开服"));
                }
                bind(rv, 0).findViewById(R.id.bt_play).performClick();
                // A soon row's button must start nothing; an opened row's starts one activity, and
                // this call also takes its intent off the queue.
                assertEquals(soon, shadowOf(f.getActivity().getApplication()).getNextStartedActivity() == null);
                pages++;
            }
        }
        assertEquals(2, pages);
        // One holder, created by the soon adapter with view type 0, is bound as a soon row and
        // then rebound by the opened adapter; the checks show that rebinding resets the button to
        // 开始 and shows the gift tag instead of keeping the soon state.
        RecyclerView.ViewHolder h = lists[1].getAdapter().createViewHolder(lists[1], 0);
        lists[1].getAdapter().bindViewHolder(h, 0);
        lists[0].getAdapter().bindViewHolder(h, 0); // 快乐钓鱼, tags "l,t,j"
        assertEquals("开始", ((TextView) h.itemView.findViewById(R.id.bt_play)).getText().toString());
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.tv_gift).getVisibility());
        page.findViewById(R.id.iv_share).performClick();
        ViewPager again = shownAgain(page).findViewById(R.id.vp_content);
        // After refresh and rebuild, both pages must exist, and idle lets any further loads
        // finish; a count above 6 on either page would mean servers were listed twice.
        waitFor(() -> again.getChildCount() == 2);
        idle();
        for (int i = 0; i < 2; i++) {
            assertEquals(6, count(again.getChildAt(i).findViewById(R.id.rv_content)));
        }
    }

    @Test
    public void packDialogFetchesCodeCopiesItAndPlays() {
        login(1);
        RecyclerView rv = tab(3).findViewById(R.id.rv_content);
        waitFor(() -> count(rv) == 20);
        assertTrue(texts(bind(rv, 0)).contains("神木之森豪华礼包"));
        tap(rv, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView code = dialog.findViewById(R.id.tv_packagecode);
        // The code loads asynchronously and varies per fetch, so only its prefix is checked.
        waitFor(() -> code.getText().toString().startsWith("HW01"));
        dialog.findViewById(R.id.bt_copy).performClick();
        assertEquals(code.getText().toString(), clipboard(rv).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.bt_play).performClick();
        // The dialog's play button must open the game of pack 0, whose gameId is "6".
        assertEquals("6", started(GameLoadActivity.class).getStringExtra("gameId"));
    }

    /** Page 2 (6 packs) ends the paging; its last pack has no code left: 已领完, and copy does nothing. */
    @Test
    public void lastPageEndsPagingAndEmptyPackCannotBeCopied() {
        RecyclerView rv = tab(3).findViewById(R.id.rv_content);
        waitFor(() -> count(rv) == 20);
        bind(rv, 19);
        // 20 rows of page 1 plus 6 of page 2 gives 26.
        waitFor(() -> count(rv) == 26);
        tap(rv, 25);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView code = dialog.findViewById(R.id.tv_packagecode);
        waitFor(() -> code.getText().toString().equals("已领完"));
        dialog.findViewById(R.id.bt_copy).performClick();
        // An emptied pack's copy must leave the clipboard empty and show no toast.
        assertFalse(clipboard(rv).hasPrimaryClip());
        assertNull(ShadowToast.getTextOfLatestToast());
        // About sixty looper steps with the count still at 26 show that no third page was asked
        // for.
        int[] steps = {0};
        waitFor(() -> ++steps[0] > 60);
        assertEquals(26, count(rv));
    }

    /** Refresh and a new view of the tab reload page 1; pages are asked for as the news tab's are. */
    @Test
    public void refreshReloadsPageOneAndFailedPageIsAskedForAgain() throws Exception {
        View page = tab(3);
        RecyclerView rv = page.findViewById(R.id.rv_content);
        waitFor(() -> count(rv) == 20);
        bind(rv, 19);
        waitFor(() -> count(rv) == 26);
        // The refresh drops back to page 1; checkFailedPage waits for 20 rows, makes the next page
        // fail, and asks again until 26 rows.
        page.findViewById(R.id.iv_share).performClick();
        checkFailedPage(rv, 26);
        // The rebuilt view must load page 1 only: after idle it still has 20 rows, with no second
        // page fetched on its own.
        RecyclerView again = shownAgain(page).findViewById(R.id.rv_content);
        waitFor(() -> count(again) == 20);
        idle();
        assertEquals(20, count(again));
    }

    private static ClipboardManager clipboard(View v) {
        return (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}

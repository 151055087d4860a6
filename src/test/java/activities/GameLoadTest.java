/*
 * Drives the game-loading screen under Robolectric from launch to quit. It builds the activity
 * with a title and game id, checks that the web view loads that game's play URL with JavaScript
 * on, and checks that the floating refresh button reloads it. It then stacks later levels on the
 * history and requires the page's JavaScript bridge, and then a paid QQ callback screen, to each
 * leave the view on the game URL. Last, it answers the back-key confirmation dialog with cancel
 * and then confirm. Every wait goes through waitFor, which runs the main looper until the
 * condition holds.
 */
package activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.R;
import com.syvovan.hehewan_app.qqapi.QQPayCallbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import utils.XWalkJsInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameLoadTest extends AppTestCase {

    @Test
    public void loadsGamePageReturnsToItAndAsksBeforeQuitting() {
        ActivityController<GameLoadActivity> c = Robolectric.buildActivity(GameLoadActivity.class,
                new Intent().putExtra(GameLoadActivity.GAME_TITLE, "趣游").putExtra("gameId", "2")).setup();
        GameLoadActivity a = c.get();
        WebView view = (WebView) a.findViewById(R.id.wb_content);
        ShadowWebView web = shadowOf(view);
        String game = "http://m.gamesite.example/Android/play/gid/2";
        // The URL is polled through the looper rather than read at once, so a load queued during
        // setup is still seen.
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(game, web.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        a.findViewById(R.id.iv_refresh).performClick(); // the floating refresh button reloads the game
        assertEquals(1, web.getReloadInvocations());

        // the page moved on to later levels; its bridge, then a paid order, bring it back to the game
        web.pushEntryToHistory(game);
        // The game URL goes in first, so the history now ends two levels past it; the waits below
        // pass only once the view's current URL is the game again.
        web.pushEntryToHistory(game + "/level/2");
        web.pushEntryToHistory(game + "/level/3");
        ((XWalkJsInterface) web.getJavascriptInterface("app")).backToGame();
        waitFor(() -> game.equals(view.getUrl()));
        web.pushEntryToHistory(game + "/level/2");
        // retCode 0 is the success code, which per PayTest posts MSG_PAY_IDLE then
        // MSG_PAY_SUCCEED; the game screen must answer by showing the game URL again.
        Robolectric.buildActivity(QQPayCallbackActivity.class, new Intent().putExtra("retCode", 0)).setup();
        waitFor(() -> game.equals(view.getUrl()));

        // back asks first: 取消 keeps playing, 确定 quits
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // onKeyDown must return true, consuming the back key, so the activity is not finished
            // before the dialog is answered.
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("退出游戏？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            assertFalse(a.isFinishing());
            ((AlertDialog) d).getButton(button).performClick();
            // Waits until the click has dismissed the dialog before the next back press opens
            // another one.
            waitFor(() -> !d.isShowing());
        }
        assertTrue(a.isFinishing());
        // Runs the remaining lifecycle so the activity does not outlive the test.
        c.pause().stop().destroy();
    }
}

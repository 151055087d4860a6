/*
 * Drives the 我的 tab of MainActivity under Robolectric against a live server. mePage registers a
 * fresh third-party user through the server's loginThird call, writes it into the "user"
 * preferences as a logged-in session, then opens the tab and returns its view. The static fields
 * keep that session so later steps, and other tests after mePage runs, can read it. The tests
 * click rows and check the started intents, toasts, the image loader's disk cache, the EventBus
 * logout event and the follow dialog.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import activities.AboutusActivity;
import activities.GameListActivity;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import utils.FollowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTestCase {
    /** The user made by the last login(): a new server user, so seeded with three unread messages. */
    public static int uid;
    /**
     * Both are set by mePage: openId is a random UUID, and name is the nickname the server sends
     * back.
     */
    public static String name, openId;
    /**
     * Set by mePage; the logout test reads the bottom tab state from it.
     */
    public static MainActivity main;
    /**
     * Last String posted on the default EventBus while this instance was registered; stays null
     * until onEvent runs.
     */
    private String event;

    /**
     * A blocking call on a new OkHttpClient, run on the test thread; the whole body is read as a
     * string, and network failures are thrown to the caller.
     */
    public static String get(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url("http://m.gamesite.example/Android/" + path)
                .build()).execute().body().string();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    /**
     * Each call takes one intent off the shadow application's queue, so consecutive calls return
     * consecutive starts, and null once none is left.
     */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A new user logged in as LoginAlertDialog stores one, then the 我的 tab opened; returns its view. */
    public static View mePage() throws Exception {
        // A random openId makes every call register a new user; the nickname is 'u' plus the first
        // six characters, so an openId beginning "3f2a9c1e-" gives "u3f2a9c".
        openId = UUID.randomUUID().toString();
        JSONObject u = new JSONObject(get("loginThird/type/qq/openId/" + openId + "/nickname/u" + openId.substring(0, 6) + "/avatar/a/unionid/x"));
        uid = u.getInt("uid");
        name = u.getString("nickname");
        // commit writes synchronously, so the session is in place before the activity below is set
        // up.
        prefs().edit().putBoolean("islogin", true).putInt("userId", uid).putString("userName", name).putString("userImage", "").commit();
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_menu4).performClick();
        waitFor(() -> true);
        // Only top-level fragments are searched; if none is a FragmentMenu4, the AssertionError
        // below fails the calling test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMenu4) {
                return f.getView();
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    @Test
    public void showsUserBadgeCollectionAndAboutUs() throws Exception {
        View me = mePage();
        assertEquals(name, text(me, R.id.tv_username));
        // The badge is waited for rather than checked at once, because it only turns visible once
        // the count has been loaded.
        waitFor(() -> me.findViewById(R.id.rl_msg_count).getVisibility() == View.VISIBLE);
        assertEquals("3", text(me, R.id.tv_msg_count));
        me.findViewById(R.id.lin_mycollection).performClick();
        // Consuming the collection intent here makes the later next() return the about-us intent.
        Intent it = next();
        assertEquals(GameListActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("我的收藏", it.getStringExtra("gameType"));
        me.findViewById(R.id.lin_aboutus).performClick();
        // The captured intent is passed in so the activity starts with the same extras the app
        // gave it.
        Activity about = Robolectric.buildActivity(AboutusActivity.class, next()).setup().get();
        assertEquals("游戏中心 v1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
    }

    @Test
    public void cleanCacheReportsFreedSizeAndEmptiesDiskCache() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        loader.denyNetworkDownloads(true); // nothing else lands in the cache meanwhile
        try {
            View me = mePage();
            // Cleared first so the one 3072-byte file is all there is: 3072 / 1024 = 3.0, matching
            // the toast.
            loader.clearDiskCache();
            File dir = loader.getDiskCache().getDirectory();
            // Recreates the directory in case clearing removed it, so the write below has
            // somewhere to go.
            dir.mkdirs();
            Files.write(new File(dir, "img").toPath(), new byte[3072]);
            me.findViewById(R.id.lin_clean).performClick();
            assertEquals("清理了3.0KB缓存文件", ShadowToast.getTextOfLatestToast());
            assertEquals(0, dir.listFiles().length);
        } finally {
            // Restored in finally because ImageLoader is a singleton that later tests share.
            loader.denyNetworkDownloads(false);
        }
    }

    @Test
    public void logoutConfirmedClearsUserPostsEventAndShowsHome() throws Exception {
        View me = mePage();
        // Registered before the click so the logout post is caught, and unregistered afterwards so
        // this instance stops receiving events.
        EventBus.getDefault().register(this);
        me.findViewById(R.id.bt_outlog).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        EventBus.getDefault().unregister(this);
        // Every key in the "user" preferences is gone, not only islogin.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("LOGOUT_SUCCEED", event);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu1)).isChecked());
        assertEquals("用户名", text(me, R.id.tv_username));
        assertEquals(View.GONE, me.findViewById(R.id.bt_outlog).getVisibility());
    }

    @Subscribe
    public void onEvent(String e) {
        event = e;
    }

    @Test
    public void followDialogShowsAndDismisses() {
        // The test never calls show, so the constructor itself must show the dialog.
        new FollowDialog(Robolectric.setupActivity(MainActivity.class));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.bt_dismiss).performClick();
        assertFalse(d.isShowing());
    }
}

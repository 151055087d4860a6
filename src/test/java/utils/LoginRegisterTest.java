/*
 * Tests the login and register dialogs reached from the me tab of MainActivity, against
 * StubServer. openLogin sets up the activity once per test, registers this instance on EventBus
 * and switches to the tab at index 4; each call then clicks the nickname row and returns the
 * newest dialog. events collects every String posted while registered, and tearDown unregisters
 * after each test. user() reads the "user" preferences where the app keeps the session, so the
 * tests check the rejection toasts for each bad input and then a stored session after password
 * login, third-party login and registration.
 */
package utils;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.MyApplication;
import com.syvovan.hehewan_app.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginRegisterTest extends AppTestCase {
    /**
     * A new list for each test instance, so events from other tests never show up here.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Null until the first openLogin, which uses it as the sign that setup is still to be done.
     */
    private ActivityController<MainActivity> main;

    @Subscribe
    public void onEvent(String msg) {
        events.add(msg);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The me page's nickname row opens the login dialog when logged out. */
    private Dialog openLogin() {
        // Setup and EventBus registration happen only on the first call, so this instance is
        // registered once however many dialogs a test opens.
        if (main == null) {
            EventBus.getDefault().register(this);
            main = Robolectric.buildActivity(MainActivity.class).setup();
            ((RadioGroup) main.get().findViewById(R.id.rg_menu)).getChildAt(4).performClick();
            // The tab's view is built after the click, so the nickname row is waited for before it
            // is used.
            waitFor(() -> main.get().findViewById(R.id.lin_nickname) != null);
        }
        main.get().findViewById(R.id.lin_nickname).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private SharedPreferences user() {
        return main.get().getSharedPreferences("user", 0);
    }

    /**
     * Sets the text directly, without key events, just as the dialog will read it.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginRefusesEmptyWrongAndThirdPartyThenStoresTheUser() {
        Dialog d = openLogin();
        // An empty account and then an empty password are each refused with a toast right away,
        // before any server call is waited for.
        d.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入账号", toast());
        type(d, R.id.et_username, "13800000000");
        d.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入密码", toast());
        for (int id : new int[] {R.id.iv_qq, R.id.iv_sina, R.id.iv_wechat}) {
            // Reset before each icon so the startsWith check reads that icon's own toast, not one
            // left from earlier.
            ShadowToast.reset();
            d.findViewById(id).performClick();
            assertTrue(toast().startsWith("授权失败"));
        }
        type(d, R.id.et_password, "654321");
        d.findViewById(R.id.bt_login).performClick();
        // A wrong password is refused by the server, so the toast arrives later and nothing is
        // stored.
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertFalse(user().getBoolean("islogin", false));
        assertFalse(events.contains("LOGIN_SUCCEED"));

        Dialog again = openLogin();
        type(again, R.id.et_username, "13800000000");
        type(again, R.id.et_password, "123456");
        again.findViewById(R.id.bt_login).performClick();
        waitFor(() -> user().getBoolean("islogin", false));
        assertEquals(1, user().getInt("userId", 0));
        assertEquals("小明", user().getString("userName", ""));
        assertTrue(events.contains("LOGIN_SUCCEED"));
        assertFalse(again.isShowing());
    }

    /** A platform's profile reaches the server whole; a refused one stores nobody. */
    @Test
    public void thirdPartyLoginSendsTheProfileAndRefusalStoresNobody() throws Exception {
        openLogin();
        // A second dialog is built only to reach its private umAuthListener through reflection;
        // calling onComplete directly feeds in a profile without the platform's own authorization.
        LoginAlertDialog login = new LoginAlertDialog(main.get());
        Field f = LoginAlertDialog.class.getDeclaredField("umAuthListener");
        f.setAccessible(true);
        UMAuthListener listener = (UMAuthListener) f.get(login);
        Map<String, String> profile = new HashMap<>();
        // An empty uid is expected to be refused: 登陆失败 and no session stored.
        profile.put("uid", "");
        listener.onComplete(SHARE_MEDIA.QQ, 2, profile);
        waitFor(() -> "登陆失败".equals(toast()));
        assertFalse(user().getBoolean("islogin", false));

        // nanoTime gives a new uid on every run; the name with a space and slash and the icon URL
        // must come back unchanged in the stored session.
        profile.put("uid", "qq-" + System.nanoTime());
        profile.put("name", "小 红/2");
        profile.put("iconurl", "http://q.example/a/b.png");
        listener.onComplete(SHARE_MEDIA.QQ, 2, profile);
        waitFor(() -> user().getBoolean("islogin", false));
        assertEquals("小 红/2", user().getString("userName", ""));
        assertEquals("http://q.example/a/b.png", user().getString("userImage", ""));
    }

    @Test
    public void registerSendsCodeCountsDownChecksFieldsAndLogsIn() {
        Dialog login = openLogin();
        login.findViewById(R.id.bt_regist).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_register).performClick();
        assertEquals("手机号不能为空", toast());

        // "139" plus nanoTime mod 100000000, zero-padded to eight digits, gives an 11-digit
        // number, e.g. 13912345678; the expected name later is 玩家 plus its last four digits,
        // "5678".
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        type(d, R.id.et_username, phone);
        TimeButton code = (TimeButton) d.findViewById(R.id.tv_getcode);
        assertTrue(code.isEnabled());
        code.performClick();
        // The click disables the button and shows the 180-second countdown at once; the 179 text
        // only appears after the first tick.
        assertFalse(code.isEnabled());
        assertEquals("180秒后重新获取", code.getText().toString());
        waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
        waitFor(() -> code.getText().toString().equals("179秒后重新获取"));

        type(d, R.id.et_password, "ab/c 1?#");
        type(d, R.id.et_repassword, "ab/c 1?#2");
        d.findViewById(R.id.bt_register).performClick();
        // The SMS code is checked before the passwords, so the mismatched repeat is not reported
        // yet.
        assertEquals("请输入手机验证码", toast());
        // StubServer.lastSmsCode gives the code sent to this phone, so the test can type the right
        // one.
        type(d, R.id.et_mobilecode, StubServer.lastSmsCode(phone));
        d.findViewById(R.id.bt_register).performClick();
        assertEquals("密码和重复密码不一致", toast());
        type(d, R.id.et_repassword, "ab/c 1?#");
        d.findViewById(R.id.bt_register).performClick();
        waitFor(() -> user().getBoolean("islogin", false));
        assertEquals("玩家" + phone.substring(7), user().getString("userName", ""));
        assertTrue(events.contains("LOGIN_SUCCEED"));
        assertFalse(d.isShowing());

        user().edit().clear().commit(); // the password, slash and all, logs in again
        Dialog again = openLogin();
        type(again, R.id.et_username, phone);
        type(again, R.id.et_password, "ab/c 1?#");
        again.findViewById(R.id.bt_login).performClick();
        waitFor(() -> user().getBoolean("islogin", false));
        code.onDestroy(); // stops the countdown's timer
        // TimeMap is a static map on MyApplication, so it is cleared to keep its entries out of
        // later tests in the same JVM.
        MyApplication.TimeMap.clear();
    }
}

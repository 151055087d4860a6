/*
 * Tests the payment entry points: the game page's JavaScript bridge calls for QQ and WeChat pay,
 * and the QQ pay callback screen, which turns a result code into a toast and EventBus string
 * events. The test instance subscribes itself and collects those events in a list. tearDown resets
 * the QQ-installed flag and unregisters, so neither leaks into the next test. Because AppTestCase
 * clears the default EventBus before each test, registration happens inside the test that needs
 * it.
 */
package com.syvovan.hehewan_app.qqapi;

import android.content.Intent;
import android.webkit.WebView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.R;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import activities.GameLoadActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.XWalkJsInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static utils.XWalkJsInterface.MSG_PAY_IDLE;
import static utils.XWalkJsInterface.MSG_PAY_SUCCEED;

public class PayTest extends AppTestCase {
    /**
     * Events received by onEvent, in arrival order; cleared before each case.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(String msg) {
        events.add(msg);
    }

    @After
    public void tearDown() {
        // The installed flag is static on OpenApiFactory, so it is reset after every test.
        OpenApiFactory.setMobileQQInstalled(false);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void gamePagePaysByQQOnlyWhenInstalledAndWeChatIsRefusedHere() {
        ActivityController<GameLoadActivity> c = Robolectric.buildActivity(GameLoadActivity.class,
                new Intent().putExtra("gameId", "3")).setup();
        ShadowWebView web = shadowOf((WebView) c.get().findViewById(R.id.wb_content));
        // The bridge object is polled for until the page registers it.
        waitFor(() -> web.getJavascriptInterface("app") != null);
        XWalkJsInterface app = (XWalkJsInterface) web.getJavascriptInterface("app");
        // Timestamp in whole seconds.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);

        app.qqPay("stubapp", "stubbargainor", "token3", "sig", "nonce", ts);
        // Not installed: the call only shows this toast.
        assertEquals("未检测到您的手机\tQQ，请前往应用市场下载！", ShadowToast.getTextOfLatestToast());
        OpenApiFactory.setMobileQQInstalled(true);
        app.qqPay("stubapp", "stubbargainor", "token3", "sig", "nonce", ts);
        // Installed: no new toast appears, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());

        app.wxPay("stubapp", "stubpartner", "prepay3", "Sign=WXPay", "nonce", "sign", ts);
        // the SDK gets a well-formed order and refuses it: no WeChat here
        assertEquals("wxpay checkArgs=true", ShadowLog.getLogsForTag("WXPayHelper").get(0).msg);
        // The helper logs that its arguments passed its check, and the SDK log shows the send
        // failed, so no activity is started.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop().destroy();
    }

    @Test
    public void callbackMapsEachRetCodeToItsMessageAndEvents() {
        EventBus.getDefault().register(this);
        // Codes pair with the expected toasts by index; -1 expects no toast, and 7, a code not
        // listed, falls back to 支付失败 like -101.
        int[] codes = {0, -1, -2, -3, -4, -5, -6, -100, -101, 7};
        String[] msgs = {"支付成功", null, "登录超时", "订单提交重复", "快速注册用户手机号不一致", "账户被冻结",
                "支付密码输入错误次数超过上限", "网络异常", "支付失败", "支付失败"};
        for (int i = 0; i < codes.length; i++) {
            ShadowToast.reset();
            events.clear();
            QQPayCallbackActivity a = Robolectric.buildActivity(QQPayCallbackActivity.class,
                    new Intent().putExtra("retCode", codes[i])).setup().get();
            assertEquals(msgs[i], ShadowToast.getTextOfLatestToast());
            // Every code posts MSG_PAY_IDLE; only 0 also posts MSG_PAY_SUCCEED after it.
            assertEquals(codes[i] == 0 ? Arrays.asList(MSG_PAY_IDLE, MSG_PAY_SUCCEED) : Arrays.asList(MSG_PAY_IDLE), events);
            assertTrue(a.isFinishing());
        }

        // with no answer yet it waits; the answer comes as a new intent (singleTop)
        events.clear();
        // With no retCode extra the screen neither finishes nor posts anything.
        ActivityController<QQPayCallbackActivity> c = Robolectric.buildActivity(QQPayCallbackActivity.class, new Intent()).setup();
        assertFalse(c.get().isFinishing());
        assertTrue(events.isEmpty());
        // newIntent hands the answer to the running instance, which then handles it like a launch.
        c.newIntent(new Intent().putExtra("retCode", -100));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(MSG_PAY_IDLE), events);
        assertTrue(c.get().isFinishing());
    }
}

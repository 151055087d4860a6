package utils;

import android.app.Activity;

import com.syvovan.hehewan_app.qqapi.QQPayHelper;
import com.syvovan.hehewan_app.wxapi.wxserver.WXPayHelper;

import de.greenrobot.event.EventBus;

import org.xwalk.core.JavascriptInterface;

/**
 * 游戏页面里的 app 对象：QQ 钱包支付、微信支付、回到游戏。
 * 页面的调用不在主线程，这里转到 Activity 的主线程去做。
 */
public class XWalkJsInterface {
	public static final String MSG_PAY_SUCCEED = "MSG_PAY_SUCCEED";
	public static final String MSG_PAY_IDLE = "MSG_PAY_IDLE";
	public static final String MSG_GOTO_GAME = "MSG_GOTO_GAME";

	private Activity activity;

	public XWalkJsInterface(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	@android.webkit.JavascriptInterface
	public void qqPay(final String appId, final String bargainorId, final String tokenId, final String sig,
			final String nonce, final String timeStamp) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QQPayHelper.getInstance(activity).pay(appId, bargainorId, tokenId, sig, nonce, timeStamp);
			}
		});
	}

	@JavascriptInterface
	@android.webkit.JavascriptInterface
	public void wxPay(final String appId, final String partnerId, final String prepayId, final String packageValue,
			final String nonceStr, final String sign, final String timeStamp) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WXPayHelper.getInstance(activity).pay(appId, partnerId, prepayId, packageValue, nonceStr, sign, timeStamp);
			}
		});
	}

	@JavascriptInterface
	@android.webkit.JavascriptInterface
	public void backToGame() {
		EventBus.getDefault().post(MSG_GOTO_GAME);
	}
}

/*
 * Sends WeChat payment requests through one shared IWXAPI, which is created and registered with
 * the configured app id when the single instance is first built. pay fills a PayReq from the
 * caller's prepaid-order values and sends it, logging any exception instead of throwing.
 */
package com.syvovan.hehewan_app.wxapi.wxserver;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import utils.DatasConfig;

/**
 * 微信支付帮助类
 *
 */
public class WXPayHelper {
	private static WXPayHelper instance = null;
	private static String weixinAppId ;
	/**
	 * 用于访问微信接口
	 */
	private IWXAPI wxApi;
	private Context context;
	private String orderid;
	private WXPayHelper(Context context) {
		this.context = context;
		weixinAppId = DatasConfig.WX_APP_ID;
		// With no configured id, wxApi stays null, so pay cannot send and ends in the catch, which
		// only logs.
		if (weixinAppId != null) {
			initWeixinPay(context);
		}
	}

	private void initWeixinPay(Context context) {
		wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp(weixinAppId);
	}

	public static WXPayHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WXPayHelper(context);
		}
		return instance;
	}

	/**
	 * 微信支付
	 * 
	 * @param appId
	 * @param partnerId
	 * @param prepayId
	 * @param packageValue
	 * @param nonceStr
	 * @param sign
	 * @param timeStamp
	 */
	public void pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String sign,
			String timeStamp) {
		try {
			PayReq request = new PayReq();
			// The id comes from DatasConfig, not from the appId argument.
			request.appId = weixinAppId;
			request.partnerId = partnerId;
			request.prepayId = prepayId;
			request.nonceStr = nonceStr;
			request.timeStamp = timeStamp;
			request.packageValue = packageValue;
			request.sign = sign;
			request.extData = "app data";
			// checkArgs only feeds this log line; sendReq runs whatever it returns.
			Log.e("WXPayHelper", "wxpay checkArgs="+request.checkArgs());
			wxApi.sendReq(request);
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
		}
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	
	
}

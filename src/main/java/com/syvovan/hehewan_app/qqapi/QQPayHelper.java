/*
 * Starts a QQ wallet payment from order values the caller supplies. One shared instance is kept.
 * pay checks that mobile QQ is installed and supports the "pay" API, and shows a toast and returns
 * if either check fails. Otherwise it fills a PayApi and executes it only if checkParams passes.
 * Any exception is logged and swallowed, so the caller learns nothing from pay itself.
 */
package com.syvovan.hehewan_app.qqapi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QQPayHelper {
	private static QQPayHelper instance = null;
    private Context context;
    private String callbackScheme = "qwalletYOUR_QQ_APP_ID";
    /**
     * Serial sent with each request, incremented only once both QQ checks pass: the first such
     * call sends "1", the next "2".
     */
    private int paySerial = 1;
    
    private QQPayHelper(Context context) {
        this.context = context;
    }

    public static QQPayHelper getInstance(Context context) {
        // The instance keeps the Context from the first call; later calls with another Context get
        // that same instance and context.
        if (instance == null) {
            instance = new QQPayHelper(context);
        }
        return instance;
    }

    /**
	 * 流程:
	 * 
	 * 1. 创建IOpenApi.
	 * 2. 判断手机QQ是否安装。
	 * 3. 判断当前的OpenApi的版本支持拉起手机QQ支付等能力。
	 * 4. 填充PayApi对象。
	 * 5. 校验参数后调用execApi()
	 */
	public void pay(String appId, String bargainorId, String tokenId,String sig,String nonce,String timeStamp) {
		try{
	        IOpenApi ioapi = OpenApiFactory.getInstance(context, appId);
	
	        boolean isMobileQQInstalled = ioapi.isMobileQQInstalled();
	        
	        if (!isMobileQQInstalled) {
	            Toast toast = Toast.makeText(context,
	                    "未检测到您的手机\tQQ，请前往应用市场下载！",
	                    Toast.LENGTH_SHORT);
	            toast.show();
	            return;
	        }
	        
	        boolean isMobileQQSupportPay = ioapi.isMobileQQSupportApi("pay");
	        
	        if (!isMobileQQSupportPay) {
	            Toast toast = Toast.makeText(context,
	                    "您的手机\tQQ版本不支持QQ钱包支付，请前往应用市场下载最新版本！",
	                    Toast.LENGTH_SHORT);
	            toast.show();
	            return;
	        }
	
	        PayApi api = new PayApi();
	        api.appId = appId;
	        api.tokenId = tokenId;
	        api.serialNumber = (paySerial++) + "";
	        api.callbackScheme = callbackScheme;
	        api.pubAcc = "";
	        api.pubAccHint = "";
	        api.nonce = nonce;
	        // A timeStamp that is not a decimal long throws NumberFormatException here; the catch
	        // logs it and nothing is sent.
	        api.timeStamp = Long.parseLong(timeStamp);
	        api.bargainorId = bargainorId;
	        api.sigType = "HMAC-SHA1";
	        api.sig = sig;
	        
	        
	        // 调用api
	        if (api.checkParams()) {
	        	ioapi.execApi(api);
	        }
    	}catch(Exception e){
    		Log.e("PAY_GET", "异常："+e.getMessage());
    	}
    }
}

/*
 * Receives the result of a QQ wallet payment: the QQ open API is bound to this activity in
 * onCreate, and each incoming intent, first or later, goes to handleIntent, which calls back
 * onOpenResponse. That callback always posts MSG_PAY_IDLE on the EventBus first, posts
 * MSG_PAY_SUCCEED only for return code 0, shows a toast for most failure codes, and finishes the
 * activity whenever the response is not null.
 */
package com.syvovan.hehewan_app.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import de.greenrobot.event.EventBus;

import utils.XWalkJsInterface;

public class QQPayCallbackActivity extends Activity implements IOpenApiListener{
	String appId = "YOUR_QQ_APP_ID";
	IOpenApi openApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一个参数传Activity对象，第二个参数传创建应用时腾讯分配给应用的appid
		openApi = OpenApiFactory.getInstance(this,appId);
		// 接收手机QQ发送过来的数据
        openApi.handleIntent(getIntent(), this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

	@Override
	public void onOpenResponse(BaseResponse response) {
		//回到空闲状态
        EventBus.getDefault().post(XWalkJsInterface.MSG_PAY_IDLE);
		// A null response stops here without finish, so the activity stays open; a response that
		// is not a PayResponse skips the code table but still finishes.
		if (response != null) {
            if (response instanceof PayResponse) {
            	PayResponse payResp = (PayResponse) response;
            	int retCode = payResp.retCode;
            	String msg = "";
            	switch (retCode) {
            	case 0://支付成功
            		msg = "支付成功";
            		//支付成功，取消等待
            		EventBus.getDefault().post(XWalkJsInterface.MSG_PAY_SUCCEED);
            		break;
            	// -1 leaves msg empty, so the isEmpty check below shows no toast.
            	case -1:
            		msg = "";//不显示提示
            		break;
            	case -2://登录超时
            		msg = "登录超时";
            		break;
            	case -3://订单提交重复
            		msg = "订单提交重复";
            		break;
            	case -4://快速注册用户手机号不一致
            		msg = "快速注册用户手机号不一致";
            		break;
            	case -5://账户被冻结
            		msg = "账户被冻结";
            		break;
            	case -6://支付密码输入错误次数超过上限
            		msg = "支付密码输入错误次数超过上限";
            		break;
            	case -100://网络异常
            		msg = "网络异常";
            		break;
            	// -101 and any code not listed share the failure message; for example -7 lands
            	// here too.
            	case -101:
            	default://支付失败
            		msg = "支付失败";
            		break;
            	}
            	if(!TextUtils.isEmpty(msg)) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
	}
}

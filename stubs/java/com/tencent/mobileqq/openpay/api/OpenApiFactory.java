// Stand-in for the QQ wallet SDK's entry point. It cannot pay: mobile QQ counts as not installed
// unless a test calls setMobileQQInstalled(true), and even then execApi starts nothing.
// handleIntent turns a result intent carrying the int extra "retCode" into a PayResponse.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private static boolean mobileQQInstalled;

    /** For tests only. */
    public static void setMobileQQInstalled(boolean installed) {
        mobileQQInstalled = installed;
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return mobileQQInstalled;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return mobileQQInstalled;
            }

            @Override
            public boolean execApi(PayApi api) {
                return mobileQQInstalled;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("retCode")) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("retCode", -1);
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}

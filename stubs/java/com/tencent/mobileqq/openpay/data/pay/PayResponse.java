// Stand-in for the QQ wallet SDK's payment result: retCode 0 is paid.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public int retCode;
}

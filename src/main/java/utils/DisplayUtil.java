package utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

public class DisplayUtil {

	/**
	 * dp 转 px，按系统屏幕密度换算。
	 */
	public static int dp2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 文字为空时显示 whenEmpty。
	 */
	public static void setText(TextView tv, String text, String whenEmpty) {
		tv.setText(TextUtils.isEmpty(text) ? whenEmpty : text);
	}
}

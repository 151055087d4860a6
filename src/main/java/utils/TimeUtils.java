/*
 * Formats a seconds timestamp string as a Chinese-style date and minute in the default time zone.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把秒级时间戳格式化为日期时间字符串
 */
public class TimeUtils {
    public static String getStrTime(String cc_time) {

        String re_StrTime = "";

        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(lcc_time * 1000L));

        return re_StrTime;
    }
}

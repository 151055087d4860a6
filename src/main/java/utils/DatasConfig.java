/*
 * Plain static settings: event message strings, two SDK app ids, an SD-card flag that starts true,
 * and a client name.
 */
package utils;

public class DatasConfig {

    public static final String APK_PATH = "apk";
    /**
     * Senders and receivers of these event messages must use the same strings.
     */
    public static final String EVENT_BUS_MSG_LOGIN = "LOGIN_SUCCEED";
    public static final String EVENT_BUS_MSG_LOGOUT  = "LOGOUT_SUCCEED";
    public static final String EVENT_BUS_MSG_SHARE_MAIN  = "EVENT_BUS_MSG_SHARE_MAIN";

    /* SDK 方面 参数 定义 */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /*用于检测SD卡是否存在*/
    public static boolean hasSDCard=true;

    public static String CLENTNAME = "sample_app";
}

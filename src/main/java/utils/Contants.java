/*
 * Shared constants that classes pull in by static import. They include string keys for the row
 * maps that fragments fill and adapters read, the server endpoint addresses and network-state
 * codes. Every endpoint except CARDS is BaseUrl plus a path, so changing BaseUrl moves them all.
 */
package utils;

public interface Contants {

    /**
     * Map keys: writers and readers of a row agree only through these strings, so a changed value
     * must still match on both sides.
     */
    String GAMEID = "gameId";
    String GAMENAME = "gameName";
    String SERVICENAME = "serviceName";
    String INTRODUCE = "gameIntroduce";
    String GAMEIAMGE = "gameImage";
    String BIAOQIAN = "gameBiaoqian";
    String NOTOPEN = "notopen";
    String RENQI = "gameRenqi";
    String USER = "user";
    String ISLOGIN = "islogin";
    String UID = "userId";
    String UNAME = "userName";
    String UIMG = "userImage";
    String PROGRESS = "progress";
    String CARDS = "http://m.gamesite.example/Android/cards";
    String CARDNAME = "cardName";
    String CARDID = "cardId";
    String GAMETYPE = "gameType";
    String INFOID = "infoId";
    String INFOBIAOQIAN = "infoBiaoqian";
    String INFOTIME = "infoTime";
    String COUNT = "count";
    String CHILDS = "childs";

    /****网络访问地址****/

    String BaseUrl = "http://m.gamesite.example/Android/";

    /**
     * These concatenations are compile-time constants and are inlined into the classes that use
     * them, so those classes must be recompiled after a change.
     */
    String GETURL = BaseUrl + "getLoginUrl";
    String LoginThird = BaseUrl + "loginThird";
    String INDEX = BaseUrl + "index";
    String GAMEDETAILS = BaseUrl + "gameDetail";
    /**
     * Besides being an address, INFOMATION is also used as a map key for comment rows.
     */
    String INFOMATION = BaseUrl + "information";
    String INFOMATIONDETAILS = BaseUrl + "informationDetail";
    String getMessage =  BaseUrl + "getMessage";
    String changeNickname = BaseUrl +"changeNickname";
    String emptyMessage = BaseUrl + "emptyMessage";
    String GETCOMMENT = BaseUrl + "getComment";
    String ding = BaseUrl + "ding";
    String getVersionCode = BaseUrl + "getVersionCode";
    String GETRANKING = BaseUrl + "getRanking";
    String SEARCHRESULTS = BaseUrl + "search";
    String COLLECTIONGAME = BaseUrl + "collect";
    String getMessageCode = BaseUrl + "mobilecode";
    String Login = BaseUrl + "login";
    String Register = BaseUrl + "register";
    String GETNEWGAMES = BaseUrl + "getNewGame";
    String addComment = BaseUrl + "addComment";
    String addReply = BaseUrl + "addReply";
    String GETMOREGAMES = BaseUrl + "getMoreGame";
    String GETCLASSFYGAME = BaseUrl+"getClassifyGame";
    String GETSERVERLIST = BaseUrl+"serverlist";
    String GETCOLLECT = BaseUrl+"getCollect";
    String GETCLASSIFY = BaseUrl+"getClassify";
    String GETCARD = BaseUrl+"getCard";

    /**** 网络状态 ****/

    class NetWork {
        /**
         * A class nested in an interface is implicitly public and static, so these are read as
         * Contants.NetWork fields; the five int codes are distinct, 1 through 5.
         */
        public static final int IS_WIFI = 0x01;
        public static final int IS_MOBILE = 0x02;
        public static final int NO_CONNECTION = 0x03;
        public static final int OPEN_WIFI = 0x04;
        public static final int CLOSE_WIFI = 0x05;
        public static final String WIFI = "Wifi";
        public static final String MOBLIE = "Moblie";
    }
}

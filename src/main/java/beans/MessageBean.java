package beans;

/**
 * 消息中心的一条消息。timestamp 为秒；isread 为 1 表示未读。
 */
public class MessageBean {
    public int id;
    public String title;
    public String content;
    public long timestamp;
    public int isread;
}

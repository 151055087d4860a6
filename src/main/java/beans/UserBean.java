package beans;

/**
 * 登录用户：由登录接口的 data 或第三方登录的应答解析，登录、注册、改昵称后经 EventBus 发出。
 */
public class UserBean {
    public int uid;
    public String nickname;
    public String avatar;
}

package beans;

/**
 * 评论发表成功的事件，评论列表收到后重新加载。
 */
public class Pinlun {
}

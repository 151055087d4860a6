package beans;

import java.util.List;

/**
 * 游戏详情（gameDetail 接口）。cards 每行是一个 JSON 数组，这里只用到它的条数。
 */
public class InfoBean {
    public String head;
    public int collect;
    public String content;
    public int praise;
    public String img1;
    public String img2;
    public String img3;
    public List<Object> cards;
}

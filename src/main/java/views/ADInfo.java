package views;

/**
 * One carousel entry: the game it opens and the image it shows.
 */
public class ADInfo {
    private String id;//游戏id
    private String url;//图片地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

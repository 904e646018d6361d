package cn.selnorex.l38t.UI.show;

/** One person on the LineRankView: steps, picture, and whether it is the user. */
public class LineRankData {
    private boolean top;
    private int value;
    private String iconUrl;

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}

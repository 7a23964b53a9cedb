package net.dorvodex.android.dorvodex.data;

/**
 * Payment channel (channel.htm "list": [{"cid", "name", "rate", "icon", "color"}]).
 */
public class Channel {

    // cid
    private int id;
    private String name;
    private int rate;
    // icon font glyph
    private String iconString;
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getIconString() {
        return iconString;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

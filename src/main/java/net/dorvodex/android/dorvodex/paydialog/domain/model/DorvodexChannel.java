package net.dorvodex.android.dorvodex.paydialog.domain.model;

/**
 * Payment channel as the pay dialog shows it (built from data.Channel).
 */
public class DorvodexChannel {

    private int channelId;
    private String name;
    // icon font glyph
    private String icon;
    // RGB
    private int color;
    private int rate;
    // payment app installed
    private boolean install;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }
}

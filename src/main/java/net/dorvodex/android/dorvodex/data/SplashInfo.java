package net.dorvodex.android.dorvodex.data;

/**
 * Splash window settings (splash_window.htm, splash_info table).
 */
public class SplashInfo {

    private int projectId;
    // splash image url (article_url)
    private String downUrl;
    private int showTime;
    private int showNum;
    // is_pass == 1
    private boolean pass;
    // version
    private String downUrlMd5;
    private String gotoUrl;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getDownUrlMd5() {
        return downUrlMd5;
    }

    public void setDownUrlMd5(String downUrlMd5) {
        this.downUrlMd5 = downUrlMd5;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }
}

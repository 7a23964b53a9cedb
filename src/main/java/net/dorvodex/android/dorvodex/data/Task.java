/*
 * A mutable description of one task card. It holds an id, captions and jump addresses for the left
 * and right buttons, an icon string and color, background colors for the active and disabled
 * states, titles, a description, share text, a freeze count and two state flags. Each getter and
 * setter reads or writes exactly one field, with no checks or defaults beyond Java's, so an unset
 * string is null and an unset number or flag is zero or false. This class never compares or
 * derives a color, caption or state from the others.
 */
package net.dorvodex.android.dorvodex.data;

/**
 * 任务实体类
 */
public class Task {
    //任务ID
    private int taskId;
    //左侧按钮文本标题
    private String leftCaption;
    //左侧按钮跳转地址
    private String leftUrl;
    //右侧按钮文本标题
    private String rightCaption;
    //右侧按钮跳转地址
    private String rightUrl;
    //图标字体值
    private String iconString;
    //图标颜色值
    private int iconColor;
    //任务可操作时背景色值
    private int activeColor;
    //不可操作时背景色值
    private int disableColor;
    //标题文本值
    private String title;
    //副标题文本值
    private String subTitle;
    //细节描述
    private String description;
    //分享文本超连接地址
    private String shareText;
    //任务得此次授权被冻结
    private int freeze;
    //是否开启自动授权
    private boolean isBegan;
    //是否完成任务
    private boolean isCompleted;

    /**
     * Starts at 0 until it is set.
     */
    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getIconString() {
        return iconString;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

    /**
     * Stored as a plain int; this class does not pick a color encoding.
     */
    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    /**
     * Together with disableColor, this gives the background for the active and inactive states;
     * choosing between them is left to the caller.
     */
    public int getActiveColor() {
        return activeColor;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    public int getDisableColor() {
        return disableColor;
    }

    public void setDisableColor(int disableColor) {
        this.disableColor = disableColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stored as given; nothing here checks that it holds a link.
     */
    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * An int copied from the caller, just like MessageResult's freeze.
     */
    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    /**
     * Independent of isCompleted; nothing here stops both from being true.
     */
    public boolean isBegan() {
        return isBegan;
    }

    public void setBegan(boolean began) {
        isBegan = began;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    /**
     * Paired with leftUrl; the two are set separately, and nothing keeps them consistent.
     */
    public String getLeftCaption() {
        return leftCaption;
    }

    public void setLeftCaption(String leftCaption) {
        this.leftCaption = leftCaption;
    }

    public String getLeftUrl() {
        return leftUrl;
    }

    public void setLeftUrl(String leftUrl) {
        this.leftUrl = leftUrl;
    }

    /**
     * Paired with rightUrl in the same way that the left caption is paired with leftUrl.
     */
    public String getRightCaption() {
        return rightCaption;
    }

    public void setRightCaption(String rightCaption) {
        this.rightCaption = rightCaption;
    }

    public String getRightUrl() {
        return rightUrl;
    }

    public void setRightUrl(String rightUrl) {
        this.rightUrl = rightUrl;
    }
}

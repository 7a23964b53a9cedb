package net.dorvodex.android.dorvodex.tasks.domain.model;

/**
 * Task as the task screen shows it (built from data.Task by GetTasks).
 */
public class TaskDetail {

    private int taskId;
    private String icon;
    private String title;
    private int color;
    private String description;
    private int freeze;
    private String subTitle;
    private String leftUrl;
    private String leftCaption;
    private boolean completed;
    private String rightCaption;
    private String rightUrl;
    private long startTime;
    private boolean conducted;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLeftUrl() {
        return leftUrl;
    }

    public void setLeftUrl(String leftUrl) {
        this.leftUrl = leftUrl;
    }

    public String getLeftCaption() {
        return leftCaption;
    }

    public void setLeftCaption(String leftCaption) {
        this.leftCaption = leftCaption;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isConducted() {
        return conducted;
    }

    public void setConducted(boolean conducted) {
        this.conducted = conducted;
    }
}

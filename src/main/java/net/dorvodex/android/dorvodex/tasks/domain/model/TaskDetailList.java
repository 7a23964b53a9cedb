/*
 * Mutable bean that GetTasks fills from a loaded task list. It holds a list of TaskDetail entries
 * plus list-wide values: active and disable colors, share text, a tip and an is-new flag.
 */
package net.dorvodex.android.dorvodex.tasks.domain.model;

import java.util.List;

public class TaskDetailList {
    /**
     * GetTasks sets this on each task, so it ends up holding the last task's value. It stays 0
     * when the list is empty.
     */
    private int active;
    private int disable;
    private String share;
    private String tip;
    private boolean isNew;

    /**
     * Stored and returned by reference with no copy, and null until setTaskList is called.
     */
    private List<TaskDetail> mTaskList;

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getDisable() {
        return disable;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public List<TaskDetail> getTaskList() {
        return mTaskList;
    }

    public void setTaskList(List<TaskDetail> taskList) {
        mTaskList = taskList;
    }
}

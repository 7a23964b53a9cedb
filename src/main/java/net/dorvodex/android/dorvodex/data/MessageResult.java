/*
 * A mutable result of sending a verification message. ChangeSendVerifyCode sleeps for delay
 * seconds and then passes freeze, interval and remain to the presenter.
 */
package net.dorvodex.android.dorvodex.data;

/**
 * 实体类
 */
public class MessageResult {

    //获取验证信息之后，延时的时间
    private int delay;
    //流量得此次授权被冻结
    private int freeze;
    //返回的和上次发送信息的时间间隔
    private double interval;
    //返回的剩余流量
    private int remain;

    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    /**
     * Read as seconds and multiplied by 1000 before sleeping.
     */
    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * A double, unlike the other three, which are ints.
     */
    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

}

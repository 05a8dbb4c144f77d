/*
 * A unit of work for DelayActionHandler: preAction and doAction run on the handler's thread, and
 * doBackground runs on its worker after getDelayTime milliseconds.
 */
package com.norradex.appmarket.utils.action;

import java.util.LinkedList;

public abstract class DelayAction {
    /**
     * 线程切到后台
     * @function
     */
    public abstract void doBackground();
    /**
     * 切回UI线程
     * @function
     */
    public abstract void doAction();
    /**
     * 不占用action线程，立即执行。
     * @function
     */
    public void preAction(){}
    /**
     * 获得之后任务的延时，在下一个任务执行之前。
     * @return
     * @function
     */
    public abstract int getDelayTime();
    /**
     * 是否自动将队列中的取出此Action
     * @function
     */
    public boolean autoPoll(){
        return true;
    }
    /**
     * Set by the handler to its pending queue just before the action's background step runs.
     */
    protected LinkedList<DelayAction> backgroundQueue;
}

/*
 * Runs queued DelayAction objects one at a time on a worker thread and delivers their UI callbacks
 * through this Handler. addDelayAction appends to backgroundQueue and starts the worker. The
 * worker takes the head, mirrors it into actionQueue, posts MSG_PRE_ACTION, sleeps for the
 * action's delay, runs doBackground itself and then posts MSG_DO_ACTION. handleMessage works from
 * actionQueue, so each doAction pairs with the oldest action still awaiting it. Both lists are
 * guarded by this object's monitor, and stop makes the worker clear them and exit on its next
 * pass.
 */
package com.norradex.appmarket.utils.action;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

public class DelayActionHandler extends Handler {

    /**
     * Actions waiting for, or in, their background step; the head is the one being processed.
     */
    private final LinkedList<DelayAction> backgroundQueue = new LinkedList<DelayAction>();
    /**
     * Actions whose doAction has not yet been delivered, in the order they were taken from
     * backgroundQueue.
     */
    private final LinkedList<DelayAction> actionQueue = new LinkedList<DelayAction>();
    /**
     * Starts true so the first start call creates the worker; volatile because handleMessage reads
     * it without the lock.
     */
    private volatile boolean stopped = true;

    private static final int MSG_PRE_ACTION = 0;
    private static final int MSG_DO_ACTION = 1;
    private DelayThread delayThread;

    /**
     * Adding also restarts a stopped handler, so an action added after stop revives processing.
     */
    public synchronized void addDelayAction(DelayAction action){
        backgroundQueue.addLast(action);
        start();
    }

    public synchronized int actionCount(){
        return backgroundQueue.size();
    }

    public synchronized DelayAction getDelayAction(int position){
        return backgroundQueue.get(position);
    }

    public synchronized void stop(){
        stopped = true;
    }

    /**
     * A new thread is created only when none is running; one still running after stop carries on,
     * and a thread that exits clears both queues.
     */
    public synchronized void start(){
        if(stopped){
            stopped = false;
            if(delayThread == null){
                delayThread = new DelayThread();
                delayThread.start();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after stop are dropped, so their queued callbacks do not run.
        if(stopped)
            return;
        try{
            switch(msg.what){
            case MSG_PRE_ACTION:
                DelayAction action;
                synchronized(this){
                    action = actionQueue.peek();
                }
                if(action != null){
                    action.preAction();
                }
                break;
            case MSG_DO_ACTION:
                DelayAction currAction;
                synchronized(this){
                    currAction = actionQueue.poll();
                }
                if(currAction != null){
                    currAction.doAction();
                }
                break;
            }
        }catch(Throwable e){
        }
    }

    private class DelayThread extends Thread{
        public void run(){
            // Stop is checked once per pass, so an action already sleeping or in doBackground
            // finishes its pass first.
            while(true){
                synchronized(DelayActionHandler.this){
                    if(stopped){
                        backgroundQueue.clear();
                        actionQueue.clear();
                        delayThread = null;
                        break;
                    }
                }
                if(actionCount() > 0){
                    DelayAction action = null;
                    try{
                        synchronized(DelayActionHandler.this){
                            action = backgroundQueue.peek();
                            // Gives the action its queue so one that returns false from autoPoll
                            // can take itself out; otherwise it stays at the head and is run again
                            // on the next pass.
                            action.backgroundQueue = backgroundQueue;
                            actionQueue.addLast(action);
                        }
                        sendEmptyMessage(MSG_PRE_ACTION);

                        //这里sleep 然后再执行background能达到预期延时效果
                        int delayTime = action.getDelayTime();
                        if(delayTime > 0){
                            Thread.sleep(delayTime);
                        }
                        boolean doNext = false;
                        synchronized(DelayActionHandler.this){
                            // Example: with two FindProcessAction entries queued, the first sleeps
                            // its 100 ms, sees that the second has its class, and skips both
                            // doBackground and doAction, so only the newer scan runs.
                            if(backgroundQueue.size() > 1){
                                //若下一个Action与当前Action是同一类型，就丢弃当前Action。
                                DelayAction next = backgroundQueue.get(1);
                                if(next != null && next instanceof FindActionBase){
                                    doNext = next.getClass().equals(action.getClass());
                                }
                            }
                        }
                        if(!doNext)
                            action.doBackground();
                        if(action.autoPoll()){
                            synchronized(DelayActionHandler.this){
                                backgroundQueue.poll();
                            }
                        }
                        if(!doNext)
                            sendEmptyMessage(MSG_DO_ACTION);
                        else{
                            synchronized(DelayActionHandler.this){
                                actionQueue.poll();
                            }
                        }
                        continue;
                    }catch(Throwable e){
                        // An action that throws is dropped from both queues so the ones behind it
                        // can run.
                        synchronized(DelayActionHandler.this){
                            backgroundQueue.remove(action);
                            actionQueue.remove(action);
                        }
                        continue;
                    }
                }
                // Idle polling interval in milliseconds while no action is queued.
                try{
                    Thread.sleep(100);
                }catch(Throwable e){
                }
            }
        }
    }
}

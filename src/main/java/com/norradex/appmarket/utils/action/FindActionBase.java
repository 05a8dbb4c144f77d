/*
 * Scan action base with a 100 ms delay; the handler skips one when the next queued action has the
 * same class.
 */
package com.norradex.appmarket.utils.action;

public abstract class FindActionBase extends DelayAction{

    @Override
    public void preAction() {
        super.preAction();
    }

    @Override
    public int getDelayTime() {
        return 100;
    }
}

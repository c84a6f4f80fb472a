/*
 * Base for idle animations: priority 10, not interruptible, and one priority level higher after
 * each advance.
 */
package com.ixtenix.talkingsantaginger.action.idle;

import com.ixtenix.talkingsantaginger.actions.BaseAction;

public abstract class IdleBase extends BaseAction {

	public IdleBase() {
		setPriority(10);
		interruptible = false;
	}
	
    public final void advance() {
        super.advance();
        setPriority(getPriority()+1);
    }
}

/*
 * Shows a child-mode popup over the activity's top-level layout and hides it when it is tapped or
 * after a timeout. show records a timestamp for each showing and passes it to the touch handler
 * and the delayed hide. hide ignores any call whose timestamp belongs to an earlier showing, so
 * late timers do nothing. The hidden flag is shared between hide and the UI-thread runnable and is
 * read and written under the inherited lock. The runnable attaches the view only if no hide has
 * happened in the meantime.
 */
package com.ixtenix.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.ixtenix.talkingfriends.MsgElt;
import com.ixtenix.talkingfriends.ResourceIds;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.ChildmodePopupView;

public final class ChildmodeNotification extends NotificationPopup {
    protected ChildmodePopupView childmodeView;
    
    public ChildmodeNotification(Activity activity) {
        super(activity, true);
    }
    
    /**
     * Adds a bubble message with the localized child-mode text and returns this instance so calls
     * can be chained before show. The bubble becomes visible during the next show.
     */
    public final ChildmodeNotification addChildmodeBubble() {
        this.messages.add(new MsgElt(MsgElt.MessageType.CHILDMODE_BUBBLE,
                TalkingFriendsApplication.getAppContext().getString(ResourceIds.string.childmode_bubble)));
        
        return this;
    }
    
    @Override
    public final synchronized boolean show() {
        // Returns false and does nothing when no messages have been added.
        boolean result = false;
        
        if (this.messages.size() != 0) {
            this.hidden = false;
            this.shownAt = System.currentTimeMillis();
            // This local copy ties the touch handler and the timer to this particular showing. A
            // later show changes the field but not this copy.
            final long show = this.shownAt;
            // The view of an earlier showing that is still attached gives way to this one.
            final ChildmodePopupView previous = this.childmodeView;
            this.childmodeView = ((ChildmodePopupView) View.inflate(this.activity, ResourceIds.layout.childmode_notification, null));
            
            this.childmodeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    ChildmodeNotification.this.hide(true, show);
                    return true;
                }
            });
            
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The lock makes checking hidden and attaching the view one step compared with
                    // hide. A hide that runs before this runnable stops the view from being
                    // attached.
                    ChildmodeNotification.this.lock.lock();
                    try {
                        if (previous != null && previous.getParent() != null) {
                            ((ViewGroup) previous.getParent()).removeView(previous);
                        }
                        
                        // The popup was hidden between show and this runnable, so the new view
                        // stays detached. The previous view has already been removed.
                        if (ChildmodeNotification.this.hidden) {
                            return;
                        }
                        
                        final ViewParent parent = ChildmodeNotification.this.childmodeView.getParent();
                        
                        if (parent != null) {
                            ((ViewGroup) parent).removeView(ChildmodeNotification.this.childmodeView);
                        }
                        
                        ((RelativeLayout) ChildmodeNotification.this.activity.findViewById(ResourceIds.id.topLevel))
                                .addView(ChildmodeNotification.this.childmodeView);
                    } finally {
                        ChildmodeNotification.this.lock.unlock();
                    }
                    
                    // Any child-mode bubble message makes the bubble inside the view visible.
                    // Without one, the bubble keeps its visibility from the layout.
                    for (MsgElt m : ChildmodeNotification.this.messages) {
                        if (m.type == MsgElt.MessageType.CHILDMODE_BUBBLE) {
                            ChildmodeNotification.this.childmodeView.bubbleView.setVisibility(View.VISIBLE);
                        }
                        
                    }
                }
            });
            
            // Hides after 10 seconds. It is no user action, so the listener hears onExpired.
            this.childmodeView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ChildmodeNotification.this.hide(false, show);
                }
                
            }, 10000L);
            
            result = true;
        }
        
        return result;
    }
    
    @Override
    public final synchronized void hide(boolean isCausedByUserAction, long shownAt) {
        // A timestamp of 0 always hides. Any other timestamp must match the latest showing. For
        // example, if the popup is shown at 1000 and again at 5000, the timer from the first
        // showing calls hide(false, 1000), which no longer matches and is ignored.
        if ((shownAt == this.shownAt) || (shownAt == 0)) {
            this.lock.lock();
            try {
                this.hidden = true;
            } finally {
                this.lock.unlock();
            }
            
            // The listener is told only when a view was actually attached and is removed here. A
            // second hide for the same showing finds no parent and reports nothing.
            if ((this.childmodeView != null) && (this.childmodeView.getParent() != null)) {
                ((ViewGroup) this.childmodeView.getParent()).removeView(this.childmodeView);
                
                long hiddenTime = System.currentTimeMillis();
                
                // A tap always reports onTapped. A hide without user action reports onExpired only
                // if more than 3000 ms have passed since the showing began, so a hide at 2000 ms
                // reports nothing.
                if (isCausedByUserAction) {
                    this.listener.onTapped();
                } else if (hiddenTime - this.shownAt > 3000L) {
                    this.listener.onExpired();
                }
            }
        }
    }
}

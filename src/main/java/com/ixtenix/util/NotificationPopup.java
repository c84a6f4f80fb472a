/*
 * Shows a reward popup over the activity's top-level layout. Messages added through the
 * builder-style add methods are read at each show. Every showing gets a timestamp, and hide acts
 * only for the current showing, so late timers or touches from an earlier one are ignored. The
 * hidden flag is shared between the synchronized hide and the UI-thread runnable and is guarded by
 * lock. That runnable attaches the new view only if no hide has happened since show.
 */
package com.ixtenix.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.ixtenix.talkingfriends.MsgElt;
import com.ixtenix.talkingfriends.ResourceIds;
import com.ixtenix.talkingfriends.gui.PopupView;
import com.ixtenix.talkingsantaginger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationPopup {
    public static final String TAG = NotificationPopup.class.getName();
    
    /**
     * Messages build up through the add methods. show reads them all each time it runs.
     */
    protected List<MsgElt> messages;
    public Activity activity;
    public long shownAt;
    protected PopupView popupView;
    public boolean enabled;
    /**
     * A separate lock, because the UI-thread runnable does not hold this object's monitor while it
     * checks hidden.
     */
    protected Lock lock = new ReentrantLock();
    protected boolean animated;
    protected boolean hidden;
    /**
     * Receives onTapped or onExpired from hide.
     */
    public PopupListener listener;
    
    protected boolean useCustomBackground;
    protected int customBackground;
    
    protected String customFont;

    public NotificationPopup(Activity activity, boolean animated) {
        this.animated = animated;
        this.activity = activity;
        this.messages = new ArrayList<MsgElt>();
    }
    
    /**
     * Adds a message with a large image and returns this instance so calls can be chained.
     */
    public final NotificationPopup addMessage(MsgElt.MessageType type, int duration, String msg, Bitmap large) {
        this.messages.add(new MsgElt(type, duration, msg, large));
        
        return this;
    }
    
    public final NotificationPopup addUnlockMessage(MsgElt.MessageType type, int duration, String msg) {
        // The unlock drawable is the icon for this message. The duration is set on the message
        // after it is built.
        MsgElt unlock = new MsgElt(type, R.drawable.unlock, msg);
        unlock.duration = duration;
        this.messages.add(unlock);
        
        return this;
    }
    
    public synchronized boolean show() {
        boolean result = false;
        
        // With no messages, nothing is shown and false is returned.
        if (this.messages.size() != 0) {
            this.hidden = false;
            this.shownAt = System.currentTimeMillis();
            // Captured so that the touch handler and the timer hide only this showing.
            final long timeIn = this.shownAt;
            // The view of an earlier showing that is still attached gives way to this one.
            final PopupView previous = this.popupView;
            this.popupView = ((PopupView) View.inflate(this.activity, ResourceIds.layout.popup_notification, null));
            this.popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    NotificationPopup.this.hide(true, timeIn);
                    return true;
                }
            });
            
            // View changes run on the UI thread. The earlier view is removed first, so two popups
            // are never attached at once.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    lock.lock();
                    try {
                        if (previous != null && previous.getParent() != null) {
                            ((ViewGroup) previous.getParent()).removeView(previous);
                        }
                        
                        // A hide came between show and this runnable, so the new view is not
                        // attached.
                        if (hidden) {
                            return;
                        }
                        
                        final ViewParent parent = popupView.getParent();
                        if (parent != null) {
                            ((ViewGroup) parent).removeView(popupView);
                        }
                        
                        ((RelativeLayout) activity.findViewById(ResourceIds.id.topLevel)).addView(popupView);
                    } finally {
                        lock.unlock();
                    }
                    
                    // Only reward messages set up the view. Each one sets the amount, the icon if
                    // it is not 0, and the optional font and background, then starts the reward
                    // display for its own duration.
                    for (MsgElt m : messages) {
                        if (m.type == MsgElt.MessageType.REWARD_BUBBLE) {
                            popupView.setRewardAmount(m.amount);
                        
                            final boolean resourceFound = m.icon != 0;
                            if (resourceFound) {
                                popupView.setRewardIcon(m.icon);
                            }
                            
                            if (customFont != null) {
                                popupView.setCustomFont(customFont);
                            }
                            
                            if (useCustomBackground) {
                                popupView.setCustomBackground(customBackground);
                            }
                            
                            popupView.showReward(animated, m.duration);
                        }
                    }
                }
            });
            
            // The timer is posted on the new view, whether or not that view ends up attached.
            this.popupView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The timeout is no user action, so the listener hears onExpired.
                    hide(false, timeIn);
                }
                
            }, 10000L);
            
            result = true;
        }
        
        return result;
    }
    
    public synchronized void hide(boolean isCausedByUserAction, long shownAt) {
        // 0 forces a hide. Any other value must equal the latest timestamp. For example, after
        // shows at 1000 and 4000, the first timer's hide(false, 1000) is ignored.
        if ((shownAt == this.shownAt) || (shownAt == 0)) {
            this.lock.lock();
            try {
                hidden = true;
            } finally {
                lock.unlock();
            }
            
            // The listener hears nothing unless a view was attached and is removed by this call,
            // so a repeated hide reports nothing.
            if ((this.popupView != null) && (this.popupView.getParent() != null)) {
                ((ViewGroup) this.popupView.getParent()).removeView(this.popupView);
                
                final long hiddenTime = System.currentTimeMillis();
                
                // A tap always reports onTapped. A timeout or other hide reports onExpired only
                // when more than 3000 ms have passed since the show.
                if (isCausedByUserAction) {
                    this.listener.onTapped();
                } else if (hiddenTime - this.shownAt > 3000L) {
                    this.listener.onExpired();
                }
            }
        }
    }
    
    /**
     * Takes effect at the next show's UI runnable, for reward messages only.
     */
    public final void setCustomFont(String fontName) {
        this.customFont = fontName;
    }
}

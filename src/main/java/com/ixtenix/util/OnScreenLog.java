/*
 * Keeps a short rolling log of timestamped lines in a text overlay on the screen, in debug mode
 * only. init stores the proxy, raises the line limit and adds the overlay to the given layout. log
 * trims the oldest line, rebuilds the text and posts the update through the proxy's handler.
 * Everything is static, so the app shares one overlay.
 */
package com.ixtenix.util;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public final class OnScreenLog {
    private static MainProxy proxy;
    private static TextView overlay = null;

    /**
     * 2 lines apply until init raises the limit to 5.
     */
    private static int maxLines = 2;
    private static LinkedList<String> logLines = new LinkedList<String>();
    private static HashMap<String, TextView> textViews = new HashMap<String, TextView>();
    private static HashMap<String, String> values = new HashMap<String, String>();
    private static int overlayWidth = 560;
    
    public static void init(MainProxy proxy, RelativeLayout topLevel, int minHeight) {
        // The first proxy is kept. A later init reuses it but still creates and adds a new
        // overlay.
        if (OnScreenLog.proxy == null) {
            OnScreenLog.proxy = proxy;
        }

        OnScreenLog.maxLines = 5;
                
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height set by the
        // text.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.setMargins(0, 160, 0, 0);
        
        overlay = new TextView(OnScreenLog.proxy);
        overlay.setLayoutParams(lp);
        overlay.setTextSize(14);
        overlay.setTextColor(0xffff0000);
        overlay.setTypeface(Typeface.DEFAULT_BOLD);
        overlay.setBackgroundColor(0x33000000);
        overlay.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        // Inserted just below the last child, so that child stays drawn above the overlay.
        topLevel.addView(overlay, topLevel.getChildCount() - 1);
    }
    
    public static synchronized void log(String line) {
        if (TalkingFriendsApplication.isDebugMode()) {    
            final SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss-SSS");
            final Date date = new Date(System.currentTimeMillis());
            
            // Each call adds exactly one line, so dropping one keeps the count at maxLines. With 5
            // lines held, a sixth call removes the oldest.
            if (logLines.size() == OnScreenLog.maxLines) {
                logLines.remove(0);
            }
            
            logLines.add(sdf.format(date) + "  " + line);
            
            final StringBuffer buffer = new StringBuffer();

            if (overlay != null) {
                for (String s : logLines) {
                    buffer.append(s + "\n");
                }
            }
            
            // The proxy is set only by init, which also creates the overlay, so the posted update
            // always has a view to write to.
            if(proxy != null) {
                proxy.handler.post(new Runnable() {
                    @Override
                    public void run() {                 
                        overlay.setText(buffer.toString());
                    }
                });
            }
        }
    }
}

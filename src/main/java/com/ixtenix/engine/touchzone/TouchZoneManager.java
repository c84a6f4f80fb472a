/*
 * Places touch zones in the scene container and wires zones and buttons to the state manager,
 * turning each press, release or tap into an action number. A zone needs setZoneArea for its
 * placement and registerZone for its action. Buttons get a touch listener that maps down, up and
 * cancel to a TouchHandler.
 */
package com.ixtenix.engine.touchzone;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.funnetworks.ui.touch.ButtonTouchHandler;
import com.ixtenix.funnetworks.ui.touch.TouchHandler;
import com.ixtenix.statemachine.StateManager;
import com.ixtenix.talkingsantaginger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends actions for touches on the scene's zones and buttons.
 */
public final class TouchZoneManager {
    public final StateManager actionHandler;
    public final ViewGroup container;
    public final int debugColor = 0x4400FF00;
    // Buttons given to this manager.
    public final List<View> views = new ArrayList<View>();
    public final List<TouchZone> zones = new ArrayList<TouchZone>();

    public TouchZoneManager(StateManager actionHandler, ViewGroup container) {
        this.actionHandler = actionHandler;
        this.container = container;
    }

    // Lays the zone over the area (a RectF in fractions of the scene), just above the animation
    // view and the zones laid before it.
    public void setZoneArea(TouchZone zone, Object area) {
        // Any area other than a RectF fails with ClassCastException.
        zone.area = (RectF) area;
        if (zone.getParent() == null) {
            // With children background, animation view, zone A and a button, index starts at 2,
            // steps past zone A to 3, and the new zone goes in before the button.
            int index = container.indexOfChild(container.findViewById(R.id.animationView)) + 1;
            while (index < container.getChildCount() && container.getChildAt(index) instanceof TouchZone) {
                index++;
            }
            container.addView(zone, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // For a zone already placed, a new layout pass reruns TouchZone.layout with the new
            // fractions.
            zone.requestLayout();
        }
    }

    public void registerZone(TouchZone zone, int action) {
        // Without this the zone still takes touches but sends no action.
        zone.manager = this;
        zone.action = action;
        zones.add(zone);
    }

    // Sends the action when the button is pressed.
    public void registerButton(int id, int action) {
        bindButton(id, action, null);
    }

    // Sends the action when the button is pressed and releaseAction when it is let go.
    public void registerButton(int id, int action, int releaseAction) {
        bindButton(id, action, releaseAction);
    }

    /**
     * A null releaseAction means nothing is sent on release.
     */
    private void bindButton(int id, final int action, final Integer releaseAction) {
        setButtonHandler(id, new ButtonTouchHandler() {
            @Override
            public void onTouchStart(View view, MotionEvent event) {
                super.onTouchStart(view, event);
                actionHandler.onAction(action);
            }

            @Override
            public void onTouchEnd(View view, MotionEvent event) {
                super.onTouchEnd(view, event);
                if (releaseAction != null) {
                    actionHandler.onAction(releaseAction);
                }
            }
        });
    }

    public void setButtonHandler(int id, final TouchHandler handler) {
        // Searched from the root view, so buttons outside the container work; each call adds to
        // views, even for an id already bound.
        View view = container.getRootView().findViewById(id);
        views.add(view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handler.onTouchStart(v, event);
                    break;
                // Only a release counts as a tap; a cancelled touch ends without one, and every
                // event is consumed.
                case MotionEvent.ACTION_UP:
                    handler.onTap(v, event);
                    handler.onTouchEnd(v, event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.onTouchEnd(v, event);
                    break;
                default:
                    break;
                }
                return true;
            }
        });
    }
}

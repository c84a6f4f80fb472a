/*
 * Provides a HUD state whose onEnter and onExit do nothing and do not call the superclass.
 */
package com.ixtenix.talkingsantaginger.scene;

import com.ixtenix.talkingfriends.state.UiState;

public final class NullHudController extends UiState {
    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
    }
}

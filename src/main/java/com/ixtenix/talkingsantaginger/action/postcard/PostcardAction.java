/*
 * Shows a postcard photo. The constructor draws a postcard name from a shared random queue.
 * playAnimation builds the flash sequence plus twenty frames showing that postcard with the saved
 * text, and takes a pause from the main state. onFinish opens the Photo activity, and releasePause
 * gives the pause back once, from either onFinish or cancel. Event 4 raises priority to the
 * maximum and disables the buttons; event 7 is passed on to the main state.
 */
package com.ixtenix.talkingsantaginger.action.postcard;

import android.content.Context;
import android.content.Intent;

import com.ixtenix.ads.AdTimer;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.AnimationFrame;
import com.ixtenix.engine.animation.AnimationImage;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;
import com.ixtenix.talkingsantaginger.activity.Photo;
import com.ixtenix.talkingsantaginger.state.MainState;
import com.ixtenix.util.RandomQueue;

import java.util.Arrays;

public final class PostcardAction extends FadeOverlay {
    public static RandomQueue<String> postcardNames;
    private String postcardName = null;
    private boolean ready = true;
    // Set while this postcard holds its pause of the train sound.
    private boolean pauseHeld;

    public final boolean isReady() {
        return this.ready;
    }

    public PostcardAction() {
        synchronized (getClass()) {
            // The shared queue of seven names is rebuilt when it is null or its size is not 7. The
            // class lock keeps two constructors from rebuilding it at the same time.
            if (postcardNames == null || postcardNames.size() != 7) {
                postcardNames = new RandomQueue<>(Arrays.asList(new String[]{"beard", "giraffe", "group", "hawaii", "sleigh", "smiling", "jealous"}));
            }
        }
        this.postcardName = "postcard_" + postcardNames.next();
        addImages("santa_ginger_postcard");
        addImages(this.postcardName);
    }

    public final void playAnimation() {
        super.playAnimation();
        ((Main) TalkingFriendsApplication.getMainActivity()).onPostcardStart();
        addFrames(0, 3);
        repeatFrame(4, 4);
        addFramesFrom(5);
        // Frame 4 carries both the shutter sound and the FadeAnimation effect, so the white flash
        // starts with the sound.
        getFrame(4).setSound("camera_flash");
        getFrame(4).effect = new FadeAnimation();
        // Uses the text last saved under lastText in the prefs file, falling back to
        // photo_default_text, and renders it onto the postcard bitmap.
        String text = TalkingFriendsApplication.getMainActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lastText", TalkingFriendsApplication.getMainActivity().getResources().getString(R.string.photo_default_text));
        AnimationImage postcardImage = new AnimationImage(this.postcardName, 0);
        postcardImage.textEnabled = true;
        postcardImage.textImage = Photo.createTextImage(text, postcardImage.getBitmap());
        // Twenty extra frames all share the one text-bearing image and are marked hold.
        for (int i = 0; i < 20; i++) {
            AnimationFrame frame = new AnimationFrame(this);
            frame.image = postcardImage;
            frame.hold = true;
            this.frames.add(frame);
        }
        Main main = (Main) TalkingFriendsApplication.getMainActivity();
        main.postcardImage = postcardImage;
        // Cleared so the activity treats this postcard as not yet handled.
        main.postcardHandled = false;
        // Set before onPostcardStarted so that whichever of cancel or onFinish comes first will
        // release the pause.
        this.pauseHeld = true;
        ((MainState) Main.getStateManager().getCurrentState()).onPostcardStarted();
    }

    public final void onEvent(int eventID) {
        if (eventID == 4) {
            setPriority(Integer.MAX_VALUE);
            ((Main) TalkingFriendsApplication.getMainActivity()).uiHelper.buttons.setEnabled(false);
        } else if (eventID == 7) {
            ((MainState) Main.getStateManager().getCurrentState()).onPostcardEvent();
        }
    }

    public final void onFinish() {
        ((Main) TalkingFriendsApplication.getMainActivity()).onPostcardEnd();
        // A cancelled postcard opens no Photo screen; cancel has already released its pause.
        if (!this.cancelled) {
            Main main = (Main) TalkingFriendsApplication.getMainActivity();
            Intent intent = new Intent(main, Photo.class);
            intent.putExtra("stillPhoto", this.postcardName);
            // Stops the recorder and passes its result as wasRecording; request code 666 lets the
            // activity match the result when it returns.
            intent.putExtra("wasRecording", GameEngine.getInstance().recorder.stop(false, false));
            main.startActivityForResult(intent, 666);
            releasePause();
        }
    }

    // A postcard cancelled before or while it plays (replaced by another) gets no onFinish, so it
    // releases its pause here.
    @Override
    public synchronized void cancel() {
        super.cancel();
        releasePause();
    }

    // Each postcard gives back the pause it took once, on whichever path ends it.
    private synchronized void releasePause() {
        // The flag makes release happen once: a cancel after finish, or a second cancel, does
        // nothing more.
        if (this.pauseHeld) {
            this.pauseHeld = false;
            ((MainState) Main.getStateManager().getCurrentState()).onPostcardFinished();
        }
    }

    public final void onTapped(int first) {
        // Goes to BaseAction's onEvent, so taps skip the event 4 and 7 handling above; tap 0 also
        // schedules the ad timer with 116 and 15.
        super.onEvent(first);
        if (first == 0) {
            AdTimer.getInstance().schedule(116, 15);
        }
    }
}

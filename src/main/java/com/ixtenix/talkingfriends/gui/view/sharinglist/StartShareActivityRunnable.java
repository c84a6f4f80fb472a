/*
 * Deferred step that opens a chosen app's share screen. It rebuilds the controller's share intent,
 * pins it to the given package and class, marks the controller as waiting for a result and starts
 * the activity for a result.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

final class StartShareActivityRunnable implements Runnable {
    final ImageSharingController controller;
    final String packageName;
    final String className;

    StartShareActivityRunnable(ImageSharingController anImageSharingController, String packageName, String className) {
        super();
        this.controller = anImageSharingController;
        this.packageName = packageName;
        this.className = className;
    }

    @Override
    public void run() {
        // Rebuilding replaces the intent, so setClassName must come after it.
        controller.buildShareIntent();
        controller.shareIntent.setClassName(packageName, className);
        controller.waitingForResult = true;
        controller.mainProxy.startActivityForResult(controller.shareIntent, 58272394);
    }
}

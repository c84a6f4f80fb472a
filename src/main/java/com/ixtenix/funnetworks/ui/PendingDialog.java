package com.ixtenix.funnetworks.ui;

/**
 * Marks a dialog that is waiting for its turn. While DialogManager.pendingDialog holds one, the
 * manager shows no other dialog.
 */
public class PendingDialog {
}

/*
 * Shares an image and text through whichever app the user picks. The outcome comes back to the
 * activity's onActivityResult with the given request code.
 */
package com.ixtenix.funnetworks.util;

import android.content.Intent;
import android.net.Uri;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * Sends a picture message: a send intent with the image and the text, offered through a chooser.
 */
public final class MmsUtil {

	private MmsUtil() {
	}

	public static void sendMms(MainProxy mainProxy, String text, Uri imageUri, String mimeType, String title,
			int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		// The text is sent twice: "sms_body" for messaging apps and EXTRA_TEXT for other targets.
		intent.putExtra("sms_body", text);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType(mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mainProxy.startActivityForResult(Intent.createChooser(intent, title), requestCode);
	}
}

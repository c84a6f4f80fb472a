// Stand-in for the Facebook SDK's com.facebook.Request (photo upload only). Nothing is sent: an
// upload copies the photo into the folder "outbox" beside it as <id>.jpg, writes the "message"
// parameter to <id>.txt and answers with that id. The callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final File photo;
	private final Callback callback;
	private final Bundle parameters = new Bundle();

	private Request(File photo, Callback callback) {
		this.photo = photo;
		this.callback = callback;
	}

	/**
	 * The session is ignored here; in the Facebook SDK it supplies the access token that the
	 * upload is sent with.
	 */
	public static Request newUploadPhotoRequest(Session session, File photo, Callback callback) {
		return new Request(photo, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	/**
	 * Returns nothing, where the SDK's executeAsync returns the RequestAsyncTask it starts.
	 */
	public void executeAsync() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread("facebook-upload") {
			@Override
			public void run() {
				final Response response = upload();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}.start();
	}

	private Response upload() {
		final String id = Long.toString(System.currentTimeMillis());
		File outbox = new File(photo.getAbsoluteFile().getParentFile(), "outbox");
		try {
			Files.createDirectories(outbox.toPath());
			Files.copy(photo.toPath(), new File(outbox, id + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
			String message = parameters.getString("message", "");
			Files.write(new File(outbox, id + ".txt").toPath(), message.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return new Response(null, e);
		}
		return new Response(new GraphObject() {
			@Override
			public Object getProperty(String name) {
				return "id".equals(name) ? id : null;
			}
		}, null);
	}
}

/*
 * Shows a postcard: a still image with editable text drawn over it, and shares it as a JPEG. The
 * still is decoded once in onCreate; each redraw copies it and lays a text bitmap from
 * createTextImage on top, so the still itself is never changed. Every edit stores the text and
 * redraws at once. Sharing renders the card again, writes it under the app's files and fills the
 * sharing controller before opening it.
 */
package com.ixtenix.talkingsantaginger.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtenix.engine.animation.AnimationImage;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.view.sharinglist.ImageSharingController;
import com.ixtenix.talkingsantaginger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The postcard screen: the still of the postcard ("stillPhoto") with the text from prefs
 * "lastText" drawn on it. Editing the text keeps it under "lastText" for the next postcard. Share
 * saves the card as a JPEG and opens the sharing list for it.
 */
public class Photo extends Activity {

	private Bitmap still;
	private ImageView photoView;
	private EditText textView;
	ImageSharingController sharingController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);

		still = new AnimationImage(getIntent().getStringExtra("stillPhoto"), 0).getBitmap();
		photoView = (ImageView) findViewById(R.id.photoImage);
		textView = (EditText) findViewById(R.id.photoText);
		// The text is set before the watcher is added, so loading it neither writes the prefs nor
		// redraws twice.
		textView.setText(getPrefs().getString("lastText", getString(R.string.photo_default_text)));
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// commit() writes on every keystroke, so the last text survives even if the screen
				// closes mid-edit.
				getPrefs().edit().putString("lastText", s.toString()).commit();
				showCard();
			}
		});
		showCard();

		sharingController = new ImageSharingController(TalkingFriendsApplication.getMainProxy(),
				(ViewGroup) findViewById(R.id.photoSharingContainer));
		findViewById(R.id.photoShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	private Bitmap createCard() {
		// The copy is mutable so a Canvas can draw on it; drawing on still would pile text from
		// earlier edits.
		Bitmap card = still.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(card).drawBitmap(createTextImage(textView.getText().toString(), still), 0, 0, null);
		return card;
	}

	private void showCard() {
		photoView.setImageBitmap(createCard());
	}

	/** Saves the card as a JPEG in the app's files and opens the sharing list for it. */
	void share() {
		File dir = new File(getFilesDir(), "postcards");
		// The millisecond timestamp gives each share its own file name.
		File jpeg = new File(dir, "postcard_" + System.currentTimeMillis() + ".jpg");
		// The directory is made before the stream opens; on failure the open throws and the
		// IOException is rethrown unchecked.
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(jpeg)) {
			createCard().compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save " + jpeg, e);
		}
		sharingController.shareSubject = getString(R.string.photo_subject);
		sharingController.shareText = textView.getText().toString();
		sharingController.shareImageUri = Uri.fromFile(jpeg);
		sharingController.mimeType = "image/jpeg";
		sharingController.open();
	}

	@Override
	public void onBackPressed() {
		// An open sharing list takes the back key first; only otherwise does the screen close.
		if (!sharingController.handleBackKey()) {
			super.onBackPressed();
		}
	}

	/**
	 * Draws the text, white with a dark outline, centred near the bottom of a transparent bitmap
	 * of the given bitmap's size; the text size shrinks until every line fits the width.
	 */
	public static Bitmap createTextImage(String text, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// String.split drops trailing empty lines; empty text gives one empty line.
		String[] lines = text.split("\n");
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		// Example: height 480 starts at size 48.
		float size = height / 10f;
		paint.setTextSize(size);
		for (String line : lines) {
			// Each line is measured at the starting size, so the result is the smallest scale any
			// line needs: a 700-pixel line on a 640-wide bitmap limit of 576 gives 48 × 576 / 700,
			// about 39.5.
			float lineWidth = paint.measureText(line);
			if (lineWidth > width * 0.9f) {
				size = Math.min(size, size * width * 0.9f / lineWidth);
			}
		}
		paint.setTextSize(size);
		Canvas canvas = new Canvas(image);
		// The first baseline is placed so the last one sits half a size above the bottom: two
		// lines at size 48 on 480 land at 398.4 and 456.
		float y = height - size * 0.5f - (lines.length - 1) * size * 1.2f;
		for (String line : lines) {
			// The outline is drawn first and the white fill over it, so only a dark rim shows
			// around each glyph.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(size / 8f);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(line, width / 2f, y, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawText(line, width / 2f, y, paint);
			y += size * 1.2f;
		}
		return image;
	}
}

package com.example.jiegehelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The editing screen, driven through its real layout and buttons. */
@RunWith(RobolectricTestRunner.class)
public class HandlerActivityTest {
	private final Uri picture = Uri.parse("content://media/external/images/media/7");

	private HandlerActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandlerActivity.class);
		return Robolectric.buildActivity(HandlerActivity.class, intent.putExtra("url", picture)).setup().get();
	}

	@Test
	public void showsThePickedPicture() {
		ShadowBitmapFactory.provideWidthAndHeightHints(picture, 200, 150);
		ImageView img = start().findViewById(R.id.img);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals("Bitmap for " + picture, shadowOf(shown).getDescription());
		assertEquals(200, shown.getWidth());
	}
}

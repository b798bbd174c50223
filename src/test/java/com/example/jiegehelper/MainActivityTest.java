/*
 * Checks MainActivity's round trip from the picture request to HandlerActivity. setupActivity runs
 * onCreate, and the fields capture the pick intent it starts. Each test feeds a result back with
 * receiveResult and reads the next started activity. JUnit builds a new instance for each test, so
 * every test gets a fresh activity.
 */
package com.example.jiegehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start: the launcher asks for a picture and hands the picked one to HandlerActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	private final ShadowActivity shadow = shadowOf(activity);
	/**
	 * Field initialisers run in order, so the pick intent is read after setup has started it.
	 */
	private final Intent pick = shadow.getNextStartedActivity();

	@Test
	public void pickedPictureOpensInHandler() {
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent started = shadow.getNextStartedActivity();
		assertEquals(HandlerActivity.class.getName(), started.getComponent().getClassName());
		// The picked Uri is expected to pass through unchanged as the "url" extra.
		assertEquals(picked, started.getParcelableExtra("url"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelStartsNothing() {
		// Null data is acceptable because onActivityResult reads data only on RESULT_OK.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		// The launcher finishes whether or not a picture was picked.
		assertTrue(activity.isFinishing());
	}
}

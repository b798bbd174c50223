package com.example.jiegehelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Launcher: asks for a picture and opens the picked one in HandlerActivity as its "url" extra.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel can return null data, so only a confirmed pick starts the editor. The launcher
		// finishes either way.
		if (resultCode == RESULT_OK) {
			startActivity(new Intent(this, HandlerActivity.class).putExtra("url", data.getData()));
		}
		finish();
	}
}

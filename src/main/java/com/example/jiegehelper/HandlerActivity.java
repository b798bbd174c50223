/*
 * Shows a picture loaded from the URI in the "url" extra and lets the user stack MyTextView text
 * layers in fl. The user can add a layer, edit or remove the topmost one through a dialog, then
 * flatten fl into one bitmap that is saved to the media store and offered through a share chooser.
 * Only children at index 2 and above are treated as text layers, so the first two children of fl
 * are never cast, edited or removed. Before a new layer is added or the dialog opens, the current
 * top layer is locked so that its next draw merges its drag offset into its text position.
 */
package com.example.jiegehelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.FileNotFoundException;
import java.io.IOException;

public class HandlerActivity extends Activity {
	private ImageView img;
	private FrameLayout fl;
	/**
	 * Read once in onCreate and used to size every text layer added later.
	 */
	private int screenHeight=0;
	private Button btAdd,btComplete,btEdit;
	private LinearLayout ll;
	MyTextView tv;
	Dialog dialog;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handler);
		fl = findViewById(R.id.fl_hander);
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		ll = findViewById(R.id.ll_handler);
		img = findViewById(R.id.img);
		btAdd = findViewById(R.id.bt_handler_add);
		btComplete = findViewById(R.id.bt_handler_complete);
		btEdit = findViewById(R.id.bt_handler_hanler);
		btEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showMyDialog();

			}
		});
		btAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The top child's index; it counts as a text layer only when it is above the first
				// two children.
				int index = fl.getChildCount()-1;
				if(index>1){
					MyTextView myView = (MyTextView) fl.getChildAt(index);
					// Locking the old top layer fixes its dragged position before a new layer
					// covers it and takes the touches.
					myView.setLock(true);
				}
				// This local shadows the tv field, which stays unset.
				MyTextView tv=new MyTextView(HandlerActivity.this);
				
				float density = getApplicationContext().getResources()
		                .getDisplayMetrics().density;   
				// Converts 45dp to pixels with rounding; at density 2.0 this is 45*2+0.5=90.5,
				// truncated to 90 px.
				int actionBarHeight = (int) (45 * density + 0.5f);
				// The layer fills the width and the screen height minus that 90 px strip, so the
				// text can be dragged anywhere in that area.
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight-actionBarHeight));
				fl.addView(tv);

        		
			}
		});
		url = (Uri) this.getIntent().getExtras().get("url");
		ContentResolver cr = this.getContentResolver();

		Bitmap bm = null;
		// If loading fails, bm stays null and setImageBitmap(null) leaves the ImageView empty.
		try {
			bm = MediaStore.Images.Media.getBitmap(cr, url);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		img.setImageBitmap(bm);
		
		btComplete.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// INVISIBLE, unlike GONE, keeps ll's space, so nothing in the layout moves between
				// hiding it and capturing fl.
				ll.setVisibility(View.INVISIBLE);
				fl.setDrawingCacheEnabled(true);
				fl.buildDrawingCache();
				Bitmap bitmap=Bitmap.createBitmap(fl.getDrawingCache());
				// Adds the bitmap as a new media store image titled "ias" with an empty
				// description and returns its content URI as a string.
				String pathUri=MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, "ias", "");
		        fl.setDrawingCacheEnabled(false);
		        ll.setVisibility(View.VISIBLE);
		        // pathUri is null if the media store insert fails; then there is nothing to share.
		        if(pathUri!=null)
		        shareSingleImage(pathUri);
				
			}
		});
		
	}

	Uri url;

	/**
	 * Builds the edit dialog for the topmost text layer and stores it in the dialog field so that
	 * the remove button can close it.
	 */
	protected void showMyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改当前图层");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		Button btRemove=view.findViewById(R.id.bt_dialog_remove);
		btRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = fl.getChildCount()-1;
				// Only a text layer is removed, so the first two children of fl survive any number
				// of presses.
				if(index>1)
				fl.removeViewAt(index);
				// The dialog field is assigned when the builder creates the dialog, which is
				// before any button can be pressed.
				dialog.dismiss();
			}
		});
		final EditText edText = view.findViewById(R.id.ed_dialog_text);
		final SeekBar sbTextSize=view.findViewById(R.id.sb_dialog);
		final RadioGroup rgTextColor=view.findViewById(R.id.rg_handelr);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This dialog is the callback parameter, which shadows the field.
				dialog.dismiss();
				String text = edText.getText().toString();
				int index = fl.getChildCount()-1;
				if(index>1){
					MyTextView view = (MyTextView) fl.getChildAt(index);
					// An empty field keeps the layer's current text.
					if(text!=null && text.length()!=0){
						view.setMyText(text);
					}
					int progress = sbTextSize.getProgress();
					// A progress of 0 leaves the size unchanged; any other value becomes the Paint
					// text size in pixels, so a progress of 40 means 40 px.
					if(progress!=0){
						view.setMyTextSize(progress);
					}
					int textColorId = rgTextColor.getCheckedRadioButtonId();
					// getCheckedRadioButtonId returns -1 when no colour is chosen, so the current
					// colour is kept.
					if(textColorId>0){
						switch (textColorId) {
						case R.id.rg_radio_black:
							view.setMyTextColor(Color.BLACK);
							break;
						case R.id.rg_radio_white:
							view.setMyTextColor(Color.WHITE);
							break;
						case R.id.rg_radio_puple:
							view.setMyTextColor(Color.parseColor("#8B008B"));
							break;
						case R.id.rg_radio_green:
							view.setMyTextColor(Color.GREEN);
							break;
						case R.id.rg_radio_yellow:
							view.setMyTextColor(Color.YELLOW);
							break;
						case R.id.rg_radio_red:
							view.setMyTextColor(Color.RED);
							break;

						default:
							break;
						}
					}
				}
			}
		});
		dialog = builder.create();
		dialog.show();
		// The top layer is locked as the dialog opens, so any drag done before editing is merged
		// into its position.
		int index = fl.getChildCount()-1;
		if(index>1){
			MyTextView myView = (MyTextView) fl.getChildAt(index);
			myView.setLock(true);
		}
	}
	/**
	 * path is the content URI string returned by the media store insert; the chooser lets the user
	 * pick the target app.
	 */
	public void shareSingleImage(String path){  
	    Intent intent = new Intent();  
	    intent.setAction(Intent.ACTION_SEND);  
	    Uri imageUri =Uri.parse(path);  
	    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	    intent.setType("image/*");    

	    startActivity(Intent.createChooser(intent, "分享到"));  
	}
	
}

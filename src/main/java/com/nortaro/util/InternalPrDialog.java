/*
 * Keeps promotion data for an exit-confirmation dialog. When a network is available,
 * initConfirmDialog picks a cache folder. It loads the promotion string from SharedPreferences or
 * refreshes it through WSConsumeHelper, then starts background image loads. ShowDialogConfirmExit
 * later reads the same stored string to build the exit dialog, with four image buttons and yes, no
 * and rate buttons, and rescales it to the screen. The string splits on INSIDE_APP_SEPARATOR into
 * alternating entries: images at indexes 0, 2, 4 and 6, each followed by its link.
 */
package com.nortaro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortaro.jewelssaga.GameHelper;
import com.nortaro.jewelssaga.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InternalPrDialog {

	private final String APP_ID = "11";
	private final String CACHE_FOLDER = "JewelsSagaCache";
	private final String SHARE_PREF_PR_APPS = "PrApps_JewelsSaga";
	private final String PR_DATA = "PrAppsData_JewelsSaga";

	private final String INSIDE_APP_SEPARATOR = "@__@";
	private Activity parentActivity;
	/**
	 * Set only by initConfirmDialog when a network is available.
	 */
	private File cacheDir;
	private int indexImg = 0;
	/**
	 * Array index of the link for the next image button; it starts at 1 and steps by 2.
	 */
	private Integer indexAppLink = 1;
	
	public InternalPrDialog(Activity _parentActivity) {
		parentActivity = _parentActivity;
	}
	
	public void initConfirmDialog(){
		try{
			if(GameHelper.isHaveNetwork(parentActivity)){
				SharedPreferences prefs;
				SharedPreferences.Editor editor = null;

		    	// Uses external storage when it is mounted, otherwise the app's private cache
		    	// directory.
		    	if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
                	cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), CACHE_FOLDER);
                }else{
                	cacheDir = parentActivity.getCacheDir();
                }
                
                if(!cacheDir.exists()) cacheDir.mkdirs();
		    	
				String myGameData = "";
				
				prefs = parentActivity.getSharedPreferences(SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
				myGameData = prefs.getString(PR_DATA, "");
				
				int ranVal= new Random().nextInt(5);
				// Refresh the data from the network when none is stored, otherwise on about one call in five
		    	if("".equals(myGameData) || ranVal == 0){
		    		myGameData = WSConsumeHelper.callInternalPr(parentActivity, APP_ID);
		    		editor = prefs.edit();
		    		editor.putString(PR_DATA, myGameData);
			    	editor.commit();		    		
		    	}
		    	
		    	// At least seven entries are needed here; a shorter string throws, and the empty
		    	// catch ends the method after the earlier loads have started.
		    	String[] arrMyApp = myGameData.split(INSIDE_APP_SEPARATOR);		
				
				for(int i = 0; i < 4; i++){
					System.out.println("get pr image");
					// These loads only prefetch, because the plain PhotoLoader does nothing with
					// the bitmap it returns.
					new PhotoLoader().execute(cacheDir, arrMyApp[i*2]);	
				}
			}
		}catch(Exception e){
		}
	}

	//Show dialog confirm exit
	public void ShowDialogConfirmExit(){

		final Dialog dialog = new Dialog(parentActivity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm_exit);

		LinearLayout pnlMoreApps = (LinearLayout)dialog.findViewById(R.id.pnlMoreApps);

		String myGameData ="";
		List<ImageView> lstPrImg = new ArrayList<ImageView>();
		Boolean isShowIcons = false;

		try {
				SharedPreferences prefs = parentActivity.getSharedPreferences(SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
				myGameData = prefs.getString(PR_DATA, "");

				// With no stored data the panel is hidden, which also halves the container height
				// further down.
				if("".equals(myGameData)){
					pnlMoreApps.setVisibility(LinearLayout.GONE);
				}else{
					try{
						final String[] arrMyApp = myGameData.split(INSIDE_APP_SEPARATOR);

						// Load bitmap in cache
						final int[] arrImgId = new int[]{ R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4};
						// Links sit right after each image entry
						indexAppLink = 1;
						// The field indexImg is read as each load starts, so each load gets its
						// own image entry.
						for(indexImg = 0; indexImg < arrImgId.length; indexImg++) {
							final ImageView imgPr = (ImageView) dialog.findViewById(arrImgId[indexImg]);

							// Each image is set when its background load ends, so the dialog shows at once.
							new PhotoLoader() {
								@Override
								protected void onPostExecute(Bitmap bitMap) {
									imgPr.setImageBitmap(bitMap);
								}
							}.execute(cacheDir, arrMyApp[indexImg * 2]);
							// The link index is stored on the view because indexAppLink keeps
							// changing. Buttons one to four get links 1, 3, 5 and 7, and a missing
							// link index throws into the catch that hides the panel.
							imgPr.setTag(indexAppLink);
							indexAppLink += 2;
							imgPr.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opening a promoted app also closes the dialog and ends the
									// activity, as the yes button does.
									Helper.gotoApp(parentActivity, arrMyApp[(Integer)imgPr.getTag()]);
									dialog.dismiss();
									parentActivity.finish();
								}
							});
							lstPrImg.add(imgPr);
						}
						isShowIcons = true;
						pnlMoreApps.setVisibility(LinearLayout.VISIBLE);
					}catch(Exception ex){
						ex.printStackTrace();
						pnlMoreApps.setVisibility(LinearLayout.GONE);
					}
				}
		} catch (Exception e) {
			pnlMoreApps.setVisibility(LinearLayout.GONE);
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
		Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				parentActivity.finish();
			}
		});

		Button btnRateApp = (Button)dialog.findViewById(R.id.btnRateApp);
		btnRateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Helper.gotoApp(parentActivity);
			}
		});

		Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Must run before GameHelper.displayWidth and the related values are read below.
		GameHelper.initSizeParam(parentActivity);
		List<View> lstDialogControl = new ArrayList<View>();
		lstDialogControl.add(btnYes);
		lstDialogControl.add(btnNo);
		lstDialogControl.add(btnRateApp);
		for(ImageView img : lstPrImg){
			lstDialogControl.add(img);
		}

		LinearLayout containerPr = (LinearLayout)dialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams  oldParam = containerPr.getLayoutParams();
		// Scales the size from a 640 by 960 layout to the screen, divided by displayScale. For
		// example, width 640 on a 1280-wide display with scale 2 stays 640.
		int newWidth  = (int)(oldParam.width * GameHelper.displayWidth / 640 / GameHelper.displayScale);
		int newHeight = (int)(oldParam.height * GameHelper.displayHeight / 960 / GameHelper.displayScale);

        if(!isShowIcons){
            newHeight = newHeight / 2;
        }
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
		containerPr.setLayoutParams(params);
		GameHelper.resizeControls(lstDialogControl, parentActivity);
	}
	
	private class PhotoLoader extends AsyncTask<Object, Void, Bitmap> {
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			
			// Expects the cache File followed by the image URL string, the order every execute
			// call here uses.
			return Helper.getBitmapFromUrl((File)params[0], (String)params[1]);
		}
		
	}
}

/*
 * Hosts the libGDX game in a fullscreen Android activity and serves the game's platform requests:
 * ads, store links, dialogs, level data and Facebook sharing. onCreate records launch statistics
 * and builds a RelativeLayout holding the game view and a bottom banner. It also prepares an
 * interstitial and the StartApp splash, then creates GameHelper, the UI-thread handler, the
 * Facebook lifecycle helper and the exit dialog. UI requests are posted to uiThread or the ad
 * handler so they run on the main thread, while level and result submissions run on new background
 * threads through GameHelper. Lifecycle callbacks are forwarded to StartAppAd and
 * UiLifecycleHelper.
 */
package com.nortaro.jewelssaga;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortaro.util.Helper;
import com.nortaro.util.InternalPrDialog;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Implements IActivityRequestHandler, and this instance is passed to the PikachuApp constructed in
 * onCreate.
 */
public class PikachuActivity extends AndroidApplication implements
		IActivityRequestHandler {
	
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private UiLifecycleHelper uiHelper;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Sends every Facebook session status change to onSessionStateChange; it is registered through
	 * the UiLifecycleHelper created in onCreate.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	/**
	 * Message codes read by handler; showAds picks one of them.
	 */
	private final int SHOW_ADS =1;
	private final int HIDE_ADS = 0;
	private final String ADV_KEY = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private final String MORE_APP = "NortaRo";
	protected AdView adView;
	/**
	 * Built when the activity object is constructed, so it is bound to the main looper and the
	 * banner visibility always changes on the UI thread whatever thread calls showAds; unknown
	 * codes are ignored.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_ADS:
				adView.setVisibility(View.GONE);
				break;
			case SHOW_ADS:
				adView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	private GameHelper gameHelper;
    private Handler uiThread;       // UI thread handler
    /**
     * Constructed with this activity at field initialisation; onResume, onPause and the
     * instance-state callbacks forward to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private InterstitialAd interstitial;
    private final String SMART_WALL_KEY = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	private InternalPrDialog internalPrDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PikachuApp.platform = PikachuApp.Platform.Android;
		
		// ----------------------------------------------------------------------- //
		SharedPreferences preferences = getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor = preferences.edit();
        long dateFirstLaunch = preferences.getLong("date_firstlaunch", 0);
        if(dateFirstLaunch == 0){
        	editor.putLong("date_firstlaunch",  System.currentTimeMillis());
        }
        editor.putInt("launch_count", preferences.getInt("launch_count", 0) + 1);
        // commit writes synchronously, so both values are stored before the game view is built.
        editor.commit();
		// ----------------------------------------------------------------------- //
		
		
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Sensors are off, the wakelock keeps the screen on while playing, and GL20 is requested.
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
		cfg.useGL20 = true;

		RelativeLayout layout = new RelativeLayout(this);
		// requestWindowFeature must run before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// initializeForView returns the game view instead of setting it as content, so it can
		// share a layout with the banner.
		View gameView = initializeForView(new PikachuApp(this), cfg);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(ADV_KEY);
		AdRequest requestAdv = new AdRequest.Builder().build();
		adView.loadAd(requestAdv);
		// The game view is added first so the ad view added later is drawn above it.
		layout.addView(gameView);
		
			// Create an ad.
		    interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(SMART_WALL_KEY);
		    // Reloading after each close means a fresh interstitial is usually ready for the next
		    // showStartApp call.
		    interstitial.setAdListener(new AdListener() {
		      @Override
		      public void onAdLoaded() {
		        
		      }
		      @Override
		      public void onAdClosed() {
		    	  loadAd();
		      }
		    });
		    loadAd();
			
		
		// StartApp init and splash errors are caught so they cannot stop the rest of onCreate.
		try {
			// StartApp SDK
			  StartAppAd.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
			  StartAppAd.showSplash(this, savedInstanceState);
		} catch (Exception e) {
			// StartApp failures are ignored
		}
		// The banner wraps its content and is pinned to the bottom centre over the game.
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		layout.addView(adView, adParams);
		setContentView(layout);
		
		gameHelper = new GameHelper(this);
		uiThread = new Handler();
		// Starts a background GameHelper.updateLevel call as soon as the helper exists.
		updateLevel();
	
	    // UiLifecycleHelper needs this onCreate call first and then the matching resume, pause,
	    // save, destroy and activity-result calls below.
	    uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
	    internalPrDialog = new InternalPrDialog(this);
	    // The dialog setup is posted, so it runs on the main thread after onCreate returns.
	    initConfirmDialog();
	}

	@Override
	public void showAds(boolean show) {
		handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS );
	}

	@Override
	public void gotoApp() {
		// After Helper.gotoApp, finish closes this activity.
		Helper.gotoApp(this);
		finish();
	}
	
	@Override
	public void moreApp() {
    	// Tries the store app's developer page first, then the web store page if no activity can
    	// open it, and finally shows a toast if both fail.
    	final Intent aIntent = new Intent(Intent.ACTION_VIEW);
    	aIntent.setData( Uri.parse("market://developer?id="+MORE_APP));
    	if(!MyStartActivity(aIntent))
    	{
    		aIntent.setData( Uri.parse("https://play.google.com/store/apps/developer?id="+MORE_APP));
    		if(!MyStartActivity(aIntent))
    		{	    			
    			Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
    		}
    	}			
	}
	
	/**
	 * Returns false only for ActivityNotFoundException; any other exception from startActivity
	 * propagates.
	 */
	private boolean MyStartActivity(Intent aIntent) {
	    try
	    {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}

	@Override
	public void submitScore(final int score) {
		uiThread.post(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});

	}

	@Override
	public void getGlobalHighscores(final int rank) {
		
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	@Override
	public void getRankingForUser() {
		uiThread.post(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
	}

	@Override
	public void getRanking() {
		uiThread.post(new Runnable() {
			
			@Override
			public void run() {				
				
			}
		});
	}

	@Override
	public void changeUserName(final String userName, final String email) {
		uiThread.post(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
	}

	@Override
	public void showOkDialog(final IConfirmHandler handler, final int msgid) {
		uiThread.post(new Runnable() {			
			@Override
			public void run() {
				int content_id;
				// msgid 1 selects the taken-username text; any other value selects the
				// invalid-username text.
				if (msgid==1) {
					content_id = R.string.taken_userName;
				}
				else {
					content_id = R.string.invalid_username;
				}
				AlertDialog dialog = new AlertDialog.Builder(PikachuActivity.this)
					.setTitle(R.string.alertTitle)
					.setMessage(content_id)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the OK button calls handler.yes; cancelling the dialog another
							// way (e.g. with back, since AlertDialogs are cancelable by default)
							// does not call it.
							handler.yes();
							dialog.cancel();
						}
					}).create();
				dialog.show();				
			}
		});
	}
	
	@Override
	public void showRateDialog() {
		uiThread.post(new Runnable() {			
			@Override
			public void run() {				
				// Shows the exit-confirmation dialog of InternalPrDialog on the main thread.
				ShowDialogConfirmExit();
			}
		});
	}
	
	/**
	 * Builds a new request for each load; it is called at startup, after every close and when
	 * showStartApp finds no ad loaded.
	 */
	private void loadAd() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	}

	@Override
	public void showStartApp() {
		uiThread.post(new Runnable() {			
			@Override
			public void run() {
				Random rand = new Random();
				// nextInt(3) yields 0, 1 or 2, and only 1 goes on, so about one call in three
				// tries to show the interstitial; if none is loaded, that call starts a load
				// instead.
				int _random = rand.nextInt(3);
				try {
					if(_random==1){		
						if (interstitial.isLoaded()) {
					  		interstitial.show();
					  		} else {
						  		loadAd();
					  		}
					}
				} catch (Exception e) {
					// ad failures are ignored
				}
			}
		});
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	    // The current state of an opened or closed active session is passed to
	    // onSessionStateChange on each resume; a null session or any other state is skipped.
	    Session session = Session.getActiveSession();
	    if (session != null &&
	           (session.isOpened() || session.isClosed()) ) {
	        onSessionStateChange(session, session.getState(), null);
	    }
	    uiHelper.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	    uiHelper.onPause();
	}	
	
	// ----------------------------------------------------------------------- //
	@Override
	public String readUpdateLevel(int level) {
		// Runs synchronously on the caller's thread, unlike submitWin and submitFail.
		return gameHelper.readUpdateLevel(this, level);
	}

	@Override
	public void submitWin(final int level, final int move, final int score, final int fail) {
		// Each call starts its own thread, so concurrent submissions have no set order.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				gameHelper.submitWin(PikachuActivity.this, level, move, score, fail);
			}
		}).start();
	}

	@Override
	public void submitFail(final int level, final int item) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				gameHelper.submitFail(PikachuActivity.this, level, item);
			}
		}).start();
	}

	private void updateLevel() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				gameHelper.updateLevel(PikachuActivity.this);				
			}
		}).start();
	}

	// ----------------------------------------------------------------------- //
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		startAppAd.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// StartApp restores its state before the superclass restore runs.
		startAppAd.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
	    // The banner is destroyed before the activity is torn down.
	    adView.destroy();
	    super.onDestroy();
	    uiHelper.onDestroy();  
	}
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		  // Only logs; a state that is neither opened nor closed produces no output.
		  if (state.isOpened()) {
		        Log.i("my error", "Logged in...");
		    } else if (state.isClosed()) {
		        Log.i("my error", "Logged out...");
		    }    
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The share-dialog callback only logs the error or success; afterwards the active session,
	    // when there is one, also receives the result.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }
	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });	    
		if ( Session.getActiveSession()!=null) {			
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void postOnFacebook(final int score, final int mode, final int level, final int star) {
		uiThread.post(new Runnable() {			
			@Override
			public void run() {
				// Shows a toast when GameHelper reports no network.
				if (!GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				 if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
					        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					 	String mStar = "one";
					 	if(star==2) mStar = "two";
					 	else if(star==3) mStar = "three";
					 	String mName = (mode==1)?("Awesome! I have passed level "+level):("Awesome! I got "+score+" points in Endless mode.");
					 	String mDescription = (mode==1)?"I have passed level "+level+" and got "+score+" points with "+mStar+" star.":"I got "+score+" points with "+mStar+" star in Endless mode.";
					 	FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(PikachuActivity.this)
					            .setApplicationName("Jewels Saga")
					            .setName(mName)
					            .setCaption("Jewels Saga – a challenging adventure for hunting Treasure!")
					            .setDescription(mDescription)
					            .setPicture("http://images.example/logo/jewelssaga.png")
					            .setLink("https://play.google.com/store/apps/details?id=com.nortaro.jewelssaga")
					            .build();
					        // The pending call returned by present() is tracked by uiHelper so
					        // onActivityResult can route its result to the callback above.
					        uiHelper.trackPendingDialogCall(shareDialog.present());					
				 }			
			}
		});		
	}
	
	//-------------------------Dialog confirm exit game---------------	
	private void initConfirmDialog() {
		uiThread.post(new Runnable() {			
			@Override
			public void run() {
				// Runs on the main thread because the dialog is created there.
				internalPrDialog.initConfirmDialog();
			}
		});
	}
		
	private void ShowDialogConfirmExit(){
		// Called from showRateDialog's posted runnable, so it runs on the main thread.
		internalPrDialog.ShowDialogConfirmExit();
	}
}

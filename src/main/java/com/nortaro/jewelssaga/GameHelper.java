/*
 * Android-side helper that keeps a random per-install user name and a level-data version code,
 * sends encrypted play statistics to the game server, and downloads replacement level files. The
 * constructor loads or creates the name and decides whether bundled assets or previously
 * downloaded files are newer. readUpdateLevel serves a downloaded level only when that
 * construction-time check preferred stored files. Static members compute a display scale against a
 * 640x960 layout and resize views. Network calls block the calling thread and print, rather than
 * throw, any exception.
 */
package com.nortaro.jewelssaga;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

public class GameHelper {
	public static final String GAME_URL = "http://game.studio.example/";
	/**
	 * Holds 62 characters, and randomString indexes it with nextInt(62), so the length and that
	 * bound must change together.
	 */
	private static String character="abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";  
	private static int GAME_ID = 1;
	private static int UPDATE_DAY = 2; // days between level updates
	/**
	 * Stays 0 until initSizeParam runs; resizeControls calls initSizeParam first.
	 */
	public static float displayScale = 0;
	public static int displayWidth = 0;
	public static int displayHeight = 0;
	
	private String userName = "";
	private Crypto crypto = null;
	private int versionCode = 1;
	/**
	 * True when the bundled level assets are at least as new as any stored download;
	 * readUpdateLevel then returns "" so bundled levels are used.
	 */
	private boolean bAsset = true;
	
	public GameHelper(Context context){
		
		crypto = new Crypto();
		SharedPreferences prefs = context.getSharedPreferences("Update", 0);
		userName = prefs.getString("userName", "");
		// An empty stored name means first run; the generated name is committed so later launches
		// report the same user.
		if (userName.equals("")){
			userName = randomString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("userName", userName);
			editor.commit();
		}
		// The game_code string resource must parse as an int, or construction throws
		// NumberFormatException.
		versionCode = Integer.parseInt(context.getString(R.string.game_code));
		bAsset = true;
		// A stored code above the bundled one means downloaded files are newer; bundled 3 and
		// stored 5 give versionCode 5 and bAsset false.
		if (prefs.getInt("VersionCode", 1) > versionCode){
			versionCode = prefs.getInt("VersionCode", 1);
			bAsset = false;
		}
	}
	public static String randomString(){
		Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = 15;
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            tempChar = character.charAt(generator.nextInt(62));
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
	}
	public void uploadScore(Context context, int level, int move, int score, int fail){
		if (!isHaveNetwork(context)) return;
		String link;
		// Fields are joined with "||", encrypted and Base64-encoded, then URL-encoded because
		// Base64 output can contain '+', '/' and '='.
		link = GAME_ID + "||" + level + "||" + userName + "||" + move + "||" + score +
				"||" + fail;
		try {
			link = crypto.encryptAsBase64(link.getBytes("ASCII"));
			link = GAME_URL + "Statistic.aspx?info=" + URLEncoder.encode(link, "UTF-8");
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Unlike submitWin, this call reads no response code after connecting.
			conn.setReadTimeout(500); // milliseconds
			conn.setConnectTimeout(1000); // milliseconds
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static boolean isHaveNetwork(Context context){
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
			return true;
		else
			return false;
	}
	public void updateLevel(Context context) {
		if (!isHaveNetwork(context)) return;
		SharedPreferences prefs = context.getSharedPreferences("Update", 0);
		long lastUpdate = prefs.getLong("LastUpdate", 0);
		// Throttles checks to one per two days: 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which
		// still fits in an int; a missing LastUpdate of 0 lets the first check run.
		if (System.currentTimeMillis() < UPDATE_DAY * 24 * 60 * 60 * 1000 + lastUpdate) return;
		System.out.println("Update level");
		String link = GAME_ID + "||" + versionCode;
		try {
			link = crypto.encryptAsBase64(link.getBytes("ASCII"));
			
			link = GAME_URL + "Update.aspx?info=" + URLEncoder.encode(link, "UTF-8");
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(1500); // milliseconds
			conn.setConnectTimeout(2000); // milliseconds
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			//Get the result
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String inputLine;
				StringBuffer content = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					// readLine strips line terminators, so the joined content, and any file
					// written from it, has no line breaks.
					content.append(inputLine);
				}
				in.close();
				// Response: version###file@@@content###file@@@content...
				String[] arrTemp = content.toString().split("###");
				// A reply without "###" leaves versionCode unchanged, but LastUpdate is still
				// stamped below.
				if (arrTemp.length > 1)
				{
					versionCode = Integer.parseInt(arrTemp[0]);
					for (int i = 1; i < arrTemp.length; i++){
						String[] arFile = arrTemp[i].split("@@@");
						// Entries that do not split into exactly a name and a body are skipped,
						// including bodies that themselves contain "@@@".
						if (arFile.length != 2) continue;
						FileOutputStream outputStream;
						outputStream =  context.openFileOutput(arFile[0], Context.MODE_PRIVATE);
						// getBytes uses the platform default charset.
						outputStream.write(arFile[1].getBytes());
						outputStream.close();
					}	
				}
				// LastUpdate and VersionCode are saved only after an HTTP 200 reply, so a failed
				// attempt is retried on the next call.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("LastUpdate", System.currentTimeMillis());
				// bAsset is not changed here, so this instance's readUpdateLevel keeps its
				// constructor decision; new downloads are preferred only once a new GameHelper
				// reads the stored VersionCode.
				editor.putInt("VersionCode", versionCode);
				editor.commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String readUpdateLevel(Context context, int level) {
		if (bAsset) return "";
		// Level 7 maps to the private file "Level7.xml", the name an update entry must use.
		String file = "Level" + level + ".xml";
		File f = context.getFileStreamPath(file);
		if (!f.exists()) return "";
		try {
			FileInputStream inputStream;
			inputStream = context.openFileInput(file);
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		    StringBuilder total = new StringBuilder();
		    String line;
		    while ((line = r.readLine()) != null) {
		        total.append(line);
		    }
		    r.close();
		    inputStream.close();
		    return total.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		// "" tells the caller to fall back to bundled level data.
		return "";
	}
	
	public void submitWin(Context context, int level, int move, int score, int fail){
		if (!isHaveNetwork(context)) return;
		String link;
		link = GAME_ID + "||" + level + "||" + userName + "||" + move + "||" + score +
				"||" + fail + "||" + versionCode;
		try {
			link = crypto.encryptAsBase64(link.getBytes("ASCII"));
			link = GAME_URL + "Statistic.aspx?info=" + URLEncoder.encode(link, "UTF-8");
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			// Reading the response code waits for the server's reply; no timeouts are set, so the
			// connection's defaults apply.
			conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void submitFail(Context context, int level, int item){
		if (!isHaveNetwork(context)) return;
		String link;
		// Fail reports go to a separate StatisticF endpoint and carry the item argument instead of
		// move, score and fail counts.
		link = GAME_ID + "||" + level + "||" + userName + "||" + item + 
				"||" + versionCode;
		try {
			link = crypto.encryptAsBase64(link.getBytes("ASCII"));
			link = GAME_URL + "StatisticF.aspx?info=" + URLEncoder.encode(link, "UTF-8");
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void resizeControls(List<View> lstControl, Activity parentActivity){
		initSizeParam(parentActivity);
		for(View v: lstControl){
			ViewGroup.LayoutParams oldParam = v.getLayoutParams();
			int newWidth = (int)(oldParam.width * displayScale);
			int newHeight = (int)(oldParam.height * displayScale);
			// Each view keeps its size multiplied by displayScale, but gets fresh LinearLayout
			// params with no margins and zero weight.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
		    v.setLayoutParams(params);
		}
	}
	
	public static void initSizeParam(Activity parentActivity) {
		displayHeight = Gdx.graphics.getHeight();
		displayWidth = Gdx.graphics.getWidth();
		// Uses the smaller of the width and height ratios so 640x960 content fits; 1080x1920 gives
		// 1.6875 rather than 2.0.
		displayScale = (float)displayWidth / 640;
		if (displayScale > (float)displayHeight / 960){
			displayScale = (float)displayHeight / 960;
		}
	}
	
	/**
	 * Returns the body with line breaks removed, or "" on any non-200 status or exception.
	 */
	public static String getHttpContent(String link){
		try {
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(1500); // milliseconds
			conn.setConnectTimeout(2000); // milliseconds
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			//Get the result
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String inputLine;
				StringBuffer content = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					content.append(inputLine);
				}
				in.close();
				return content.toString();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}

// Stand-in for the Facebook SDK 3 UiLifecycleHelper, with only the members the game calls. It
// keeps the share dialog's pending call and reports its result; there is no session to follow.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode())
			return;
		if (resultCode == Activity.RESULT_OK)
			callback.onComplete(pendingCall, data == null ? null : data.getExtras());
		else
			callback.onError(pendingCall, new Exception("The share was cancelled"), null);
		pendingCall = null;
	}
}

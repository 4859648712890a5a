// Stand-in for the Facebook SDK 3 FacebookDialog, with only the members the game calls. The share
// dialog is the Facebook app's: it can be presented when an installed app answers SHARE_ACTION,
// and present() hands it the post's fields.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {
	public static final String SHARE_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
	private static final int REQUEST_CODE = 0xface;

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	/**
	 * This stub ignores the features argument and accepts any installed app that answers
	 * SHARE_ACTION, while the SDK's own check also requires the installed Facebook app to support
	 * the requested dialog features.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return context.getPackageManager().resolveActivity(new Intent(SHARE_ACTION), 0) != null;
	}

	private Activity activity;
	private Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static class ShareDialogBuilder {
		private Activity activity;
		private Intent intent = new Intent(SHARE_ACTION);

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setApplicationName(String applicationName) {
			intent.putExtra("applicationName", applicationName);
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			intent.putExtra("name", name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			intent.putExtra("caption", caption);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			intent.putExtra("description", description);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			intent.putExtra("picture", picture);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			intent.putExtra("link", link);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, intent);
		}
	}
}

package com.nortaro.util;

import android.content.Context;

import com.nortaro.jewelssaga.GameHelper;

/**
 * Calls the web services on the game's host.
 */
public class WSConsumeHelper {

	/**
	 * The apps promoted to appId: image URL and store link pairs joined by "@__@", or "" when the
	 * service can't be reached.
	 */
	public static String callInternalPr(Context context, String appId) {
		if (!GameHelper.isHaveNetwork(context))
			return "";
		return GameHelper.getHttpContent(GameHelper.GAME_URL + "InternalPr.aspx?appId=" + appId);
	}
}

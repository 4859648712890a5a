// Stand-in for the device under Robolectric: libGDX's AndroidApplication loads its native library
// when the class is first used, and Robolectric has none. Without it the backend runs whole.
package com.nortaro.stubs;

import com.badlogic.gdx.backends.android.AndroidApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {
	@Implementation
	protected static void __staticInitializer__() {
	}
}

// Stand-in for the device under Robolectric: there is no EGL to ask for OpenGL ES 2.0, so the
// answer is no, and libGDX's graphics set up their GL view without it.
package com.nortaro.stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return false;
	}
}

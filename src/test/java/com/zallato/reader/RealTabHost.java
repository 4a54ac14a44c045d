package com.zallato.reader;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's own TabHost: Robolectric's stand-in for it never switches tab contents, so these
 * empty shadows let the platform code run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * TabSpec needs its own empty shadow too, or Robolectric's own one for it would still apply.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

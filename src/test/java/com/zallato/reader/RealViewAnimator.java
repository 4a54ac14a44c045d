package com.zallato.reader;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's own ViewAnimator: Robolectric's stand-in keeps its own displayed index, which a
 * removed child does not move, so this empty shadow lets the platform code run.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}

/*
 * Both classes carry no methods, so every TabHost and TabSpec call falls through to the platform
 * code, while extending ShadowViewGroup keeps the view-group shadow for the host.
 */
package com.ixvetro.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows put tab indicators on the host instead of its TabWidget;
 * these empty shadows (robolectric.properties) let the real TabHost code run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

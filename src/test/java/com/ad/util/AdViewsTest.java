/*
 * Checks, under Robolectric, that FullscreenChromeClient does not show a custom view and instead
 * calls the view's hide callback at once.
 */
package com.ad.util;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
	@Test
	public void fullscreenChromeClientHidesCustomViewsAtOnce() {
		// A one-element array so the lambda can record that it was called.
		final boolean[] hidden = {false};
		new AdViews.FullscreenChromeClient(null).onShowCustomView(new View(RuntimeEnvironment.getApplication()), 0,
				() -> hidden[0] = true);
		assertTrue(hidden[0]);
	}
}

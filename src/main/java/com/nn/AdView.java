/*
 * A banner container that checks its requested size against the screen, asks AdManager to load an
 * ad in the background, and swaps in a new AdDisplay once one is built. setLicenseKey or
 * requestPoiAd starts a load, and displayAd or displayAdForPoi turns the returned Ad into
 * nextDisplay. showAd then moves the next ad and display into the current slots, notifies the
 * AdListener and reports an impression. On each failure, the shown ad's refresh time is set to a
 * delay that doubles, up to 16. Several flags are package-visible, and refreshRunnable is built
 * with this view.
 */
package com.nn;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.nn.entity.Ad;
import com.nn.utils.AdOnUrlUtil;
import com.nn.utils.ClearCacheUtil;
import com.nn.utils.PhoneStateUtils;
import com.nn.utils.VPLog;

/**
 * @category This class represents the apps' Ad source. Apps can request Ad via
 *           this class
 */
public final class AdView extends RelativeLayout {
	/**
	 * Stays null until setLicenseKey or requestPoiAd passes the size check, or the one-argument
	 * setter is called.
	 */
	private String licenseKey = null;
	/**
	 * Written only by onWindowVisibilityChanged: true for VISIBLE, false for GONE or INVISIBLE.
	 */
	boolean windowVisible = false;
	/**
	 * Created on the first successful load request, so refreshRunnable is posted only once per
	 * view; onDetachedFromWindow removes its pending callbacks.
	 */
	Handler autoRefreshHandler;
	private AdListener adListener;
	/**
	 * Created in the constructor on the constructing thread and passed to every AdManager load
	 * call.
	 */
	Handler handler;
	Context context;
	boolean autoRefreshPaused = false;

	private AdOnPlatform platform;

	/**
	 * nextAd and nextDisplay hold the ad being prepared, and shownAd and currentDisplay hold the
	 * one on screen; showAd copies the former into the latter.
	 */
	private Ad nextAd = null;
	Ad shownAd = null;
	private AdDisplay currentDisplay = null;
	private AdDisplay nextDisplay = null;
	boolean autoRefresh = false;
	private int adWidth;
	private int adHeight;
	/**
	 * Reused buffer for getLocationOnScreen; index 1 is the view's top y coordinate.
	 */
	private int[] screenLocation = new int[2];
	private int screenHeight = 0;
	private int screenWidth = 0;
	boolean onScreen = true;
	private String userAgent;
	/**
	 * Doubled after each failure while below 16, so consecutive failures use 1, 2, 4, 8, 16, 16,
	 * and so on.
	 */
	private int retryDelay = 1;

	Runnable refreshRunnable = new AdRefreshRunnable(this);

	public AdView(Context context, AttributeSet attrs, int defStyle, int adWidth,
			int adHeight) {
		super(context, attrs, defStyle);
		// Screen size is read once here, so isValidBannerSize and updateOnScreenState use the size
		// at construction time.
		this.screenHeight = PhoneStateUtils.getScreenSize(context)
				.getScreenHeight();
		this.screenWidth = PhoneStateUtils.getScreenSize(context)
				.getScreenWidth();
		this.adWidth = adWidth;
		this.adHeight = adHeight;
		this.shownAd = null;
		this.nextAd = null;
		this.context = context;
		handler = new Handler();

		// This WebView exists only to read the default user agent, which getUserAgent() returns
		// later; it is destroyed once read.
		WebView wb = new WebView(context);
		userAgent = wb.getSettings().getUserAgentString();
		wb.destroy();

		// clear cached data older than three days
		ClearCacheUtil.clearCache(context, 3);
	}

	AdView(Context context) {
		// With width and height 0, isValidBannerSize fails, so a view built this way never starts
		// a load through setLicenseKey or requestPoiAd.
		this(context, null, 0, 0, 0);
	}

	AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0, 0);
	}

	public AdView(Context context, int adWidth, int adHeight) {
		this(context, null, 0, adWidth, adHeight);
	}

	public String getVersion() {
		return AppConfig.SDKVERSION;
	}

	/**
	 * @category you need to set your license key
	 * @param licenseKey
	 */

	public void setLicenseKey(String licenseKey, AdOnPlatform platform,
			boolean autoRefresh) {

		// When the size is rejected, nothing is stored and no request or refresh is started; only
		// the error logs are written.
		if (isValidBannerSize()) {
			this.licenseKey = licenseKey;
			this.autoRefresh = autoRefresh;
			this.platform = platform;
			AdOnUrlUtil.setPlatform(platform);
			AdOnUrlUtil.setLicensekey(licenseKey);
			AdManager.getInstance(context).loadWebviewAdAsync(this, handler);

			// Later calls reuse the existing handler and do not post refreshRunnable again.
			if (autoRefreshHandler == null) {
				autoRefreshHandler = new Handler();
				autoRefreshHandler.post(refreshRunnable);
			}
		}

	}
	
	
	private boolean isValidBannerSize() {
		
		boolean isValid = false;
		
		// The size must be at least 320 wide and 48 high, and it must fit the screen. For example,
		// 320x50 on a 480x800 screen passes, while 300x250 fails the first test on any screen.
		if (320 <= adWidth
				&& 48 <= adHeight) {

			if (screenWidth >= adWidth && screenHeight >= adHeight) {
				isValid = true;
			} else {
				Log.e("SdkAdView", "request Ad error");
				Log.e("SdkAdView", "You request banner size is "
						+ adWidth + "x" + adHeight
						+ "\nPhone screen size is " + screenWidth + "x"
						+ screenHeight);
				Log.e("SdkAdView",
						"Banner size is larger than phone size \nPlease reset your banner size which is smaller than/equal to phone size");
				Log.e("SdkAdView",
						"Banner大於手機的寬高 \n請重新設定您的Banner Size，請小於或等於手機寬高");
			}

		} else {
			Log.e("SdkAdView", "request Ad error");
			Log.e("SdkAdView", "You request banner size is "
					+ adWidth + "x" + adHeight);
			Log.e("SdkAdView",
					"Banner only has few sizes \nPlease check your banner size is available in docs.example");
			Log.e("SdkAdView",
					"Banner只有少數的sizes \n請檢查您的banner size是正確的，請到 docs.example");
		}
		
		return isValid;
	}

	/**
	 * @category you need to set an AdListener
	 * @param adListener
	 * @see AdListener
	 */

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * @category requests a new Ad manually and turns off auto refresh
	 */
	public void refreshAd() {
		// Clearing autoRefresh here also makes restartAdAutoRefresh leave the paused flag set from
		// then on.
		this.autoRefresh = false;
		AdManager.getInstance(context).loadWebviewAdAsync(this, handler);
	}

	/*
	 * Should be called in onPause. Pauses the auto refresh of the Ad.
	 */
	public void pauseAdAutoRefresh() {
		this.autoRefreshPaused = true;
	}

	/*
	 * Should be called in onResume. Resumes the auto refresh paused before,
	 * if auto refresh is enabled.
	 */
	public void restartAdAutoRefresh() {
		// Resuming only clears the pause when autoRefresh is still on.
		if (this.autoRefresh) {
			this.autoRefreshPaused = false;
		}

	}

	void requestAd() {
		// Sends a click record for shownAd with an empty external ad id.
		AdManager.getInstance(context).recordClickAsync(this, shownAd, "");
	}

	void requestAdWithExtra(String externalAdId) {
		AdManager.getInstance(context).recordClickAsync(this, shownAd,
				externalAdId);
	}

	void requestAdWithId(String adId) {
		// Sends the given ad id to AdManager's error report, not a new ad request.
		AdManager.getInstance(context).reportErrorAsync(this, adId);
	}

	void displayAd(Ad aAd) {

		VPLog.i("AdView", "displayNextAd");

		// A null ad is handled like a load failure, so the backoff also advances.
		if (aAd == null) {
			onAdLoadFailed();
		} else {
			nextAd = aAd;
			try {
				nextDisplay = new AdDisplay(context, this);

				// The display is sized to the ad's own dimensions here, while showAd adds it using
				// this view's requested size.
				final LayoutParams params = new LayoutParams(
						nextAd.getAdWidth(), nextAd.getAdHeight());
				params.addRule(CENTER_IN_PARENT);
				nextDisplay.setLayoutParams(params);
				// The current display stays on screen until showAd swaps this one in.
				nextDisplay.displayNextAd(nextAd, this);

			} catch (Exception e) {
				onAdLoadFailed();
			}
		}
	}

	/**
	 * Same as displayAd, except the POI id is forwarded to the display.
	 */
	void displayAdForPoi(Ad aAd, String poiId) {

		VPLog.i("PoiAdView", "displayNextAd");

		if (aAd == null) {
			onAdLoadFailed();
		} else {
			nextAd = aAd;
			try {

				nextDisplay = new AdDisplay(context, this);

				final LayoutParams params = new LayoutParams(
						nextAd.getAdWidth(), nextAd.getAdHeight());
				params.addRule(CENTER_IN_PARENT);
				nextDisplay.setLayoutParams(params);
				nextDisplay.displayNextAd(nextAd, this, poiId);

			} catch (Exception e) {
				onAdLoadFailed();
			}
		}
	}

	/**
	 * Notifies the listener, stores retryDelay as the refresh time, then advances the backoff. For
	 * example, three failures in a row store 1, 2 and 4, and leave retryDelay at 8.
	 */
	private void onAdLoadFailed() {

		if (adListener != null) {
			adListener.onFailedToRecevieAd(this);
		}
		// Before any ad has been shown, a blank Ad carries the delay, so shownAd is non-null after
		// the first failure.
		if (shownAd != null) {
			shownAd.setRefreshTime(retryDelay);
		} else {
			Ad nullAd = new Ad();
			nullAd.setRefreshTime(retryDelay);
			shownAd = null;
			shownAd = nullAd;
		}

		// exponential backoff. Maximum 16x
		if (retryDelay < 16) {
			retryDelay *= 2;
		}
	}

	void showAd(String poiId) {
		// The old display is removed and destroyed before the new one is added, so only one
		// AdDisplay is ever attached.
		removeAllViews();
		this.shownAd = null;
		if (currentDisplay != null) {
			currentDisplay.destroy();
		}
		this.shownAd = this.nextAd;

		this.currentDisplay = nextDisplay;

		final LayoutParams params = new LayoutParams(this.adWidth, this.adHeight);
		params.addRule(CENTER_IN_PARENT);

		addView(currentDisplay, params);

		VPLog.i("width", String.valueOf(this.adWidth));
		VPLog.i("Height", String.valueOf(this.adHeight));

		if (adListener != null) {
			adListener.onRecevieAd(this);
		}

		// report Impression
		if (!shownAd.getNotPassed()) {
			reportImpression(poiId);
		} else {
			Log.w("Sdk AdView", "Impression Failed ");
		}

	}

	private void reportImpression(String poiId) {

		Log.i("Sdk AdView", "Impression success ");
		AdManager.getInstance(context).reportImpressionAsync(this, shownAd,
				poiId);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		switch (visibility) {
		case View.GONE:
		case View.INVISIBLE:
			windowVisible = false;
			break;
		case View.VISIBLE:
			windowVisible = true;
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops pending refreshes, destroys the shown display and drops AdManager's location
		// before the superclass detaches the view.
		if (autoRefreshHandler != null) {
			autoRefreshHandler.removeCallbacks(refreshRunnable);
		}
		if (currentDisplay != null) {
			currentDisplay.destroy();
		}
		AdManager.getInstance(context).removeLocation();
		super.onDetachedFromWindow();

	}

	final void updateOnScreenState() {
		this.getLocationOnScreen(this.screenLocation);
		// Only the vertical position is checked. With a screen height of 800, y = 850 or y = -10
		// mark the view off screen, while y = 0 and y = 800 count as on screen.
		if (screenLocation[1] > this.screenHeight || screenLocation[1] < 0) {
			onScreen = false;
		} else {
			onScreen = true;
		}
	}

	/**
	 * @return the platform
	 */
	public AdOnPlatform getPlatform() {
		return platform;
	}

	/**
	 * @return the licensekey
	 */
	public String getLicenseKey() {
		return licenseKey;
	}

	/**
	 * @param licenseKey
	 *            the licensekey to set
	 */
	public void setLicenseKey(String licenseKey) {
		// Stores only the key; unlike the three-argument version, it starts no load and does not
		// update AdOnUrlUtil.
		this.licenseKey = licenseKey;
	}

	/**
	 * @return the userWidth
	 */
	protected int getUserWidth() {
		return adWidth;
	}

	/**
	 * @return the userHeight
	 */
	protected int getUserHeight() {
		return adHeight;
	}

	/**
	 * @return the userAgent
	 */
	protected String getUserAgent() {
		return userAgent;
	}

	/**
	 * @category In Poi mode , you can get Ad filter by POI ID
	 * @param licenseKey
	 *            the license key
	 * @param poiId
	 *            set a poi id for request poi ad
	 * @param platform
	 *            the platform
	 * @param autoRefresh
	 *            whether the Ad refreshes automatically
	 */

	public void requestPoiAd(String licenseKey, String poiId,
			AdOnPlatform platform, boolean autoRefresh) {

		// Same flow as setLicenseKey, but the key is not passed to AdOnUrlUtil and the load is
		// requested for the given POI id.
		if (isValidBannerSize()) {

			this.licenseKey = licenseKey;
			this.autoRefresh = autoRefresh;
			this.platform = platform;
			AdOnUrlUtil.setPlatform(platform);

			// get webviewAd by Poi
			AdManager.getInstance(context).requestPoiAdAsync(this, handler,
					poiId);

			if (autoRefreshHandler == null) {
				autoRefreshHandler = new Handler();
				autoRefreshHandler.post(refreshRunnable);
			}

		}
	}

	public Ad statusAd() {

		// Returns a new blank Ad on each call, unrelated to shownAd.
		return new Ad();
	}

}

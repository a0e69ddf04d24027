/*
 * Puts an AdViewLayout at the bottom centre of the layout's ad container and shows or hides it on
 * request. The container starts hidden. showAd and hideAd post the change to the UI thread, so
 * callers on other threads can use them.
 */
package le.yang;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.adview.AdViewLayout;

public class Cocos2dxAd {
	private static final String adId = "YOUR_ADVIEW_SDK_KEY";

	private Activity mActivity;
	private RelativeLayout mAdLayout;
	private AdViewLayout mAdViewLayout;

	public Cocos2dxAd(Activity activity) {
		mActivity = activity;
		
        // Found in the activity's current content view, so the activity must set its layout before
        // this constructor runs.
        mAdLayout = (RelativeLayout) activity.findViewById(R.id.adLayout);   
        setVisibility(mAdLayout, false); 
           
        mAdViewLayout = new AdViewLayout(mActivity, adId);   
        // The ad fills the container's width and wraps its own height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mAdLayout.addView(mAdViewLayout, layoutParams);
	}
	
    // Hides the ad by pushing its content far out of view through padding
    public void setVisibility(RelativeLayout adLayout, boolean visible) {
    	if(adLayout != null) {
	    	if(visible) {
	    		adLayout.setPadding(0, 0, 0, 0);
	    	} else {
	    		adLayout.setPadding(100000, 100000, 100000, 100000);
	    	}
    	}
    }

	public void showAd() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(mAdLayout, true);
				}
			});
		}
	}

	public void hideAd() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(mAdLayout, false);
				}
			});
		}
	}
}

/*
 * Connects to the AppConnect offers wall, opens the wall on request and turns the user's points
 * balance into in-game money. updatePoints asks for the balance, and the answer arrives in
 * getUpdatePoints, which spends all of it. Each confirmed spend passes the spent amount to native
 * code as money.
 */
package le.yang;

import android.app.Activity;
import android.util.Log;

import com.ss.AppConnect;
import com.ss.UpdatePointsNotifier;

public class Cocos2dxWaps implements UpdatePointsNotifier {
	private static final String wapsId = "YOUR_WAPS_APP_ID";
	private static final String channelId = "WAPS";

	private Activity mActivity;

	public Cocos2dxWaps(Activity activity) {
		mActivity = activity;

		// Registers the app with the wall. Later calls look up the instance with the activity
		// alone.
		AppConnect.getInstance(wapsId, channelId, activity);
	}

	public void onDestroyCallback() {
		AppConnect.getInstance(mActivity).finalize();
	}

	public void showOffers() {
		AppConnect.getInstance(mActivity).showOffers(mActivity);
	}

	public void updatePoints() {
		AppConnect.getInstance(mActivity).getPoints(this);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.d("waps",
				String.format("getUpdatePoints(): %s total %d", currencyName,
						pointTotal));
		// A positive balance is spent in full and becomes money only once the wall confirms the
		// spend, so a failed spend or a second update with the same balance credits nothing.
		if (pointTotal > 0) {
			spendPoints(pointTotal);
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.d("waps", String.format("getUpdatePointsFailed(): %s", error));
	}

	private void spendPoints(final int points) {
		AppConnect.getInstance(mActivity).spendPoints(points, new UpdatePointsNotifier() {
			@Override
			public void getUpdatePoints(String currencyName, int pointTotal) {
				// Money is credited with the amount spent, widened to a float, before the new
				// balance is handled. That balance goes back into getUpdatePoints, so any
				// remainder above zero is spent again.
				nativeEarnMoney(points);
				Cocos2dxWaps.this.getUpdatePoints(currencyName, pointTotal);
			}

			@Override
			public void getUpdatePointsFailed(String error) {
				Cocos2dxWaps.this.getUpdatePointsFailed(error);
			}
		});
	}

	private static native void nativeEarnMoney(float moneyAmount);
}

// Stand-in for the offer wall SDK's balance callback.
package com.ss;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}

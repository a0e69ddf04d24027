/*
 * Wraps the TelephonyManager fetched when it is built, and each instance() call builds a new
 * wrapper. Cell id and LAC come from a GSM cell location. MCC and MNC come from the operator code,
 * split after its third character.
 */
package com.nn.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * The serving cell; each value is "" when the radio doesn't tell it.
 */
public class CellTowerUtil {
	private final TelephonyManager telephony;

	private CellTowerUtil(final Context context) {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static CellTowerUtil instance(final Context context) {
		return new CellTowerUtil(context);
	}

	private GsmCellLocation gsmCell() {
		try {
			final CellLocation cell = telephony.getCellLocation();
			// A null or non-GSM location gives null here, so getCellId and getLac return ""
			// instead of a number.
			return cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getCellId() {
		final GsmCellLocation cell = gsmCell();
		return cell == null ? "" : String.valueOf(cell.getCid());
	}

	public String getLac() {
		final GsmCellLocation cell = gsmCell();
		return cell == null ? "" : String.valueOf(cell.getLac());
	}

	/** The network operator is MCC (3 digits) then MNC. */
	public String getMcc() {
		final String operator = telephony.getNetworkOperator();
		// For an operator code of 31026 this gives 310. A code of three characters or fewer gives
		// "".
		return operator != null && operator.length() > 3 ? operator.substring(0, 3) : "";
	}

	public String getMnc() {
		final String operator = telephony.getNetworkOperator();
		// For 31026 this gives 26, the part after the MCC.
		return operator != null && operator.length() > 3 ? operator.substring(3) : "";
	}

	public String getNetworkOperatorName() {
		final String name = telephony.getNetworkOperatorName();
		// Null is turned into "", so callers can append the result without a check.
		return name == null ? "" : name;
	}
}

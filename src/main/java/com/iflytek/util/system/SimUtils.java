package com.iflytek.util.system;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

/** The Class SimUtils. */
public final class SimUtils {

	/**
	 * Instantiates a new sim utils.
	 */
	private SimUtils() {
	}

	/**
	 * Gets the mCC number.
	 * 
	 * @param context
	 *            the context
	 * @return the mCC number
	 */
	public static String getMCCNumber(Context context) {
		// The first three characters of the SIM operator string are the MCC; anything shorter than
		// five characters yields null.
		final String operator = getSimOperator(context);
		return ((operator == null || operator.length() < 5) ? null : operator
				.substring(0, 3));
	}

	/**
	 * Gets the mNC number.
	 * 
	 * @param context
	 *            the context
	 * @return the mNC number
	 */
	public static String getMNCNumber(Context context) {
		// Characters 3 to 5 are taken as the MNC, so a three-digit MNC is cut to its first two
		// digits.
		final String operator = getSimOperator(context);
		return ((operator == null || operator.length() < 5) ? null : operator
				.substring(3, 5));
	}

	/**
	 * Gets the cell location.
	 * 
	 * @param context
	 *            the context
	 * @return the cell location
	 */
	public static CellLocation getCellLocation(Context context) {
		// A null context gives null without touching the telephony service.
		return (context == null ? null : getTelephonyManager(context)
				.getCellLocation());
	}

	/**
	 * Gets the sim operator.
	 * 
	 * @param context
	 *            the context
	 * @return the sim operator
	 */
	public static String getSimOperator(Context context) {
		return (context == null ? null : getTelephonyManager(context)
				.getSimOperator());
	}

	/**
	 * Gets the sim operator name.
	 * 
	 * @param context
	 *            the context
	 * @return the sim operator name
	 */
	public String getSimOperatorName(Context context) {
		return (context == null ? null : getTelephonyManager(context)
				.getSimOperatorName());
	}

	/**
	 * Gets the sim state.
	 * 
	 * @param context
	 *            the context
	 * @return the sim state
	 */
	public static int getSimState(Context context) {
		// A null context reports 0 rather than asking the telephony service.
		return (context == null ? 0 : getTelephonyManager(context)
				.getSimState());
	}

	/**
	 * Gets the sim type.
	 * 
	 * @param context
	 *            the context
	 * @return the sim type
	 */
	public static SimType getSimType(Context context) {
		// Only MCC "460" is mapped to a carrier; every other MCC, or no SIM operator at all, gives
		// UNKNOWN.
		final String mcc = SimUtils.getMCCNumber(context);
		if (mcc != null && mcc.equals("460")) {
			final String mnc = SimUtils.getMNCNumber(context);
			// An empty MNC cannot occur here because getMCCNumber already demands five characters,
			// so NULL is returned only if that check changes.
			if (TextUtils.isEmpty(mnc)) {
				return SimType.NULL;
			} else if (mnc.equals("00") || mnc.equals("02") || mnc.equals("07")) {
				return SimType.CHINA_MOBILE;
			} else if (mnc.equals("01")) {
				return SimType.CHINA_UNICOM;
			} else if (mnc.equals("03") || mnc.equals("05")) {
				return SimType.CHINA_TELECOM;
			}
		}
		// An MCC of "460" with an MNC outside the listed codes also ends up here.
		return SimType.UNKNOWN;
	}

	/**
	 * Gets the telephony manager.
	 * 
	 * @param context
	 *            the context
	 * @return the telephony manager
	 */
	private static TelephonyManager getTelephonyManager(Context context) {
		// The caller must pass a non-null context; the public methods check this before calling.
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Gets the iMSI number.
	 * 
	 * @param context
	 *            the context
	 * @return the iMSI number
	 */
	public static String getIMSINumber(Context context) {
		// Reading the subscriber id needs phone-state permission, so a SecurityException is turned
		// into null.
		try {
			return (context == null ? null : getTelephonyManager(context)
					.getSubscriberId());
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Gets the iMEI number.
	 * 
	 * @param context
	 *            the context
	 * @return the iMEI number
	 */
	public static String getIMEINumber(Context context) {
		return PhoneInfoUtils.getIMEINumber(context);
	}

	/**
	 * Gets the network operator name. 获取当前网络下的运营商名称
	 * 
	 * @param context
	 *            the context
	 * @return the network operator name
	 */
	public static String getNetworkOperatorName(Context context) {
		return (context == null ? null : getTelephonyManager(context)
				.getNetworkOperatorName());
	}

	/**
	 * The Class MobileCellInfo.
	 */
	public static class MobileCellInfo {
		/**
		 * The literal pipe character is the field separator, so a consumer splitting this string
		 * must escape it when using regex split.
		 */
		private static final String SPLIT = "|";

		/** The Constant TYPE_DEF. */
		public static final int TYPE_DEF = 0;

		/** The Constant TYPE_LTE. */
		public static final int TYPE_LTE = 1;

		/** The mcc. */
		public int mMcc;

		/** The mnc. */
		public int mMnc;

		/**
		 * Location area code (network id for CDMA).
		 */
		public int mLac;

		/**
		 * Cell identity (base station id for CDMA).
		 */
		public int mCid;

		/** The eNodeB id */
		public int mENodeBid;

		/** The network type, TYPE_DEF or TYPE_LTE */
		public int mType;

		/**
		 * Gets the string.
		 * 
		 * @return the string
		 */
		public String getString() {
			// Fields come out in a fixed order: mcc|mnc|lac-or-eNodeB|cid|type, for example
			// "460|0|4110|12345|0".
			StringBuilder result = new StringBuilder();
			result.append(mMcc).append(SPLIT);
			result.append(mMnc).append(SPLIT);
			// For TYPE_LTE the eNodeB id takes the slot of the LAC, so the third field means
			// different things depending on the last one.
			if (mType == TYPE_DEF) {
				result.append(mLac).append(SPLIT);
			} else {
				result.append(mENodeBid).append(SPLIT);
			}
			result.append(mCid).append(SPLIT);
			result.append(mType);

			return result.toString();
		}
	}

	/**
	 * This <code>SimType</code> enumeration represents all type of sim card.
	 */
	public enum SimType {

		/* no sim */
		NULL,
		/* china mobile */
		CHINA_MOBILE,
		/* china unicom */
		CHINA_UNICOM,
		/* china telecom */
		CHINA_TELECOM,
		/* unknown sim or not sim */
		UNKNOWN;
	}

	/**
	 * 基站信息
	 * 
	 * @param context
	 *            the context
	 * @return the cell info, or null if it can't be read
	 */
	public static MobileCellInfo getMobileCellInfo(Context context) {
		// Any exception while reading cell data, such as a short operator string or a missing
		// permission, is swallowed and gives null.
		MobileCellInfo result = null;
		try {
			result = getCellByOldMethod(context);
		} catch (Exception e) {
		}
		return result;
	}

	private static MobileCellInfo getCellByOldMethod(Context context) {
		// Without a ready SIM the operator string cannot be relied on, so nothing is built.
		if (getSimState(context) != TelephonyManager.SIM_STATE_READY) {
			return null;
		}

		MobileCellInfo result = new MobileCellInfo();
		String carrier = getSimOperator(context);
		// This throws if the operator string is shorter than five characters or not numeric;
		// getMobileCellInfo catches it.
		result.mMcc = Integer.parseInt(carrier.substring(0, 3));
		result.mMnc = Integer.parseInt(carrier.substring(3, 5));

		CellLocation location = getCellLocation(context);
		// A null location leaves lac, cid and type at 0, so the result still carries only mcc and
		// mnc.
		if (location != null) {
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) location;
				result.mLac = gsm.getLac();
				result.mCid = gsm.getCid();
				result.mType = MobileCellInfo.TYPE_DEF;
			} else {
				// Any location that is not GSM is cast to CDMA; another subclass would throw
				// ClassCastException, caught by the caller.
				CdmaCellLocation cdma = (CdmaCellLocation) location;
				// For CDMA the network id fills mLac and the base station id fills mCid, matching
				// the field comments.
				result.mLac = cdma.getNetworkId();
				result.mCid = cdma.getBaseStationId();
				result.mType = MobileCellInfo.TYPE_DEF;
			}
		}

		return result;
	}

}

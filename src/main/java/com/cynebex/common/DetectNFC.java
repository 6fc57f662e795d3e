package com.cynebex.common;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

/**
 * Maps the adapter state to ConstantUtil codes: no adapter gives 0, disabled gives 1, enabled
 * gives 2.
 */
public class DetectNFC {
	/**
	 * @param activity context used to look up the NFC service
	 * @return int(Defined code)
	 */
	public static int returnNFCState(Context activity) {
		NfcAdapter mNfcAdapter = ((NfcManager) activity.getSystemService(Context.NFC_SERVICE))
				.getDefaultAdapter();
		// Check for available NFC Adapter
		if (mNfcAdapter == null) {
			return    ConstantUtil.NFC_NOT_SUPPORTED;
		} else if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
			return  ConstantUtil.NFC_SUPPORTED_BUT_NOT_ENABLED;
		} else if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
			return    ConstantUtil.NFC_SUPPORTED_AND_ENABLED;
		}
		// The branches above cover every case, so this line is never reached.
		return  ConstantUtil.NFC_UNKNOWN_STATE;
	}
}

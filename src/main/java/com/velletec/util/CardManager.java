/*
 * Holds static filters for NFC foreground dispatch. FILTERS matches both tech-discovered and
 * tag-discovered intents. In TECHLISTS each inner array is one alternative, so a tag is accepted
 * if it offers NfcA or if it offers MifareUltralight.
 */
package com.velletec.util;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;

/**
 * NFC前台分发用的过滤条件：NfcA 和 MifareUltralight 标签
 */
public class CardManager {

	public static final IntentFilter[] FILTERS = new IntentFilter[] {
			new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
			new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };

	public static final String[][] TECHLISTS = new String[][] {
			{ NfcA.class.getName() },
			{ MifareUltralight.class.getName() } };
}

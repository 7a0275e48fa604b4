/*
 * Turns NFC tag bytes into text. getHexString renders a UID as uppercase hex. readTag reads a
 * plain-text VIN from a MifareUltralight tag and returns null instead of throwing when the tag is
 * another type, cannot be read or holds other data.
 */
package com.velletec.util;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 标签UID转换和明文VIN读取
 */
public class Coverter {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 前 length 个字节转为大写十六进制，每字节两位
	 */
	public static String getHexString(byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Writes the high nibble first, so byte 0x4A becomes "4A". Masking with 0x0F after the
			// shift stops negative bytes from giving a negative index. length must not exceed
			// bytes.length.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]);
			sb.append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 从MifareUltralight标签第4页起读取明文VIN（17位字母或数字）。
	 * 不是MifareUltralight、读取出错或读到的不是明文VIN时返回 null。
	 */
	public static String readTag(Tag tag) {
		MifareUltralight ultralight = MifareUltralight.get(tag);
		if (ultralight == null) {
			return null;
		}
		try {
			ultralight.connect();
			// 第4~7页为VIN前16位，第8页第一个字节为第17位
			byte[] first = ultralight.readPages(4);
			// readPages returns four pages (16 bytes) from the page given, so readPages(4) covers
			// pages 4 to 7 and only byte 0 of this read is used.
			byte[] second = ultralight.readPages(8);
			byte[] vin = new byte[17];
			System.arraycopy(first, 0, vin, 0, 16);
			vin[16] = second[0];
			for (byte b : vin) {
				// A single byte outside 0-9, A-Z and a-z rejects the whole tag; a blank tag of
				// zero bytes fails here.
				if (!((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z'))) {
					return null;
				}
			}
			return new String(vin, Charset.forName("US-ASCII"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early return for a non-VIN tag.
			try {
				ultralight.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Reads a page over HTTP, feeds its bytes to a UniversalDetector and turns the reported charset
 * name into a position in nicename, comparing names by a loose key. Callers then take the Java
 * name from nicename by that index.
 */
package com.comm.util.http;

import com.comm.util.tools.Logs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the character set of a web page (UrlUtil.gotoUrl). The guessing is handed on to
 * juniversalchardet; this class maps its answer to an index into nicename, the Java names of
 * the character sets it can report that Java decodes. Index 0 (UTF-8) is the answer when
 * nothing (or a set Java lacks, such as HZ-GB-2312) is detected or the page cannot be read.
 */
public class BytesEncodingDetect {
	/**
	 * Order matters: callers keep the index, and index 0 is the fallback.
	 */
	public static final String[] nicename = { "UTF-8", "GB18030", "GBK", "Big5", "EUC-TW",
			"ISO-2022-CN", "EUC-JP", "Shift_JIS", "ISO-2022-JP", "EUC-KR",
			"ISO-2022-KR", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE", "US-ASCII",
			"ISO-8859-5", "ISO-8859-7", "ISO-8859-8", "windows-1251", "windows-1252",
			"windows-1253", "windows-1255", "KOI8-R", "IBM855", "IBM866", "x-MacCyrillic",
			"TIS-620" };

	/**
	 * Reads the page at url and returns the index in nicename of its detected character set.
	 */
	public int detectEncoding(URL url) {
		String charset = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				UniversalDetector detector = new UniversalDetector();
				byte[] buf = new byte[4096];
				int n;
				// Feeding stops at the end of the stream or once the detector has settled. dataEnd
				// must still follow so that getDetectedCharset gives its answer, which stays null
				// when nothing was recognised.
				while ((n = in.read(buf)) > 0 && !detector.isDone()) {
					detector.handleData(buf, 0, n);
				}
				detector.dataEnd();
				charset = detector.getDetectedCharset();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A failed connection or read leaves charset null, so the method falls through to 0.
			Logs.p(e);
		}
		if (charset != null) {
			for (int i = 0; i < nicename.length; i++) {
				if (key(nicename[i]).equals(key(charset))) {
					return i;
				}
			}
		}
		return 0;
	}

	/** "x-MacCyrillic" and "MACCYRILLIC", "TIS-620" and "TIS620" give the same key. */
	private static String key(String name) {
		// Example: "Shift_JIS" and "SHIFT-JIS" both become "shiftjis".
		return name.toLowerCase().replaceFirst("^x-", "").replaceAll("[-_]", "");
	}
}

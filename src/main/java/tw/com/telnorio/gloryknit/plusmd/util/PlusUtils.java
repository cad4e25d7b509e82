package tw.com.telnorio.gloryknit.plusmd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Conversions for the stored photo, the sensor's bytes and the humidity margin seekbar.
 */
public class PlusUtils {

	/**
	 * The humidity margin moves in steps of 5 from 5 (position 0) to 35 (position 6), so the 15
	 * that registration saves sits on position 2.
	 */
	private static final int HUMIDITY_STEP = 5;

	public static Bitmap base64ToBitmap(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Eight binary digits a byte, high bit first, so the text of several bytes reads as one
	 * unsigned number with radix 2.
	 */
	public static String toBinary(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			for (int i = 7; i >= 0; i--) {
				sb.append((b >> i) & 1);
			}
		}
		return sb.toString();
	}

	/**
	 * Two hex digits a byte, so one byte 0x64 gives "64", which reads as 100 with radix 16.
	 */
	public static String convertByteToInt(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Drops the fraction of a decimal reading: "25.3" gives "25", "045.2" gives "45".
	 */
	public static String toInt(String value) {
		return String.valueOf((int) Double.parseDouble(value.trim()));
	}

	public static int humidityToProgress(int humidity) {
		return humidity / HUMIDITY_STEP - 1;
	}

	public static int progressToHumidity(int progress) {
		return (progress + 1) * HUMIDITY_STEP;
	}
}

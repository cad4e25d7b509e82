/*
 * Decodes one sensor packet and passes its parts to SpToCount: a motion count, a humidity text and
 * three acceleration values. The fields sit at fixed byte offsets, and the three updates run in
 * the order motion, humidity, G.
 */
package tw.com.telnorio.gloryknit.plusmd.util;

import android.content.Context;

import java.util.Arrays;

public class LogicUtil {

	public static void businessValue(Context context, byte[] value) {

		// Bytes 6 to 10 hold the humidity text and byte 12 the motion value, then two bytes each
		// for X, Y and Z from 14 to 19. A packet shorter than 18 bytes makes copyOfRange throw.
		byte[] humidityByte = Arrays.copyOfRange(value, 6, 11);
		byte[] motionByte = Arrays.copyOfRange(value, 12, 13);
		byte[] byteXG = Arrays.copyOfRange(value, 14, 16);
		byte[] byteYG = Arrays.copyOfRange(value, 16, 18);
		byte[] byteZG = Arrays.copyOfRange(value, 18, 20);

		// Each axis is parsed as a base-2 string and divided by 1000, so a raw 3500 becomes 3.5,
		// the threshold SpToCount.gValue uses.
		double xG1 = Integer.parseInt(PlusUtils.toBinary(byteXG), 2);
		double yG1 = Integer.parseInt(PlusUtils.toBinary(byteYG), 2);
		double zG1 = Integer.parseInt(PlusUtils.toBinary(byteZG), 2);

		Double xG = xG1 / 1000;
		Double yG = yG1 / 1000;
		Double zG = zG1 / 1000;

		String motionHex = PlusUtils.convertByteToInt(motionByte);

		// 動作計數
		motionCountRecord(context, Integer.parseInt(motionHex, 16));

		// 濕度提醒
		changeCountRecord(context, new String(humidityByte));

		// G 提醒
		gRecord(context, xG, yG, zG);

	}

	private static void changeCountRecord(Context context, String data) {
		SpToCount.upChangeCountRecord(context, data);
	}

	private static void motionCountRecord(Context context, int data) {
		SpToCount.upMotionCountRecord(context, data);
	}

	private static void gRecord(Context context, Double x, Double y, Double z) {
		SpToCount.gValue(context, x, y, z);
	}

}

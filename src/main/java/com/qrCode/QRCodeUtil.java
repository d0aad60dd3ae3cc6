/*
 * Turns text into a QR code with ZXing and paints it into an ARGB_8888 bitmap of the requested
 * size, dark modules in one caller colour and light ones in the other. Character set, error
 * correction level and quiet-zone margin go to the encoder as strings in the hint table.
 */
package com.qrCode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
	//生成二维码图片,内容为空或无法编码时返回null
	public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set, String error_correction_level, String margin, int color_black, int color_white) {
		if (TextUtils.isEmpty(content))
			return null;
		Hashtable<EncodeHintType, String> hints = new Hashtable<>();
		hints.put(EncodeHintType.CHARACTER_SET, character_set);
		hints.put(EncodeHintType.ERROR_CORRECTION, error_correction_level);
		hints.put(EncodeHintType.MARGIN, margin);
		try {
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major layout: cell (x, y) goes to y*width + x, matching the stride
					// setPixels is given; 200x200 fills 40000 ints.
					pixels[y * width + x] = bitMatrix.get(x, y) ? color_black : color_white;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}

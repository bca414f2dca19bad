package com.sollenix.duobao.model.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/** Makes QR code images (black on white), optionally with a logo in the middle. */
public class QRCodeUtil {

	/**
	 * Encodes content as a width x height QR code. Error correction is high, so a logo covering
	 * the centre (about a fifth of the width) still scans. Returns null if content is empty or
	 * cannot be encoded.
	 */
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width,
					height, hints);

			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			if (logo != null) {
				bitmap = addLogo(bitmap, logo);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Draws logo in the centre of src, scaled to a fifth of its width. */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (logoWidth <= 0 || logoHeight <= 0) {
			return src;
		}
		float scale = srcWidth / 5f / logoWidth;
		try {
			Canvas canvas = new Canvas(src);
			canvas.save();
			canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}
}

/*
 * Loads an image file at a sample size chosen from its height. It also holds two private helpers
 * that convert between a Bitmap and PNG bytes.
 */
package com.norredor.mobilehall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil{
	/**
	 * 将Bitmap转换成字节数组
	 */
	private static byte[] bitmap2Byte(Bitmap input) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		input.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 将字节数组转换成Bitmap
	 */
	private static Bitmap byte2Bitmap(byte[] input) {
		if (input.length != 0) {
			return BitmapFactory.decodeByteArray(input, 0, input.length);
		} else
			return null;
	}

	public static Bitmap getNativeImage(String imagePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap myBitmap = BitmapFactory.decodeFile(imagePath, options);
		
		if(myBitmap == null){
			// The first pass only reads bounds, so myBitmap is null and outHeight is filled.
			// Sample size is height/200 rounded to nearest: 500 gives 2 with remainder 100, and
			// 0.5 rounds up to 3. Heights under 100 give 0, which is clamped to 1.
			int be = (int)(options.outHeight / (float)200);
			int ys = options.outHeight % 200;
			float fe = ys/(float)200; 
			if(fe >= 0.5){
				be = be + 1;
			}
			if (be <= 0){
				be = 1;
			}
			options.inSampleSize = be;
			
			options.inJustDecodeBounds = false;
			myBitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return myBitmap;
	}
}

/*
 * Picasso transformation that takes the shorter side as the size of a square, shifts the source so
 * that its centre lies under the square, and paints a circle of half that size through a shader of
 * the source. The source is recycled and the new bitmap returned.
 */
package com.dralatix.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the largest circle at its centre, for round profile photos.
 */
public class CropCircleTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// A bitmap may report no config; ARGB_8888 then keeps the corners outside the circle
		// transparent.
		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(size, size, config);

		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// For a 400x300 source, size is 300 and the shift is -50 horizontally and 0 vertically, so
		// source columns 50 to 349 are drawn.
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float radius = size / 2f;
		new Canvas(result).drawCircle(radius, radius, radius, paint);

		source.recycle();
		return result;
	}

	@Override
	public String key() {
		// The transformation takes no parameters, so one constant key serves every result in
		// Picasso's cache.
		return "CropCircleTransformation()";
	}
}

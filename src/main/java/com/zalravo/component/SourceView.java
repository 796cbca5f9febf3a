/*
 * Draws a dial bitmap with a pointer bitmap over it and turns the pointer by the angle last given
 * to setBigDialDegrees. The bitmaps and every position are fixed by field initializers when the
 * view is built, and onDraw moves the origin to the middle before drawing at them.
 */
package com.zalravo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalravo.R;

public class SourceView extends View {
	private int bigDialDegrees = 0;
	private Bitmap bigDialBmp = BitmapFactory.decodeResource(getResources(),
			R.drawable.wifi_lamp_source_icon);
	private Bitmap pointerBmp = BitmapFactory.decodeResource(getResources(),
			R.drawable.wifi_lamp_source_point_icon);
	private int screenH = getHeight();
	private int screenW = getWidth();
	private int bigX = screenW / 2;
	private int bigY = screenH / 2;
	/**
	 * For example, with bigX 100, a dial 80 wide and a pointer 20 wide: 50 + 40 - 10 = 80.
	 */
	private int bigPointerX = bigX / 2 + bigDialBmp.getWidth() / 2
			- pointerBmp.getWidth() / 2;
	private int bigPointerY = bigY;

	public SourceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(screenW / 2, screenH / 2);

		Paint paintBg = new Paint();
		paintBg.setColor(Color.WHITE);// 画笔颜色设为白色

		canvas.drawBitmap(bigDialBmp, bigX, bigY, paintBg);

		// 绕指针中心旋转后绘制指针
		canvas.rotate(bigDialDegrees, bigPointerX + pointerBmp.getWidth() / 2,
				bigPointerY + pointerBmp.getHeight() / 2);
		// Because rotate comes first, this draw is turned about the pointer's centre, so the
		// pointer spins in place.
		canvas.drawBitmap(pointerBmp, bigPointerX, bigPointerY, paintBg);

	}

	public void setBigDialDegrees(int bigDialDegrees) {
		this.bigDialDegrees = bigDialDegrees;
		// invalidate asks for onDraw to run again with the new angle.
		invalidate();
	}
}

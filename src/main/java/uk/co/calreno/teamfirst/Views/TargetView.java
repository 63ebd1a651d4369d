/*
 * Draws an animated circular progress target. It paints a filled background disc and a grey ring,
 * then an orange ring seen through a pie-shaped clip that opens clockwise from twelve o'clock.
 * setClipping sets the target percentage and triggers a redraw. Each onDraw advances the shown
 * percentage by one and calls invalidate again until it reaches the target. The three bounding
 * rectangles are sized from the canvas on the first frame only.
 */
package uk.co.calreno.teamfirst.Views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import uk.co.calreno.teamfirst.R;

public class TargetView extends View
{
	private Paint pBlack;
	private Paint pGrey;
	private Paint pOrange;
	private Context mContext;
	private float mPivotX;
	private float mPivotY;
	private Path mClippingPath;
	private RectF ovalCircle;
	private RectF ovalCircleBigger;
	private RectF ovalCircleOutside;
	/**
	 * Percent drawn so far, on a 0–100 scale. It only grows, so the rectangles are built while it
	 * is still zero, which is the first frame.
	 */
	private float curProgress;
	/**
	 * Percentage at which the animation stops. Set by setClipping.
	 */
	private float maxProgress;
	public TargetView(Context context)
	{
		super(context);
		mContext = context;
		initilizeImage();
	}

	public TargetView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initilizeImage();
	}

	private void initilizeImage()
	{
		mClippingPath = new Path();
		mPivotX = 0.0f;
		mPivotY = 0.0f;



		pOrange = new Paint(Paint.ANTI_ALIAS_FLAG);
		pOrange.setStrokeWidth(60f);
		pOrange.setStyle(Paint.Style.STROKE);
		pOrange.setColor(getResources().getColor(R.color.targetCircle));

		pGrey = new Paint(Paint.ANTI_ALIAS_FLAG);
		pGrey.setStrokeWidth(40f);
		pGrey.setStyle(Paint.Style.STROKE);
		pGrey.setColor(getResources().getColor(R.color.targetCircleBackground));

		pBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
		pBlack.setStrokeWidth(40f);
		pBlack.setStyle(Paint.Style.FILL);
		pBlack.setColor(getResources().getColor(R.color.targetBackground));	}

	/**
	 * The value is a percentage, so 75 stops at three quarters of the circle. A value below the
	 * current progress does not shrink the ring; the animation simply stops after the next frame.
	 */
	public void setClipping(float progress)
	{
		maxProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (curProgress == 0.0f)
		{
			// For a 1080 x 1200 canvas at 480 dpi (factor 3), 20dp is 60px, so size is 1020. The
			// inner ring's diameter is then 840, the clip oval's 960 and the disc's 1020.
			float size = Math.min(canvas.getWidth(), canvas.getHeight()) - convertDpToPixel(20f, getContext());
			ovalCircle = buildRectForSize(canvas.getWidth(), canvas.getHeight(), (size - convertDpToPixel(60f, getContext())));
			ovalCircleBigger = buildRectForSize(canvas.getWidth(), canvas.getHeight(), (size - convertDpToPixel(20f, getContext())));
			ovalCircleOutside = buildRectForSize(canvas.getWidth(), canvas.getHeight(), size);
		}

		// Incremented before drawing, so the first frame already shows 1%, which is 3.6 degrees.
		curProgress = curProgress + 1f;

		canvas.drawArc(ovalCircleOutside, 0, 360, true, pBlack);
		canvas.drawArc(ovalCircle, 0, 360, true, pGrey);

		// Clip to a pie slice growing clockwise from the top, then draw the progress ring through it
		float angle = ((curProgress * 360) / 100);
		mClippingPath.reset();
		mClippingPath.moveTo(ovalCircleBigger.centerX(), ovalCircleBigger.centerY());
		// The sweep starts at -90 degrees, the top. At 25% the angle is 90, so the slice runs to
		// three o'clock. The clip oval is larger than the ring's oval so that the outer half of
		// the orange stroke is not cut off.
		mClippingPath.addArc(ovalCircleBigger, -90.0f, angle);
		mClippingPath.lineTo(ovalCircleBigger.centerX(), ovalCircleBigger.centerY());
		canvas.clipPath(mClippingPath);

		canvas.drawArc(ovalCircle, 0, 360, true, pOrange);

		// One frame per percent, so a target of 30 takes 30 redraws. Reaching the target ends the
		// self-invalidation loop.
		if (curProgress < maxProgress)
		{
			invalidate();
		}
	}

	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android's dp baseline is 160 dpi. At 480 dpi, 20dp becomes 20 x 3 = 60px.
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Returns a square of side size centred in the width x height area. A negative size gives an
	 * inverted rectangle.
	 */
	private RectF buildRectForSize(float width, float height, float size)
	{
		float centreX = width / 2;
		float centreY = height / 2;
		float halfSize = size / 2;
		return new RectF(centreX - halfSize, centreY - halfSize, centreX + halfSize, centreY + halfSize);
	}

	/**
	 * One thirty-second of the screen width in whole pixels, for example 1080 / 32 = 33. The
	 * context must be an Activity, or the cast throws.
	 */
	private float getScreenGridUnit()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return (displayMetrics.widthPixels / 32);
	}
}

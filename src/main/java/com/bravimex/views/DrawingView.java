package com.bravimex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing surface for the blackboard. Strokes, baked text and opened images are kept on the
 * view's own bitmap, which is transparent where nothing is drawn, so the drawing cache of the
 * layout holding it contains them. Erasing clears pixels of that bitmap.
 */
public class DrawingView extends View {

	private Path drawPath;
	private Paint drawPaint, canvasPaint;
	private Canvas drawCanvas;
	private Bitmap canvasBitmap;
	// An image opened before the view is laid out is drawn once the bitmap exists.
	private Bitmap pendingBitmap;
	private float brushSize, lastBrushSize;
	private boolean erase = false;
	private boolean drawable = true;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawPath = new Path();
		drawPaint = new Paint();
		drawPaint.setColor(Color.BLACK);
		drawPaint.setAntiAlias(true);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		canvasPaint = new Paint(Paint.DITHER_FLAG);
		setBrushSize(10);
		// lastBrushSize starts as the converted pixel size.
		lastBrushSize = brushSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
			return;
		// The bitmap only grows, so a smaller size (e.g. while the keyboard is shown) keeps the
		// drawing.
		Bitmap old = canvasBitmap;
		if (old != null && old.getWidth() >= w && old.getHeight() >= h)
			return;
		// For example, an old 1080x1920 bitmap and a new 1920x1080 size give 1920x1920, with the
		// old pixels kept at the top left.
		canvasBitmap = Bitmap.createBitmap(Math.max(w, old == null ? 0 : old.getWidth()),
				Math.max(h, old == null ? 0 : old.getHeight()), Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(canvasBitmap);
		if (old != null)
			drawCanvas.drawBitmap(old, 0, 0, canvasPaint);
		// The pending image is drawn after the old pixels, so it lands on top.
		if (pendingBitmap != null) {
			drawBitmap(pendingBitmap);
			pendingBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvasBitmap != null)
			canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
		// An erasing path is applied to the bitmap while it moves, never drawn on the screen.
		if (!erase)
			canvas.drawPath(drawPath, drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// There is no canvas before the first non-empty size. Returning false lets the touch go to
		// the views below.
		if (!drawable || drawCanvas == null)
			return false;
		float touchX = event.getX();
		float touchY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawPath.reset();
			drawPath.moveTo(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			drawPath.lineTo(touchX, touchY);
			// The path grows from ACTION_DOWN, so every move redraws the whole stroke with CLEAR.
			// This is harmless, and the erased area shows while dragging.
			if (erase)
				drawCanvas.drawPath(drawPath, drawPaint);
			break;
		case MotionEvent.ACTION_UP:
			drawPath.lineTo(touchX, touchY);
			// For an erase stroke this repeats the clearing once more. For a normal stroke this is
			// the only point where it reaches the bitmap.
			drawCanvas.drawPath(drawPath, drawPaint);
			drawPath.reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			drawPath.reset();
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	public void setColor(String newColor) {
		drawPaint.setColor(Color.parseColor(newColor));
		invalidate();
	}

	/** The size is in dp. */
	public void setBrushSize(float newSize) {
		// For example, 10 dp is 20 px at density 2.
		brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize,
				getResources().getDisplayMetrics());
		drawPaint.setStrokeWidth(brushSize);
	}

	public void setLastBrushSize(float lastSize) {
		lastBrushSize = lastSize;
	}

	public void setErase(boolean isErase) {
		erase = isErase;
		// CLEAR makes the touched pixels transparent. This is why the erasing path is never drawn
		// to the screen.
		drawPaint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
	}

	/** While false, touches are not consumed and draw nothing. */
	public void setDrawable(boolean isDrawable) {
		drawable = isDrawable;
	}

	public void startNew() {
		drawPath.reset();
		pendingBitmap = null;
		if (drawCanvas != null)
			drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		invalidate();
	}

	/** Bakes a text box's image into the drawing with its top left corner at (left, top). */
	public void drawTextOnCanvas(Bitmap bitmap, int left, int top) {
		if (bitmap == null || drawCanvas == null)
			return;
		drawCanvas.drawBitmap(bitmap, left, top, canvasPaint);
		invalidate();
	}

	/** Draws an opened blackboard over the drawing, scaled to the view. */
	public void drawBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return;
		// With no canvas or size yet, the latest image waits for onSizeChanged, and a later call
		// replaces it.
		if (drawCanvas == null || getWidth() <= 0 || getHeight() <= 0) {
			pendingBitmap = bitmap;
			return;
		}
		// The image is scaled to the view, not to the bitmap, which can be larger after the view
		// shrank.
		drawCanvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), canvasPaint);
		invalidate();
	}

}

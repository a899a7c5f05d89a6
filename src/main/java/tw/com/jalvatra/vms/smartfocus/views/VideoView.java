/*
 * Shows a video frame bitmap scaled into a 16:10 area, and lets the user pan with one finger and
 * zoom between 1x and 3x by pinching or through zoomIn and zoomOut. setBitmapSize must be called
 * first: it creates the frame bitmap and a canvas bitmap of the same size, and until then drawing,
 * touch and zoom do nothing. Callers get the frame bitmap from getBitmap and paint into it. onDraw
 * copies the frame onto the canvas bitmap and draws that through canvasMatrix, which
 * canvasMatrixChange rebuilds from the scale factors and a clamped translation.
 */
package tw.com.jalvatra.vms.smartfocus.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class VideoView extends View {

	/**
	 * Maps canvas bitmap pixels to view pixels: it scales first, then translates.
	 */
	private Matrix canvasMatrix = new Matrix();
	private Bitmap videoBitmap;
	private Bitmap canvasBitmap;
	
	private Canvas myCanvas;

	private int videoBitmapWidth;
	private int videoBitmapHeight;

	/**
	 * User zoom on top of the base fit scale, kept within 1.0 to 3.0.
	 */
	private float scaleMultiplier = 1.0f;
	/**
	 * Base scale that fits the bitmap into the 16:10 display area; x and y can differ, so the
	 * image may be stretched.
	 */
	private float scaleSx;
	private float scaleSy;
	private float translateX;
	private float translateY;

	/**
	 * Drag distance since the last move event.
	 */
	private float moveSpacingX;
	private float moveSpacingY;

	/**
	 * Current on-screen size of the scaled image, used to keep the image centred when the zoom
	 * changes.
	 */
	private float bitmapDisplayWidth;
	private float bitmapDisplayHeight;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;
	private float x_down = 0, y_down = 0;
	private float oldFingerDist = 1;

	private boolean isLandscape;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Configuration con = this.getResources().getConfiguration();		
		// Orientation is read once here; onSizeChanged reads it again.
		isLandscape = (con.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
	}

	public void setBitmapSize(int width, int height) {
		Log.e("VideoViewDebug", "setBitmapSize() width=" + width + ",height=" + height);

		videoBitmapWidth = width;
		videoBitmapHeight = height;

		// Pixels are filled black one by one, so a 640x480 frame takes 307,200 setPixel calls.
		Bitmap tmpBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		for (int k = 0; k < width; k++) {
			for (int j = 0; j < height; j++) {
				tmpBitmap.setPixel(k, j, Color.BLACK);
			}
		}
		videoBitmap = tmpBitmap;

		canvasBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// Each frame is composed off-screen at the source size and then scaled by the matrix.
		myCanvas = new Canvas(canvasBitmap);
		
		// If the view has no size yet, getWidth and getHeight are 0, so the scale stays 0 until
		// onSizeChanged recomputes it.
		initBitmapDisplaySize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(myCanvas != null){
			myCanvas.drawColor(Color.BLACK);
			
			if (videoBitmap != null) {
				myCanvas.drawBitmap(videoBitmap, 0f, 0f, null);
			}
			
			if (canvasBitmap != null) {
				canvas.drawBitmap(canvasBitmap, canvasMatrix, null);
			}
		}
		// Each draw schedules the next one, so pixels written into the frame bitmap appear without
		// the caller invalidating the view.
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Skipped before setBitmapSize, because initBitmapDisplaySize reads canvasBitmap; a resize
		// also resets the zoom to 1x.
		if(canvasBitmap != null){
			Configuration con = this.getResources().getConfiguration();		
			isLandscape = (con.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
			
			initBitmapDisplaySize();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(canvasBitmap != null){
			// The mask strips the pointer index, so a second finger's down and up events match
			// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				x_down = event.getX();
				y_down = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = ZOOM;
				oldFingerDist = fingerSpecing(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == ZOOM) {
					float newFingerDist = fingerSpecing(event);
					// Fingers moving from 100 to 120 px apart give 1.2, so a zoom of 1.5 becomes
					// 1.8 before the clamp.
					float scale = newFingerDist / oldFingerDist;
					scaleMultiplier *= scale;
					if (scaleMultiplier < 1.0f) {
						scaleMultiplier = 1.0f;
					} else if (scaleMultiplier > 3.0f) {
						scaleMultiplier = 3.0f;
					}
					
	            	canvasMatrixChange();	
	            	               
					// Each move is compared with the previous move, so the ratios compound.
					oldFingerDist = newFingerDist;
				} else if (mode == DRAG) {
					moveSpacingX = event.getX() - x_down;
					moveSpacingY = event.getY() - y_down;
					x_down = event.getX();
					y_down = event.getY();
					
	            	canvasMatrixChange();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// Lifting any finger ends the gesture; a finger still down does not drag until a
				// new ACTION_DOWN.
				mode = NONE;
				break;
			default:
				break;
			}
		}
		
		return true;
	}

	private void initBitmapDisplaySize() {
		// Landscape fills the height; portrait fills the width, so a width of 1080 gives
		// 1080*10/16 = 675 in integer math.
		if (isLandscape) {
			bitmapDisplayWidth = (this.getHeight() * 16) / 10;
			bitmapDisplayHeight = this.getHeight();	
		} else {
			bitmapDisplayWidth = this.getWidth();
			bitmapDisplayHeight = (this.getWidth() * 10) / 16;
		}
		
		scaleMultiplier = 1.0f;
		// For a 640x480 frame shown at 1080x675, this gives 1.6875 and 1.40625.
		scaleSx = bitmapDisplayWidth / canvasBitmap.getWidth();
		scaleSy = bitmapDisplayHeight / canvasBitmap.getHeight();
		
		canvasMatrixChange();
	}

	private void canvasMatrixChange() {
		canvasMatrix.reset();
		canvasMatrix.postScale(scaleSx * scaleMultiplier, scaleSy
				* scaleMultiplier);		

		int screenWidth = this.getWidth();
		int screenHeight = this.getHeight();
		
		// The old size lets a zoom shift the translation by half the growth: a width going from
		// 1080 to 1620 moves translateX left by 270, so the centre stays in place.
		float origBitmapDisplayWidth = bitmapDisplayWidth;
		float origBitmapDisplayHeight = bitmapDisplayHeight;
		
		bitmapDisplayWidth = canvasBitmap.getWidth() * scaleSx * scaleMultiplier;
		bitmapDisplayHeight = canvasBitmap.getHeight() * scaleSy * scaleMultiplier;
		
		float xCoordinationChange = (bitmapDisplayWidth - origBitmapDisplayWidth) / 2;
		float yCoordinationChange = (bitmapDisplayHeight - origBitmapDisplayHeight) / 2;
		
		translateX -= xCoordinationChange;
		translateY -= yCoordinationChange;
		
		// An image narrower than the screen is centred and drags are ignored on that axis;
		// otherwise the offset is clamped, for example to -540..0 for 1620 px shown on 1080.
		if (screenWidth >= bitmapDisplayWidth) {
			translateX = (screenWidth - bitmapDisplayWidth) / 2;		
		} else {
			translateX += moveSpacingX;
			if (translateX >= 0) {
				translateX = 0;               	
			} else if ((screenWidth - translateX) > bitmapDisplayWidth) {
				translateX = screenWidth - bitmapDisplayWidth;
			}        
		}
		
		if (screenHeight >= bitmapDisplayHeight) {
			translateY = (screenHeight - bitmapDisplayHeight) / 2;
		} else {
			translateY += moveSpacingY;
			if (translateY >= 0) {
				translateY = 0;                		
			} else if ((screenHeight - translateY) >= bitmapDisplayHeight) {
				translateY = screenHeight - bitmapDisplayHeight;		
			}
		}
		
		canvasMatrix.postTranslate(translateX, translateY);
		// A drag's offset moves the image once.
		moveSpacingX = 0;
		moveSpacingY = 0;
	}
	
	/**
	 * Distance between pointers 0 and 1; zoom mode is set only while at least two pointers are
	 * down.
	 */
	private float fingerSpecing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * The new bitmap keeps the size from setBitmapSize but is not filled black; onDraw paints
	 * black underneath it.
	 */
	public void createBitmap(){
		Log.d("VideoView", "createBitmap");
		if (videoBitmap != null) {
			videoBitmap = null;
		}
		videoBitmap = Bitmap.createBitmap(videoBitmapWidth, videoBitmapHeight,
				Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Returns the bitmap itself, so writes to it show on the next draw.
	 */
	public Bitmap getBitmap(){
		return videoBitmap;
	}
	
	/**
	 * Afterwards touch and zoom do nothing until setBitmapSize runs again.
	 */
	public void releaseBitmap(){
		if (videoBitmap != null) {
			videoBitmap = null;
		}
		if(canvasBitmap != null){
			canvasBitmap = null;
		}
	}
	
	public void zoomOut() {
		if(canvasBitmap != null){
			// Zoom buttons move in steps of 0.5, so going from 1x to 3x takes four zoomIn calls.
			scaleMultiplier -= 0.5f;
			if (scaleMultiplier < 1.0f) {
				scaleMultiplier = 1.0f;
			}
			
			canvasMatrixChange();
		}
	}
	
    public void zoomIn(){
    	if(canvasBitmap != null){
	    	scaleMultiplier += 0.5f;
			if (scaleMultiplier > 3.0f) {
				scaleMultiplier = 3.0f;
			}
			
			canvasMatrixChange();
    	}
    }
}

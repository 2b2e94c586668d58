/*
 * Image view that shares touch input between a scale tracker and a gesture detector, and snaps the
 * zoom back into range when a finger lifts. init picks both by API level and sets the zoom step to
 * a third of the maximum zoom. onTouchEvent feeds every event to the tracker and passes it to the
 * detector only while no scale is in progress.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {

	protected boolean gestureActive;
	protected ImageViewGestureListener gestureListener;
	protected ImageViewScaleListener scaleListener; 
	protected float scale;
	protected int zoomDirection; // 1 = zoom in, -1 = reset on the next step
	protected GestureDetector gestureDetector;
	TouchTracker touchTracker;
	protected float scaleStep;
	
	protected int touchSlop;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Steps up by scaleStep while two more steps still fit under target, then returns target and
     * flips direction so the next call returns 1. With step 1 and target 3, calls from 1, 2 and 3
     * return 2, 3 and 1.
     */
    protected final float nextZoomStep(float current, float target) {
    	if (zoomDirection == 1) {
    		if ((current + (scaleStep * 2)) <= target) {
    			return (current + scaleStep);
    		}
    		else {
    			zoomDirection = -1;
    		}	
    	}
    	else {
    		target = 1;
    		zoomDirection = 1;
    	}
       	return target;
    }
    
    @Override
    protected final void init() {
    	super.init();
    	
    	touchSlop = ViewConfiguration.getTouchSlop();
    	gestureListener = new ImageViewGestureListener(this);	
		scaleListener = new ImageViewScaleListener(this);
		Context context = getContext();
		
		// Choose the correct touch tracker according to the device API level.
		
		TouchTracker touchTracker;
		// Build.VERSION.SDK is a string, hence the parse; on FROYO and later the detector below is
		// built with ignoreMultitouch set to true.
		if (Integer.parseInt(Build.VERSION.SDK) < android.os.Build.VERSION_CODES.FROYO) {
    		touchTracker = new SingleTouchTracker(context);
    	}
    	else {
    		touchTracker = new MultiTouchTracker(context);
    	}
		
		touchTracker.listener = scaleListener;
		this.touchTracker = touchTracker;
    	
    	// Choose the correct gesture detector according to the device API level.
		 		    	
		if (Integer.parseInt(Build.VERSION.SDK) < android.os.Build.VERSION_CODES.FROYO) {
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		}
		else {
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);   
		}

    	scale = 1.0f;	
    	scaleStep = getMaxZoom() / 3;
    	zoomDirection = 1;
    }

    @Override 
    protected final void onZoom (float newScale) { 
    	super.onZoom(newScale);

    	// While the tracker is active the stored scale is left alone, so only zooms outside a
    	// scale gesture update it.
    	if (!touchTracker.isActive()) {
  		   this.scale = newScale;	
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    
    	touchTracker.onTouchEvent(event);

        if (!touchTracker.isActive()) { 
    	    gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        	case MotionEvent.ACTION_DOWN:
        	case MotionEvent.ACTION_POINTER_DOWN:
        		gestureActive = false;
        		break;
		        
        	case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
        		// snap back to the minimum scale
				if (getScale() < 1f) {
					this.zoomTo(1f, 50F);
				}
				
				// snap back to the maximum zoom
				if (getScale() > getMaxZoom()) {
					this.zoomTo(getMaxZoom(), 500F);
				}
            default:
        		break;
        }
        // Always true, so the view consumes every touch event it receives.
        return true;
    }
}

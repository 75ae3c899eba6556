/*
 * Turns touch events on a view into a zoom factor between 1 and 2 and the centre of the visible
 * region in unscaled view pixels. Each process call first lets changeByRotate remap the centre if
 * the view size changed, then handles one event. A one-finger drag pans, a second tap within 300
 * ms toggles between 2x around the tap and 1x, and a two-finger move scales around the fingers'
 * midpoint. Every change clamps the centre so the visible window stays inside the view. Callers
 * read the result through getScaleRate and getNewCenterPoint, and a timer thread shares the
 * double-tap flags.
 */
package com.Jalvotro.smartphone.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchEventProcess {
    
    /**
     * isScaleFirst marks the first two-finger move of a pinch, when the baseline is captured.
     * oldScaleRate holds the scale at the end of the last gesture, and each pinch multiplies from
     * it.
     */
    private boolean isScaleFirst;
    /**
     * A value of -1 means the centre is not yet set; process fills it with the view middle on
     * first use.
     */
    private PointF newCenterPoint;
    private float oldLineDistance,oldScaleRate,scaleRate;
    private float distanceX,distanceY;
    private boolean tapFlag;
    private final int DOUBLE_CLICK_TIME=300;
    private final int DOUBLE_CLICK_SCALE_RATE=2;
    /**
     * These flags are shared with the timer thread, hence volatile. waitDouble true means the next
     * down starts a fresh tap; false means a down within the window is a double tap. tapSeq tags
     * each timer so an old one cannot reopen the window after a newer tap.
     */
    private volatile boolean waitDouble;
    private volatile int tapSeq;
    /**
     * Holds the touch point in view pixels at first, then the unscaled content point it shows, so
     * later scale steps keep that point under the fingers.
     */
    private PointF zoomPoint;
    private float tmpX,tmpY;
    private final int MAX_ZOOM=2;
    private boolean isZoomIn;
    /**
     * Holds the last view size and rotation seen by changeByRotate; -1 means no size is recorded
     * yet.
     */
    private int viewWidth,viewHeight;
    private float rotateScaleX,rotateScaleY;
    private int _rotate;
    
    public TouchEventProcess() {
        viewWidth = -1;
        viewHeight = -1;
        rotateScaleX = 1f;
        rotateScaleY = 1f;
        newCenterPoint = new PointF();
        zoomPoint = new PointF();
        _rotate = 0;
        newCenterPoint.x=-1;
        newCenterPoint.y=-1;
        oldScaleRate=1;
        scaleRate=1;
        isScaleFirst=true;
        tapFlag=false;
        waitDouble=true;
        isZoomIn=true;
    }
    
    /**
     * width and height are the current view size, and rotate is compared against 0 to 3 by
     * changeByRotate. Only the listed action and pointer-count combinations are handled. Other
     * actions, such as a secondary finger lifting, leave the state as is.
     */
    public void process(int width, int height, MotionEvent event, int rotate) {
        
        //rotate normalize
        changeByRotate(width, height, rotate);
        
        Log.d("dh","mCamerSurfaceView tapFlag:"+tapFlag);
        //init center point
        if (newCenterPoint.x == -1) {
            newCenterPoint.x = width / 2;
            newCenterPoint.y = height / 2;
        }
        //onTouch
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            Log.d("dh","mCamerSurfaceView Down!PointerCount:"+event.getPointerCount());
            //get start point
            tmpX = event.getX();
            tmpY = event.getY();
            // Enables panning for the following one-finger moves. A pinch clears it, so tmpX/tmpY
            // from before the pinch are not reused.
            tapFlag=true;
            //double tap action
            if (waitDouble) {
                waitDouble = false;
                // After 300 ms the timer reopens the window only if no second tap consumed it
                // (waitDouble still false) and no newer first tap replaced it (same seq).
                final int seq = ++tapSeq;
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            sleep(DOUBLE_CLICK_TIME);
                            if (!waitDouble && seq == tapSeq) {
                                waitDouble = true;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            } else {//double click
                waitDouble = true;
                Log.d("dh","mCamerSurfaceView DoubleClick");
                //compute zoom location
                zoomPoint.x = event.getX();
                zoomPoint.y = event.getY();
                float origionX = width / 2, origionY = height / 2;
                distanceX = zoomPoint.x - origionX;
                distanceY = zoomPoint.y - origionY;
                if (isZoomIn) {//zoom in
                    scaleRate = DOUBLE_CLICK_SCALE_RATE;
                    Log.d("dh","mCamerSurfaceView DoubleClick isZoom in");
                    isZoomIn = false;
                    // Keeps the tapped content point under the finger at 2x. Example: width 1000
                    // and tap x 800 give distanceX 300 and centre 800 - 150 = 650, and (800 - 650)
                    // * 2 + 500 = 800.
                    newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
                    newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
                    
                } else {//zoom out
                    Log.d("dh","mCamerSurfaceView DoubleClick Zoom out");
                    isZoomIn = true;
                    scaleRate = 1;
                    // With scaleRate 1 this reduces to the view centre, so zooming out recentres.
                    newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
                    newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
                }
                //limit the region
                if (newCenterPoint.x < width / 2 / scaleRate) {
                    newCenterPoint.x = width / 2 / scaleRate;
                }
                if (newCenterPoint.x > width - width / 2 / scaleRate) {
                    newCenterPoint.x =  width - width / 2 / scaleRate;
                }

                if (newCenterPoint.y < height / 2 / scaleRate) {
                    newCenterPoint.y =  height / 2 / scaleRate;
                }
                if (newCenterPoint.y > height - height / 2 / scaleRate) {
                    newCenterPoint.y = height - height / 2 / scaleRate;
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            Log.d("dh","mCamerSurfaceView Move!PointerCount:"+event.getPointerCount());
            if (tapFlag) {
                Log.d("dh","mCamerSurfaceView ACTION_MOVE!");
                // Pans opposite to the drag by the finger delta over the scale. Dragging 100 px
                // right at 2x moves the centre 50 px left.
                newCenterPoint.x = newCenterPoint.x - (event.getX() - tmpX) / scaleRate;
                newCenterPoint.y = newCenterPoint.y - (event.getY() - tmpY) / scaleRate;
                //keep center inside the view
                if (newCenterPoint.x < width / 2 / scaleRate) {
                    newCenterPoint.x = width / 2 / scaleRate;
                }
                if (newCenterPoint.x > width - width / 2 / scaleRate) {
                    newCenterPoint.x =  width - width / 2 / scaleRate;
                }

                if (newCenterPoint.y < height / 2 / scaleRate) {
                    newCenterPoint.y =  height / 2 / scaleRate;
                }
                if (newCenterPoint.y > height - height / 2 / scaleRate) {
                    newCenterPoint.y = height - height / 2 / scaleRate;
                }
                
                
                Log.d("dh","mCamerSurfaceView ACTION_MOVE 1 point newCenterPoint.x:"+newCenterPoint.x+",newCenterPoint.y:"+newCenterPoint.y);
                //reset for next computer
                tmpX = event.getX();
                tmpY = event.getY();
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
            Log.d("dh","mCamerSurfaceView Zoom!PointerCount:"+event.getPointerCount());
            tapFlag = false;
            if (isScaleFirst) {//init data
                //Scale rate
                oldLineDistance = (float) Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
                //init zoom location
                float diffX = Math.abs(event.getX(0) - event.getX(1)) / 2;
                float diffY = Math.abs(event.getY(0) - event.getY(1)) / 2;
                // The larger coordinate minus half the gap gives the midpoint of the two fingers.
                if (event.getX(0) > event.getX(1)) {
                    zoomPoint.x = event.getX(0) - diffX;
                } else {
                    zoomPoint.x = event.getX(1) - diffX;
                }
                if (event.getY(0) > event.getY(1)) {
                    zoomPoint.y = event.getY(0) - diffY;
                } else {
                    zoomPoint.y = event.getY(1) - diffY;
                }
                //distance of origion to new touch point
                float origionX = width / 2, origionY = height / 2;
                distanceX = zoomPoint.x - origionX;
                distanceY = zoomPoint.y - origionY;
                isScaleFirst = false;
                //new content distance
                zoomPoint.x = newCenterPoint.x + distanceX / scaleRate;
                zoomPoint.y = newCenterPoint.y + distanceY / scaleRate;
                Log.d("dh","mCamerSurfaceView zoomPoint.x:"+zoomPoint.x+",zoomPoint.y:"+zoomPoint.y);
            } else {
                //compute scale
                float newLineDistance = (float) Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
                //userScaleRate
                scaleRate = oldScaleRate * newLineDistance / oldLineDistance;
                //clamp scale rate
                if (scaleRate < 1) {
                    scaleRate = 1;
                } else if (scaleRate > MAX_ZOOM) {
                    scaleRate = MAX_ZOOM;
                } else {//scale rate within range
                    Log.d("dh","mCamerSurfaceView scale rate:"+scaleRate);
                    newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
                    newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
                    //keep center inside the view
                    if (newCenterPoint.x < width / 2 / scaleRate) {
                        // These clamps truncate to whole pixels, unlike the pan and double-tap
                        // clamps.
                        newCenterPoint.x = (int)(width / 2 / scaleRate);
                    }
                    if (newCenterPoint.x > width - width / 2 / scaleRate) {
                        newCenterPoint.x =  (int)(width - width / 2 / scaleRate);
                    }
                    
                    if (newCenterPoint.y < height / 2 / scaleRate) {
                        newCenterPoint.y =  (int)(height / 2 / scaleRate);
                    }
                    if (newCenterPoint.y > height - height / 2 / scaleRate) {
                        newCenterPoint.y = (int)(height - height / 2 / scaleRate);
                    }
                    
                    //compute zoom point
                    float diffX = Math.abs(event.getX(0) - event.getX(1)) / 2;
                    float diffY = Math.abs(event.getY(0) - event.getY(1)) / 2;
                    if (event.getX(0) > event.getX(1)) {
                        zoomPoint.x = event.getX(0) - diffX;
                    } else {
                        zoomPoint.x = event.getX(1) - diffX;
                    }
                    if (event.getY(0) > event.getY(1)) {
                        zoomPoint.y = event.getY(0) - diffY;
                    } else {
                        zoomPoint.y = event.getY(1) - diffY;
                    }
                    //distance of origion to new touch point
                    float origionX = width / 2, origionY = height / 2;
                    distanceX = zoomPoint.x - origionX;
                    distanceY = zoomPoint.y - origionY;
                    zoomPoint.x = newCenterPoint.x + distanceX / scaleRate;
                    zoomPoint.y = newCenterPoint.y + distanceY / scaleRate;
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reached only when the last finger lifts. The next two-finger move then captures a
            // fresh baseline and scales from the stored rate.
            isScaleFirst = true;
            oldScaleRate = scaleRate;
        }
    }
    
    /**
     * Records the first size seen. When width or height later differs, the centre becomes
     * fractions of the old size and is placed in the new size with axes swapped; the new rotate
     * picks the mapping, and for 0 or 2 so does the previous one. Example: old 1000x500, centre
     * (250, 250), rotate 1, new 500x1000 give y = 1000 * 0.25 = 250 and x = 500 * 0.5 = 250. Any
     * other rotate value updates the size without moving the centre.
     */
    private void changeByRotate(int width, int height, int rotate) {
        if (viewWidth == -1) {
            viewWidth = width;
        }
        if (viewHeight == -1) {
            viewHeight = height;
        }
        //rotate
        if (width != viewWidth || height != viewHeight) {
            float xRate = newCenterPoint.x / viewWidth;
            float yRate = newCenterPoint.y / viewHeight;
            if (rotate == 0 || rotate == 2) {
                newCenterPoint.y = height * xRate;
                newCenterPoint.x = width * yRate;
                if (_rotate == 1) {
                    newCenterPoint.y = height * (1-xRate);
                    newCenterPoint.x = width * yRate;
                }else if (_rotate == 3) {
                    newCenterPoint.y = height * (xRate);
                    newCenterPoint.x = width * (1-yRate);
                }
            }else if (rotate == 1) {
                newCenterPoint.y = height * xRate;
                newCenterPoint.x = width * (1-yRate);
            }else if (rotate == 3) {
                newCenterPoint.y = height * (1-xRate);
                newCenterPoint.x = width * (yRate);
            }
            //change handled  value
            viewHeight = height;
            viewWidth = width;
            _rotate = rotate;
        }
    }
    
    public float getScaleRate() {
        return scaleRate;
    }
    
    /**
     * Returns the live PointF, not a copy. It keeps changing with later events, and edits by the
     * caller alter this object's state.
     */
    public PointF getNewCenterPoint() {
        return newCenterPoint;
    }
    
    /**
     * Applies any size or rotation change first, so the centre matches the given dimensions.
     */
    public PointF getNewCenterPoint(int width, int height, int rotate) {
        changeByRotate(width, height, rotate);
        return newCenterPoint;
    }
}

/*
 * Turns accelerometer readings into one of four screen rotations and reports changes to a single
 * registered callback. init creates the process-wide instance after unregistering any previous
 * instance's sensor listener, and the constructor registers the accelerometer listener at once.
 * Each sensor event flows through SensorEventListenerImpl, which low-pass filters tilt and
 * orientation angles with a strength set by how far the reading strays from gravity. It then picks
 * a new rotation from per-rotation angle tables and reports it after a 300 ms delay on the main
 * thread. The static mTmpOrientation holds the last reported rotation so repeats are suppressed.
 */
package com.Jalvotro.smartphone.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import com.Jalvotro.smartphone.util.Log;

public class WindowOrientationService {
    /**
     * Provides orientation data based on the sensors.
     */
    private static WindowOrientationService instance;
    private static final String TAG = "WindowOrientationListener";
    private static final boolean localLOGV = false;

    private SensorManager mSensorManager;
    private boolean mEnabled = false;
    private int mRate;
    private Sensor mSensor;
    private SensorEventListenerImpl mSensorEventListener;

    /**
     * Callback that receives surface rotations; the sensor listener reads it through its
     * back-reference, and a null value stops reporting.
     */
    OnOrientationChangeListener mOrientationListener;

    /**
     * Creates a new WindowOrientationService that processes sensor events at
     * {@link android.hardware.SensorManager#SENSOR_DELAY_NORMAL SENSOR_DELAY_NORMAL}.
     *
     * @param context for the WindowOrientationService.
     */
    public WindowOrientationService(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public static void init(Context context) {
        if (instance != null) {
            // Disabling the old instance first keeps its sensor listener from staying registered
            // after the reference is replaced.
            instance.disable();
        }
        instance = new WindowOrientationService(context);
    }
    
    public static synchronized WindowOrientationService getInstance() {
        return instance;
    }
    
    /**
     * Creates a new WindowOrientationService.
     *
     * @param context for the WindowOrientationService.
     * @param rate at which sensor events are processed (see also
     * {@link android.hardware.SensorManager SensorManager}).
     */
    private WindowOrientationService(Context context, int rate) {
        // getDefaultSensor may return null on devices without an accelerometer; enable, disable
        // and canDetectOrientation all check mSensor for that case.
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mRate = rate;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorEventListener = new SensorEventListenerImpl(this);
        // Registration starts here, so a freshly built instance already receives events.
        enable();
    }

    /**
     * Sets the listener and immediately reports the current rotation to it.
     */
    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        mOrientationListener = listener;
        // mRotation is in internal order, where 270 is 2 and 180 is 3, so it must go through
        // INTERNAL_TO_SURFACE_ROTATION before being handed out; internal 2 becomes 3.
        int rotation = mSensorEventListener.mRotation;
        if (listener != null) {
            int ori = SensorEventListenerImpl.INTERNAL_TO_SURFACE_ROTATION[rotation];
            mOrientationListener.onOrientationChanged(ori);
            // Recording the value here keeps the next delayed report from repeating the rotation
            // just delivered.
            mTmpOrientation = ori;
        }
    }

    /**
     * Enables the WindowOrientationService so it will monitor the sensor and call
     * {@link OnOrientationChangeListener#onOrientationChanged} when the device orientation changes.
     */
    public void enable() {
        if (mSensor == null) {
            Log.i(TAG, "Cannot detect sensors. Not enabled");
        } else {
            // The mEnabled guard makes repeated enable calls register the listener only once.
            if (mEnabled == false) {
                mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
                mEnabled = true;
            }
        }
    }

    /**
     * Disables the WindowOrientationService.
     */
    public void disable() {
        if (mSensor == null) {
            Log.i(TAG, "Cannot detect sensors. Invalid disable");
        } else {
            if (mEnabled == true) {
                mSensorManager.unregisterListener(mSensorEventListener);
                mEnabled = false;
            }
        }
    }

    /**
     * Last rotation delivered to a callback, shared by all instances because it is static; -1
     * matches no real rotation, so the first delayed report always goes through.
     */
    static int mTmpOrientation = -1;
    /**
     * When the service is disabled, the caller's value is returned unchanged.
     */
    private int getCurrentRotation(int current){
        int rotation = current;
        if(mEnabled){
            rotation = mSensorEventListener.getCurrentRotation(current);
        }
        return rotation;
    }

    public boolean canDetectOrientation() {
        return mSensor != null;
    }

    public interface OnOrientationChangeListener {
        void onOrientationChanged(int rotation);
    }

    static class SensorEventListenerImpl implements SensorEventListener {
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        /**
         * Internal rotation codes; 270 is 2 and 180 is 3, the reverse of the surface order.
         */
        private static final int ROTATION_0 = 0;
        private static final int ROTATION_90 = 1;
        private static final int ROTATION_270 = 2;
        private static final int ROTATION_180 = 3;

        /**
         * Both limits are in m/s²: deviation from GRAVITY_EARTH above 1.5 counts as movement, and
         * a total magnitude below 1.5 counts as free fall.
         */
        private static final float MAX_DEVIATION_FROM_GRAVITY = 1.5f;
        private static final float MIN_ABS_ACCELERATION = 1.5f;
        private static final int MAX_TILT = 75;
        private static final int PARTIAL_TILT = 50;
        private static final float RADIANS_TO_DEGREES = (float) (180 / Math.PI);
        //Add ROTATION_180 to those mapping. 
        static final int[] INTERNAL_TO_SURFACE_ROTATION = {0, 1, 3, 2};
        @SuppressWarnings("unused")
        private static final int[] PAD_INTERNAL_TO_SURFACE_ROTATION = {3, 0, 2, 1};
        /**
         * Swapping 2 and 3 is its own inverse, so this table equals INTERNAL_TO_SURFACE_ROTATION.
         */
        private static final int[] SURFACE_TO_INTERNAL_ROTATION = {0, 1, 3, 2};
    
        // Orientation angle ranges per current rotation; a match selects the
        // rotation at the same position in ROTATE_TO_WITH_180.
        private static final int[][][] THRESHOLDS_WITH_180 = {
            { { 60, 165 }, { 165, 195 }, { 195, 300 } },
            { { 0, 30 }, { 165, 195 }, { 195, 315 }, { 315, 360 } },
            { { 0, 45 }, { 45, 165 }, { 165, 195 }, { 330, 360 } },
            { { 0, 45 }, { 45, 135 }, { 225, 315 }, { 315, 360 } },
        };
    
        /**
         * The row is the current rotation and the column is the matched range. From ROTATION_0, an
         * angle of 100 falls in {60, 165} at index 0 and gives ROTATION_90, while 30 matches no
         * range and keeps the rotation.
         */
        private static final int[][] ROTATE_TO_WITH_180 = {
            {ROTATION_90, ROTATION_180, ROTATION_270},
            {ROTATION_0, ROTATION_180, ROTATION_90, ROTATION_0},
            {ROTATION_0, ROTATION_270, ROTATION_180, ROTATION_0},
            {ROTATION_0, ROTATION_90, ROTATION_270, ROTATION_0},
        };
    
    
        /**
         * Largest tilt allowed when entering each rotation, indexed by the target: 75 for 0, 65
         * for 90 and 270, 40 for 180.
         */
        private static final int[] MAX_TRANSITION_TILT = { MAX_TILT, 65, 65, 40 };
       
        private static final int SAMPLING_PERIOD_MS = 200;
        private static final int ACCELERATING_TIME_CONSTANT_MS = 2000;
        private static final int TILTED_TIME_CONSTANT_MS = 500;
        private static final int DEFAULT_TIME_CONSTANT_MS = 100;
        /**
         * alpha = 200 / (T + 200), giving 0.667 for the 100 ms default, about 0.286 when tilted
         * and about 0.091 while accelerating; a smaller alpha gives the newest sample less weight.
         */
        private static final float DEFAULT_LOWPASS_ALPHA = computeLowpassAlpha(DEFAULT_TIME_CONSTANT_MS);
        private static final float TILTED_LOWPASS_ALPHA = computeLowpassAlpha(TILTED_TIME_CONSTANT_MS);
        private static final float ACCELERATING_LOWPASS_ALPHA = computeLowpassAlpha(ACCELERATING_TIME_CONSTANT_MS);
    
        private int mNewRotation = -1;
        int mRotation = ROTATION_0;
        private float mTiltAngle = 0;
        private float mOrientationAngle = 0;
        /**
         * Acceleration distrust ranges from 0 to 5 and tilt distrust from 0 to 3; each counts down
         * by one per calm sample.
         */
        private int mAccelerationDistrust = 0;
        private int mTiltDistrust = 0;
        /**
         * Back-reference to the owning service, through which the callback field is read.
         */
        WindowOrientationService mOrientationListener;
    
        private static float computeLowpassAlpha(int timeConstantMs) {
            return (float) SAMPLING_PERIOD_MS / (timeConstantMs + SAMPLING_PERIOD_MS);
        }
    
        public SensorEventListenerImpl(WindowOrientationService o) {
            mOrientationListener = o;
        }
    
        int getCurrentRotation(int currentRotation) {
            // If the tilt angle is too close to horizontal then the orientation sensor is
            // unreliable, so reuse the last surface rotation.
            if (mTiltDistrust > 0) {
                // While tilt is distrusted, the caller's surface rotation, converted to internal
                // order, overwrites the sensor-derived one.
                mRotation = SURFACE_TO_INTERNAL_ROTATION[currentRotation]; 
            }
            return INTERNAL_TO_SURFACE_ROTATION[mRotation];
        }
    
        private void calculateNewRotation(float orientation, float tiltAngle) {
            int row = -1;
    
            // Find the row of the current rotation
            int[][] thresholds = THRESHOLDS_WITH_180[mRotation];
    
            // The first half-open range containing the angle wins; if none matches, the current
            // rotation is kept.
            for (int i = 0; i < thresholds.length; i++) {
                if ((orientation >= thresholds[i][0]) && (orientation < thresholds[i][1])) {
                    row = i;
                    break;
                }
            }
    
            if (row == -1) {
                return;
            }
            int newRotation = ROTATE_TO_WITH_180[mRotation][row];
    
            // A tilt too steep for the target rotation cancels the change entirely.
            if (tiltAngle > MAX_TRANSITION_TILT[newRotation]) {
                return;
            }
    
            mRotation = newRotation;
    
            // Report the rotation after a short delay so that rapid changes are coalesced.
            if(mOrientationListener.mOrientationListener != null && mCanContinue){
                mCanContinue = false;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        return null;
                    }
                    
                    @Override
                    protected void onPostExecute(Void result){
                        // Re-arming first lets the next rotation change schedule another report.
                        mCanContinue = true;
                        Log.i(TAG, "Change oratation to :" + mRotation + ", mTmpOrientation = " + mTmpOrientation);
                        if(mOrientationListener.mOrientationListener != null){
                            int ori = INTERNAL_TO_SURFACE_ROTATION[mRotation];
                            if(mTmpOrientation != ori){
                                mOrientationListener.mOrientationListener.onOrientationChanged(ori);
                            }
                            mTmpOrientation = ori;
                        }
                        
                        super.onPostExecute(result);
                    }
                }.execute(new Void[]{null});
            }
            
            
            Log.i(TAG, "orientation " + orientation + " gives new rotation = " + mRotation);
        }
    
        private float lowpassFilter(float newValue, float oldValue, float alpha) {
            return alpha * newValue + (1 - alpha) * oldValue;
        }
    
        private float vectorMagnitude(float x, float y, float z) {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }
    
        private float tiltAngle(float z, float magnitude) {
            return (float) Math.asin(z / magnitude) * RADIANS_TO_DEGREES;
        }
    
        public void onAccuracyChanged(Sensor  sensor, int accuracy) {
            // ignore
        }
        boolean mCanContinue = true;
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[_DATA_X];
            float y = event.values[_DATA_Y];
            float z = event.values[_DATA_Z];
    
            float magnitude = vectorMagnitude(x, y, z);
            float deviation = Math.abs(magnitude - SensorManager.GRAVITY_EARTH);
            handleAccelerationDistrust(deviation);
    
            // Ignore newValue if acceleration is too low due to free fall.
            if (magnitude < MIN_ABS_ACCELERATION) {
                return;
            }
    
            // Calculate the tilt angle.
            // This is the angle between the up vector and the x-y plane (the plane of
            // the screen) in a range of [-90, 90] degrees.
            //   -90 degrees: screen horizontal and facing the ground (overhead)
            //     0 degrees: screen vertical
            //    90 degrees: screen horizontal and facing the sky (on table)
    
            float alpha = 1.0f;
            // With alpha 1.0 the tilt follows the raw reading; only while acceleration is
            // distrusted is it smoothed with about 0.091.
            if (mAccelerationDistrust > 0) {
                alpha = ACCELERATING_LOWPASS_ALPHA;
            }
            mTiltAngle = lowpassFilter(tiltAngle(z, magnitude), mTiltAngle, alpha);
            float absoluteTilt = Math.abs(mTiltAngle);
            // Above 75 degrees, tilt distrust is set to 3 and then drops by one per flatter
            // sample, so tracking resumes on the third sample after the device is raised (3 to 2,
            // 2 to 1, 1 to 0).
            checkFullyTilted(absoluteTilt);
            if (mTiltDistrust > 0) {
                // stop changing orientation while the tilt is too high
                return;
            }
            float newOrientation = computeNewOrientation(x, y);
            filterOrientation(absoluteTilt, newOrientation);
            // The filtered angle is used rather than newOrientation, so each sample moves the
            // decision only part of the way.
            calculateNewRotation(mOrientationAngle, absoluteTilt);
        }
    
        private void handleAccelerationDistrust(float deviation) {
            // The counter saturates at 5, so recovery after a long shake takes at most five calm
            // samples.
            if (deviation > MAX_DEVIATION_FROM_GRAVITY) {
                if (mAccelerationDistrust < 5) {
                    mAccelerationDistrust += 1;
                }
            } else {
                if (mAccelerationDistrust > 0) {
                    mAccelerationDistrust -= 1;
                }
            }
        }
    
        private void checkFullyTilted(float absoluteTilt) {
            // If the tilt angle is too close to horizontal then we cannot determine the
            // orientation angle of the screen.
            if (absoluteTilt > MAX_TILT) {
                
                // Parks the orientation angle at the current rotation's angle; ROTATION_270 and
                // ROTATION_180 both fall through to 270.
                if(mRotation == ROTATION_0){
                    mOrientationAngle = 0;
                }else if(mRotation == ROTATION_90){
                    mOrientationAngle = 90;
                }else{
                    mOrientationAngle = 270;
                }
                if (mTiltDistrust < 3) {
                    mTiltDistrust = 3;
                }
            } else {
                if (mTiltDistrust > 0) {
                    mTiltDistrust -= 1;
                }
            }
        }
    
        private float computeNewOrientation(float x, float y) {
            // Upright (x 0, y 9.8) gives 0, and x 9.8 with y 0 gives 90; negative results are
            // shifted into the 0 to 360 range.
            float newOrientation = -(float) Math.atan2(-x, y) * RADIANS_TO_DEGREES;
            if (newOrientation < 0) {
                newOrientation += 360;
            }
            return newOrientation;
        }
    
        private void filterOrientation(float absoluteTilt, float newOrientation) {
            float alpha = DEFAULT_LOWPASS_ALPHA;
            // Heavy acceleration takes precedence; a single distrust step or a tilt above 50
            // degrees uses the medium alpha of about 0.286.
            if (mAccelerationDistrust > 1) {
                alpha = ACCELERATING_LOWPASS_ALPHA;
            } else if (absoluteTilt > PARTIAL_TILT || mAccelerationDistrust == 1) {
                alpha = TILTED_LOWPASS_ALPHA;
            }
    
            float diff = newOrientation - mOrientationAngle;
            // Unwrapping keeps the filter on the short arc: old 350 and new 10 give diff -340, so
            // new becomes 370, filtering with 0.667 yields about 363.3, and wrapping gives 3.3.
            if (diff > 180) {
                newOrientation -= 360;
            } else if (diff < -180) {
                newOrientation += 360;
            }
            mOrientationAngle = lowpassFilter(newOrientation, mOrientationAngle, alpha);
            if (mOrientationAngle > 360) {
                mOrientationAngle -= 360;
            } else if (mOrientationAngle < 0) {
                mOrientationAngle += 360;
            }
        }
    }
}

/*
 * Static helpers that read device facts: Android version, display size and density, natural screen
 * orientation, CPU figures parsed from /proc/cpuinfo, network connectivity and a best-guess
 * country code. Most methods are independent reads, and each display helper queries the Activity's
 * default display afresh. getMobileCountry is the one with shared state. It fills static country
 * fields from the locale, TelephonyManager and geocoded last-known GPS and network fixes, then
 * picks one, calling checkInternetConnection before geocoding the network fix. Those fields are
 * static and never cleared, so values found in one call carry into the next.
 */
package com.Jalvotro.smartphone.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SystemInfo {
    private static final String TAG = "SystemInfo";
    /**
     * These fields are filled by getMobileCountry and are only ever assigned, never reset. A GPS
     * or network country found by an earlier call therefore still wins in a later call that finds
     * none. countrySetting and countrySim are recorded and logged but never chosen.
     */
    private static String countrySetting = null;
    private static String countryTelephony = null;
    private static String countrySim = null;
    private static String countryGPS = null;
    private static String countryNetwork = null;
    
    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    
    public static int getOSVersionCodes() {
        return android.os.Build.VERSION.SDK_INT;
    }
    
    /**
     * Checks the runtime SDK_INT, so the result is true on API level 14 (Ice Cream Sandwich) and
     * above.
     */
    public static boolean isOSVerICSorHigher() {
        boolean ret = false;
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Each display helper fills a fresh DisplayMetrics at call time, so width and height follow
     * the current rotation and swap when the device turns.
     */
    public static int getScreenWidth(Activity mActivity) {
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        return width;
    }
    
    public static int getScreenHeight(Activity mActivity) {
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;  // 屏幕高度（像素）
        return height;
    }
    
    public static float getScreenDensity(Activity mActivity) {
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        return density;
    }
    
    public static int getScreenDensityDpi(Activity mActivity) {
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
        return densityDpi;
    }
    
    /**
     * At rotation 0 or 180 the current width and height match the natural ones, and at 90 or 270
     * they are swapped. A tall screen at 0/180, or a wide one at 90/270, means a natural portrait
     * screen and gives false; anything else, including a square screen, gives true. Example:
     * rotation 90 with 1920x1080 is wide at 90, so the natural orientation is portrait and the
     * result is false.
     */
    public static boolean isDevDefaultScreenOrientationLandScape(Activity mActivity) {
        boolean retScreenOrientationLandScape = false;
        
        //角度
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        //寬度
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
             && height > width) ||
            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
             && width > height)) {
            Log.d(TAG, "isDevDefaultScreenOrientationLandScape >>> natural orientation is portrait!! "
                + "rotation:"+rotation+",width:"+width+",height:"+height);
            // Inside each branch every rotation case sets the same value, so the result depends
            // only on which branch was taken; the switch adds a log for an unexpected rotation.
            switch (rotation) {
                case Surface.ROTATION_0:
                    retScreenOrientationLandScape = false;
                    break;
                case Surface.ROTATION_90:
                    retScreenOrientationLandScape = false;
                    break;
                case Surface.ROTATION_180:
                    retScreenOrientationLandScape = false;
                    break;
                case Surface.ROTATION_270:
                    retScreenOrientationLandScape = false;
                    break;
                default:
                    Log.e(TAG, "GetScreenOrientation Unknown screen orientation. Defaulting to portrait.");
                    retScreenOrientationLandScape = false;
                    break;
              }
          } else {
            Log.d(TAG, "isDevDefaultScreenOrientationLandScape >>> natural orientation is landscape!! "
                 + "rotation:"+rotation+",width:"+width+",height:"+height);
            switch (rotation) {
                case Surface.ROTATION_0:
                    retScreenOrientationLandScape = true;
                    break;
                case Surface.ROTATION_90:
                    retScreenOrientationLandScape = true;
                    break;
                case Surface.ROTATION_180:
                    retScreenOrientationLandScape = true;
                    break;
                case Surface.ROTATION_270:
                    retScreenOrientationLandScape = true;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to landscape.");
                    retScreenOrientationLandScape = true;
                    break;
              }
          }
        return retScreenOrientationLandScape;
    }
    
    /**
     * Reads /proc/cpuinfo into one buffer after an abi line and returns the whole-number part of
     * the first BogoMIPS value. It returns 0 when the cut bounds fall out of range or the text
     * does not parse. The value runs from 10 characters after the label start up to the next '.',
     * or the next newline if no '.' follows. Example: 'BogoMIPS\t: 38.40' yields ' 38', trimmed to
     * 38.
     */
    public static int getCpuBogoMIPSInfo() {
        int Cont_len_num = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        // A missing file is skipped, leaving only the abi line in the buffer.
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String str = sb.toString();
        int str_index, str_index_End;
        String str_temp, str_temp_T;
        
        try {
            // indexOf finds the first occurrence, so with several cores listed only the first
            // core's value is used.
            str_index = str.indexOf("BogoMIPS");
            str_index_End = str.indexOf(".", str_index);
            if (str_index_End==-1) {
                str_index_End = str.indexOf("\n", str_index);
            }
            // The +10 offset skips the 8-letter label plus two separator characters, as in
            // 'BogoMIPS\t:'. Bounds out of range are caught below and give 0.
            str_temp = str.substring(str_index+10, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return Cont_len_num;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return Cont_len_num;
        }
        str_temp_T = str_temp.trim();
        try {
        // parseInt accepts only an integer string; a failure is printed and the result stays 0.
        Integer bigDecimal = Integer.parseInt(str_temp_T);
        Cont_len_num = bigDecimal;
        } catch (NumberFormatException e) {
                e.printStackTrace();
        }
        return Cont_len_num;
    }
    
    /**
     * Builds the same cpuinfo buffer but returns the number on the last 'processor' line. Linux
     * numbers those lines from 0, so this is the highest index rather than a count: four listed
     * cores give 3. The result is 0 when the label is absent, the bounds are bad or the value does
     * not parse.
     */
    public static int getCpuProcessorNumInfo() {
        int Cont_len_num = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String str = sb.toString();
        int str_index, str_index_End;
        String str_temp, str_temp_T;
        
        try {
            // The +11 offset skips the 9-letter label plus two separators. Example: 'processor\t:
            // 3' leaves ' 3' up to the newline, and every buffered line ends with one.
            str_index = str.lastIndexOf("processor");
            if (str_index == -1) {
                return Cont_len_num;
            }
            str_index_End = str.indexOf("\n", str_index);
            str_temp = str.substring(str_index+11, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return Cont_len_num;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return Cont_len_num;
        }
        str_temp_T = str_temp.trim();
        try {
            Integer bigDecimal = Integer.parseInt(str_temp_T);
            Cont_len_num = bigDecimal;
        } catch (NumberFormatException e) {
                e.printStackTrace();
        }
        return Cont_len_num;
    }
    
    /**
     * This is the JVM's current count, which may change between calls.
     */
    public static int getAvaiProceNumInfo() {
        return Runtime.getRuntime().availableProcessors();
    }
    
    /**
     * Returns a country code chosen, in priority order, from the geocoded last-known GPS fix, the
     * geocoded network fix, then the telephony network country if non-empty; it returns null if
     * none is set. Geocoder lookups may block on network I/O.
     */
    public static String getMobileCountry(Activity mActivity) {
        String country = null;
        
        //Locale get
        countrySetting = Locale.getDefault().getCountry();
        Log.d(TAG, "1. Locale get default country: "+countrySetting);
        
        //TelephonyManager get
        TelephonyManager teleMgr = (TelephonyManager)mActivity.getSystemService(mActivity.TELEPHONY_SERVICE);
        if (teleMgr != null) {
            countryTelephony = teleMgr.getNetworkCountryIso(); 
            // The CDMA check only changes the log text; the value is stored either way.
            if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                Log.d(TAG, "2. TeleMgr get network country: "+countryTelephony);
            } else {
                Log.d(TAG, "2. TeleMgr get network country: "+countryTelephony+", but phone type is CDMA...");
            }
            
            countrySim = teleMgr.getSimCountryIso();
            Log.d(TAG, "3. TeleMgr get sim country: "+countrySim);
        }
        //LocationManager get
        final LocationManager lm = (LocationManager)mActivity.getSystemService(mActivity.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        // enabledOnly=false lets disabled providers count, so null here means no provider matches
        // at all. The returned name is not used; GPS and network are each checked directly below.
        String bestProvider = lm.getBestProvider(criteria,false);
        if (bestProvider == null) {
            Log.d(TAG, "Best provider Not found");
        } else {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Only a cached fix is used here, and this lookup runs without the connectivity
                // check the network path makes.
                if (location_gps != null) {
                    Log.d(TAG, "   LctMgr GPS location: " + location_gps.getLatitude() + ", " + location_gps.getLongitude());
                    List<Address> addresses;
                    Geocoder geocoder = new Geocoder(mActivity);
                    try {
                        addresses = geocoder.getFromLocation(location_gps.getLatitude(), location_gps.getLongitude(), 1);
                        // At most one result was requested; an empty list leaves countryGPS as it
                        // was.
                        if (addresses.size() > 0) {  
                            double lat = addresses.get(0).getLatitude();  
                            double lng = addresses.get(0).getLongitude();  
                            System.out.println(" DDD lat: " +lat +",  longitude: " +lng);
                            countryGPS = addresses.get(0).getCountryCode();
                            Log.d(TAG, "4. LctMgr GPS last known location country: "+countryGPS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Location location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // With no cached network fix, updates are requested (1000 ms, 0 m) and the cache
                // is read again. The listener logs the first fix and then removes itself.
                // requestLocationUpdates needs a Looper on the calling thread.
                if (location_network == null) {
                    LocationListener locationListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                Log.e(TAG, "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
                            }
                            lm.removeUpdates(this);
                        }
                        public void onProviderDisabled(String provider) {
                        }
                        public void onProviderEnabled(String provider) {
                        }
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }
                    };
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                    // Fixes reach the listener asynchronously, and the listener only logs them.
                    // This read therefore relies on whatever the cache holds at this moment.
                    location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location_network != null) {
                    Log.d(TAG, "LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());
                    // Without an active connection geocoding is skipped, leaving countryNetwork
                    // unchanged.
                    if (SystemInfo.checkInternetConnection(mActivity)) {
                        List<Address> addresses;
                        Geocoder geocoder = new Geocoder(mActivity);
                        try {
                            addresses = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
                            if (addresses.size() > 0) {  
                                double lat = addresses.get(0).getLatitude();  
                                double lng = addresses.get(0).getLongitude();  
                                System.out.println(" DDD lat: " +lat +",  longitude: " +lng);
                                countryNetwork = addresses.get(0).getCountryCode();
                                Log.d(TAG, "5. LctMgr Network last known location country: "+countryNetwork);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Only the telephony value is checked for emptiness, and the GPS and network fields may
        // still hold values from an earlier call.
        if (countryGPS != null) {
            country = countryGPS;
        } else if (countryNetwork != null) {
            country = countryNetwork;
        } else if (countryTelephony != null && !countryTelephony.isEmpty()) {
            country = countryTelephony;
        }
        
        Log.d(TAG, "Get country: ["+countryGPS+"], ["+countryNetwork+"], ["+countryTelephony+"]");
        
        return country;
    }
    
    /**
     * The conditional repeats isConnected(), so the result equals ni != null && ni.isConnected().
     */
    public static boolean checkInternetConnection(Activity mActivity) {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() ? ni.isConnected() : false;
    }
}

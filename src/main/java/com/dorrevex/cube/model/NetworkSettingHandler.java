/*
 * Static helpers that ask the system for a Wi-Fi or a cellular network with internet capability.
 * When one becomes available, they bind this whole process to it and report the outcome through
 * ProcessNetworkSettingListener. Both calls return at once, and the listener is invoked later from
 * the network callback. Below API 21 both methods do nothing and the listener is never called.
 */
package com.dorrevex.cube.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

public class NetworkSettingHandler {

    /**
     * Receives the result of the binding: success when setProcessDefaultNetwork returned true,
     * fail when it returned false. Nothing is called for a request that never finds a network.
     */
    public interface ProcessNetworkSettingListener{
        public void success();
        public void fail();
    }

    /**
     * Wi-Fi variant; the outcome arrives later through the listener, not as a return value.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void forceWifiNetwork(Context context, final ProcessNetworkSettingListener processNetworkSettingListener){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Log.d("dh","force wifi network");


            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context. CONNECTIVITY_SERVICE );

            // Created per call, so each call files its own request with its own callback.
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback () {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    // These lines only log details of the offered network; they don't affect the
                    // outcome.
                    Log.d("dh","getTypeName:"+connectivityManager.getNetworkInfo(network).getTypeName());
                    Log.d("dh","getTypeName hashCode:"+connectivityManager.getNetworkInfo(network).hashCode());
                    Log.d("dh","getTypeName getState:"+connectivityManager.getNetworkInfo(network).getState().toString());

                    Log.d("dh","network:"+network.toString());

                    // Binds every later socket of the process to this network; this returned flag
                    // alone decides between success and fail, whichever transport was requested.
                    boolean isMobileNetworkConnected = ConnectivityManager.setProcessDefaultNetwork(network);
                    Log.d("dh","isMobileNetworkConnected:"+isMobileNetworkConnected);

                    if(isMobileNetworkConnected==true){
                        processNetworkSettingListener.success();
                    }else{
                        processNetworkSettingListener.fail();
                    }

                }
            };

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities. TRANSPORT_WIFI);
            NetworkRequest networkRequest = builder.build();
            // requestNetwork asks the system to bring up a matching network if needed, and
            // onAvailable runs after this method has returned.
            connectivityManager.requestNetwork(networkRequest, networkCallback);

            Log.i("dh"," connectivityManager.registerNetworkCallback ");
        }//end if


    }

    /**
     * Same as forceWifiNetwork, except that the request asks for a cellular transport.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void forceCellularNetwork(Context context, final ProcessNetworkSettingListener processNetworkSettingListener){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Log.d("dh","force wifi network");


            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context. CONNECTIVITY_SERVICE );

            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback () {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    Log.d("dh","getTypeName:"+connectivityManager.getNetworkInfo(network).getTypeName());
                    Log.d("dh","getTypeName hashCode:"+connectivityManager.getNetworkInfo(network).hashCode());
                    Log.d("dh","getTypeName getState:"+connectivityManager.getNetworkInfo(network).getState().toString());

                    Log.d("dh","network:"+network.toString());

                    boolean isMobileNetworkConnected = ConnectivityManager.setProcessDefaultNetwork(network);
                    Log.d("dh","isMobileNetworkConnected:"+isMobileNetworkConnected);

                    if(isMobileNetworkConnected==true){
                        processNetworkSettingListener.success();
                    }else{
                        processNetworkSettingListener.fail();
                    }

                }
            };

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // The only line that differs from the Wi-Fi request: the required transport is
            // cellular.
            builder.addTransportType(NetworkCapabilities. TRANSPORT_CELLULAR);
            NetworkRequest networkRequest = builder.build();
            connectivityManager.requestNetwork(networkRequest, networkCallback);

            Log.i("dh"," connectivityManager.registerNetworkCallback ");
        }//end if


    }

}

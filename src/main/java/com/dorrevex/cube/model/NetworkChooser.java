/*
 * Binds this process's network traffic to a chosen transport, cellular by default or Wi-Fi, and
 * picks an implementation by platform level. On API 21 and up, updateContext creates a
 * TheNewForceMobile or a TheNewForceWiFi, which files a NetworkRequest and makes the offered
 * network the process default; release undoes that binding. Below API 21, TheOldForceMobile brings
 * up the high-priority mobile feature and asks for a route to one host. All helpers read the
 * shared connectivityManager field, so updateContext must run before
 * forceMobileConnectionForAddress or release. Two static helpers turn bytes into text.
 */
package com.dorrevex.cube.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class NetworkChooser {

    /**
     * Built eagerly and returned by getInstance, so all callers share one stored context, one
     * manager and one set of helpers.
     */
    static NetworkChooser instance = new NetworkChooser();

    protected  static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private ConnectivityManager connectivityManager;
    private Context context;
    /**
     * Fixed when the object is built: true on API 21 or later, which selects the request-callback
     * classes; otherwise the legacy route-to-host path runs.
     */
    private Boolean mUseNewAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private TheNewForceMobile newForceMobile;
    private TheNewForceWiFi newForceWiFi;
    private TheOldForceMobile oldForceMobile;

    /**
     * Chooses between the cellular and Wi-Fi helpers; it defaults to true and only matters when
     * mUseNewAPI is true.
     */
    boolean bForceMobile = true;


    /**
     * Stores the context and its ConnectivityManager, builds a new helper for the current mode,
     * runs it and returns its result. It blocks the caller: the new-API helpers poll for about 20
     * seconds at most, and the legacy path for about 30. An interrupt during the wait is rethrown.
     * Each call replaces the previous helper object.
     */
    public boolean updateContext(Context context) throws InterruptedException {
        this.context = context;

        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mUseNewAPI) {
            if (bForceMobile) {
                newForceMobile = new TheNewForceMobile();
            } else {
                newForceWiFi = new TheNewForceWiFi();
            }
        } else {
            oldForceMobile = new TheOldForceMobile();
        }

        boolean result =false;


        if (mUseNewAPI) {
            if (bForceMobile) {
                result = newForceMobile.forceMobileConection(context);
            } else {
                result = newForceWiFi.forceWiFiConectionForAddress2(context);
            }
        } else {
            // The legacy path routes to a single concrete host, so a fixed address is passed here.
            String url = "http://103.235.46.39";
            result = oldForceMobile.forceMobileConnectionForAddress(context, url);
        }
        return result;
    }

    /**
     * Asks for a mobile route to one more host. It acts only on the legacy path, where routes are
     * per host, and it needs updateContext to have created oldForceMobile. On API 21 and up it
     * does nothing, because those helpers bind the whole process rather than single hosts.
     */
    public void forceMobileConnectionForAddress(String url) throws InterruptedException {
        if (!mUseNewAPI) {
            boolean result = oldForceMobile.forceMobileConnectionForAddress(context, url);
            if (false==result) {
                // Do something, if for some reason we failed to enable mobile channel
            }
        }
    }

    public static NetworkChooser getInstance() {
        return instance;
    }

    /**
     * Unregisters the active new-API helper's callback and clears the process default network. The
     * null checks cover a release call before updateContext; the legacy path has nothing to undo
     * here.
     */
    public void release() {
        if (mUseNewAPI) {
            if (bForceMobile) {
                if (null!=newForceMobile) {
                    newForceMobile.unregister();
                }
            } else {
                if (null!=newForceWiFi) {
                    newForceWiFi.unregister();
                }
            }
        }
    }

    /**
     * Requests a cellular network with internet capability and binds the process to it when it
     * arrives. Its callback fields are written on the system's callback thread and read by the
     * waiting caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public class TheNewForceMobile {
        /**
         * Volatile because onAvailable sets it on another thread while forceMobileConection polls
         * it in a sleep loop.
         */
        volatile boolean isAvailable = false;
        Network myNetwork = null;

        /**
         * Body of the last openUrl response. A newline goes before each line read, so a non-empty
         * body starts with a newline.
         */
        String result = "";

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                NetworkCapabilities myNetworkCapabilities = connectivityManager.getNetworkCapabilities(network);
                // Routes every new socket of this process through this network; bOK is only
                // logged.
                boolean bOK = ConnectivityManager.setProcessDefaultNetwork(network);
                Log.d("networkCallback", "onAvailable network:" + network + ", " + bOK + ", " + myNetworkCapabilities);
                isAvailable = true;
                myNetwork = network;
                super.onAvailable(network);
            }

            // The remaining overrides only log and defer to the base class; onLosing and onLost
            // leave isAvailable, myNetwork and the process binding unchanged.
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                Log.d("networkCallback", "onCapabilitiesChanged network:" + network + ", networkCapabilities:" + networkCapabilities);
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                Log.d("networkCallback", "onLinkPropertiesChanged network:" + network + ", linkProperties:" + linkProperties);
                super.onLinkPropertiesChanged(network, linkProperties);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                Log.d("networkCallback", "onLosing network:" + network + ", maxMsToLive:" + maxMsToLive);
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                Log.d("networkCallback", "onLost network:" + network);
                super.onLost(network);
            }
        };

        /**
         * Files the cellular request, then checks once per second until onAvailable has fired or
         * 20 checks have passed, which is roughly 20 seconds. It returns false only when the
         * ConnectivityManager is missing or the request can't be built. An interrupt during the
         * wait is logged and rethrown.
         */
        public boolean forceMobileConection (Context context) throws  InterruptedException {
            if (null == connectivityManager) {
                Log.d("forceMobileConnectionForAddress", "ConnectivityManager is null, cannot try to force a mobile connection");
                return false;
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            if (null == builder) {
                Log.d("forceMobileConnectionForAddress", "builder is null, cannot try to force a mobile connection");
                return false;
            }
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest networkRequest = builder.build();
            if (null == networkRequest) {
                Log.d("forceMobileConnectionForAddress", "networkRequest is null, cannot try to force a mobile connection");
                return false;
            }

            // requestNetwork asks the system to bring up a matching network if none is active; the
            // callback stays registered until unregister.
            connectivityManager.requestNetwork(networkRequest, networkCallback);

            int cnt = 0;
            while ( (false==isAvailable) && cnt<20 ) {
                try {
                    Thread.sleep(1000);
                    cnt++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("forceMobileConnectionForAddress", "InterruptedException");
                    throw ( e );
                }
            }

            return true;
        }

        /**
         * Call only after forceMobileConection has registered the callback, since
         * unregisterNetworkCallback throws for an unknown callback. Passing null restores default
         * routing for the process.
         */
        public void unregister() {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            ConnectivityManager.setProcessDefaultNetwork(null);
        }

        /**
         * Reads the whole response from strUrl over myNetwork, whatever the process default is,
         * and stores it in result. It needs onAvailable to have set myNetwork first. Errors are
         * only printed, and the reader is closed in finally.
         */
        public void openUrl(String strUrl) {
            BufferedReader br = null;
            try {
                URL url = new URL( strUrl );
                URLConnection conn;
                conn = myNetwork.openConnection(url);
                Log.d("ModaTest", "conn:" + conn);

                // Cleared only after the connection opens, so a malformed URL or a failed open
                // leaves the previous body in result.
                result = "";
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while((line = br.readLine()) != null ){
                    result += "\n" + line;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    } // The New Force Mobile network ------------------------------------------------

    /**
     * Same flow as TheNewForceMobile, but the request asks for a Wi-Fi transport, and this class
     * has no openUrl.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public class TheNewForceWiFi {
        boolean isAvailable = false;
        Network myNetwork = null;

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d("networkCallback", "onAvailable network:" + network);
                ConnectivityManager.setProcessDefaultNetwork(network);
                isAvailable = true;
                myNetwork = network;
                super.onAvailable(network);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                Log.d("networkCallback", "onCapabilitiesChanged network:" + network + ", networkCapabilities:" + networkCapabilities);
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                Log.d("networkCallback", "onLinkPropertiesChanged network:" + network + ", linkProperties:" + linkProperties);
                super.onLinkPropertiesChanged(network, linkProperties);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                Log.d("networkCallback", "onLosing network:" + network + ", maxMsToLive:" + maxMsToLive);
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                Log.d("networkCallback", "onLost network:" + network);
                super.onLost(network);
            }
        };

        /**
         * Blocks like forceMobileConection: one check per second, up to 20 checks, while waiting
         * for onAvailable, then returns true. False comes only from a missing manager or request.
         */
        public boolean forceWiFiConectionForAddress2(Context context) throws InterruptedException {
            if (null == connectivityManager) {
                Log.d("forceWiFiConectionForAddress2", "ConnectivityManager is null, cannot try to force a wifi connection");
                return false;
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            if (null == builder) {
                Log.d("forceWiFiConectionForAddress2", "builder is null, cannot try to force a wifi connection");
                return false;
            }
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest networkRequest = builder.build();
            if (null == networkRequest) {
                Log.d("forceWiFiConectionForAddress2", "networkRequest is null, cannot try to force a wifi connection");
                return false;
            }

            connectivityManager.requestNetwork(networkRequest, networkCallback);

            int cnt = 0;
            while ( (false==isAvailable) && cnt<20 ) {
                try {
                    Thread.sleep(1000);
                    cnt++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("forceWiFiConectionForAddress2", "InterruptedException");
                    throw ( e );
                }
            }

            return true;
        }

        public void unregister() {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            ConnectivityManager.setProcessDefaultNetwork(null);
        }

    } // The New Force Wifi network ------------------------------------------------

    /**
     * Legacy path for platforms below API 21: it turns on the high-priority mobile feature, waits
     * for it, then asks the system to route one host's traffic over it. It uses the outer
     * connectivityManager, so updateContext must have set it.
     */
    public class TheOldForceMobile {
        /**
         * Parse the URL to extract the target host
         * @param inputUrl the URL of the target service
         * @return the host part of the URL
         */
        public String extractAddressFromUrl(String inputUrl) {
            String urlToProcess = inputUrl;
            int pos;

            // Remove leading URL protocol name
            pos = urlToProcess.indexOf("://");
            // The test is pos > 0, not >= 0, so a string that begins with "://" keeps it. The ':'
            // cut below then yields an empty host, which the caller replaces with the whole input.
            if (pos > 0) {
                urlToProcess = urlToProcess.substring(pos + "://".length());
            }

            String result = urlToProcess;

            pos = urlToProcess.indexOf(':');
            if (pos >= 0) {
                result = urlToProcess.substring(0, pos);
            }

            pos = result.indexOf('/');
            if (pos >= 0) {
                result = result.substring(0, pos);
            }

            pos = result.indexOf('?');
            if (pos >= 0) {
                result = result.substring(0, pos);
            }

            return result;
        }

        /**
         * Transform host name in int value used by obsoleted api
         * {@see android.net.ConnectivityManager#requestRouteToHost(int, int)}
         *
         * @param hostname
         * @return -1 if the host doesn't exists, elsewhere its translation
         *         to an integer
         */
        private int lookupHost(String hostname) {
            // Blocking DNS lookup; the caller must not be on a thread that can't wait.
            InetAddress inetAddress;
            try {
                inetAddress = InetAddress.getByName(hostname);
            } catch (UnknownHostException e) {
                // -1 is the sentinel that forceMobileConnectionForAddress checks for an unresolved
                // name.
                return -1;
            }
            byte[] addrBytes;
            int addr;
            addrBytes = inetAddress.getAddress();
            addr = ((addrBytes[3] & 0xff) << 24)
                    | ((addrBytes[2] & 0xff) << 16)
                    | ((addrBytes[1] & 0xff) << 8)
                    |  (addrBytes[0] & 0xff);
            return addr;
        }

        /**
         * Returns true when the high-priority mobile network is already connected or connecting,
         * when the feature request returns 0, or after the wait loop. Returns false when the
         * manager is missing, the network type has no info, or the request returns -1.
         */
        private boolean enableMobileHIPRI(Context context) throws InterruptedException {
            int result = -1;

            if (null == connectivityManager) {
                Log.d("enableMobileHIPRI", "ConnectivityManager is null, cannot try to force a mobile connection");
                return false;
            }

            NetworkInfo myMobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            if (null == myMobileNetworkInfo) {
                Log.d("enableMobileHIPRI", "getNetworkInfo is null, cannot try to force a mobile connection");
                return false;
            }

            NetworkInfo.State networkState = myMobileNetworkInfo.getState();

            Log.d("enableMobileHIPRI", "TYPE_MOBILE_HIPRI network state: " + networkState);

            // Enum compareTo is 0 only for the same constant, so this reads: the state is neither
            // CONNECTED nor CONNECTING.
            if (networkState.compareTo(NetworkInfo.State.CONNECTED) != 0
                    && networkState.compareTo(NetworkInfo.State.CONNECTING) != 0) {
                // The code treats -1 as failure, 0 as already active, and any other value as a
                // start that needs waiting.
                result = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
            } else {
                // Already in a good state, just notify for next work
                return true;
            }

            Log.d("enableMobileHIPRI", "startUsingNetworkFeature for enableHIPRI result: " + result);

            if (-1 == result) {
                Log.e("enableMobileHIPRI", "Wrong result of startUsingNetworkFeature, maybe problems");
                return false;
            }

            if (0 == result) {
                Log.d("enableMobileHIPRI", "No need to perform additional network settings");
                return true;
            }

            // Wait up to 30 seconds for the HIPRI network to connect
            try {
                int counter = 0;

                // Re-reads the state each second and stops at CONNECTED; after 30 checks, about 30
                // seconds, it stops polling and the method returns true.
                while (counter < 30) {
                    NetworkInfo.State checkState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
                    if (checkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                        Log.d("enableMobileHIPRI", "TYPE_MOBILE_HIPRI network i:" + counter + ", checkState: " + checkState);
                        break;
                    } else {
                        Log.d("enableMobileHIPRI", "TYPE_MOBILE_HIPRI network i:" + counter + ", checkState: " + checkState + ", sleep...");
                        Thread.sleep(1000);
                        counter++;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("forceMobileConnectionForAddress", "during enable InterruptedException");
                throw ( e );
            }

            return true;
        }

        /**
         * The order matters: the mobile feature must be up before requestRouteToHost, which routes
         * one host over TYPE_MOBILE_HIPRI. Returns that call's result, or false when the manager
         * is missing, enabling fails or the host can't be resolved.
         */
        private boolean forceMobileConnectionForAddress(Context context, String inputUrl) throws InterruptedException {
            boolean resultBool = false;

            if (null == connectivityManager) {
                Log.d("forceMobileConnectionForAddress", "ConnectivityManager is null, cannot try to force a mobile connection");
                return false;
            }

            try {
                if (false == enableMobileHIPRI(context)) {
                    Log.d("forceMobileConnectionForAddress", "Failed to enableMobileHIPRI, cannot try to force a mobile connection");
                    return false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("forceMobileConnectionForAddress", "after enable InterruptedException");
                throw ( e );
            }

            String address = extractAddressFromUrl(inputUrl);

            Log.d("forceMobileConnectionForAddress", "Source address: " + inputUrl);
            Log.d("forceMobileConnectionForAddress", "Destination host address to route: " + address);

            // If we don't have address extracted from URL
            if (TextUtils.isEmpty(address)) {
                // An empty extraction, as with a leading "://", falls back to resolving the raw
                // input string.
                address = inputUrl;
            }

            // Transform to a integer
            int hostAddress = lookupHost(address);
            if (-1 == hostAddress) {
                Log.e("forceMobileConnectionForAddress", "Wrong host address transformation, result was -1");
                return false;
            }
            Log.d("forceMobileConnectionForAddress", "requestRouteToHost hostAddress: " + hostAddress);

            // The route covers only traffic to this one packed address; each other host needs its
            // own call through the outer forceMobileConnectionForAddress.
            resultBool = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
            Log.d("forceMobileConnectionForAddress", "requestRouteToHost result: " + resultBool);
            if (!resultBool)
                Log.e("forceMobileConnectionForAddress", "Wrong requestRouteToHost result: expected true, but was false");

            return resultBool;
        }


    } // The Old Force Mobile network ------------------------------------------------

    /**
     * Decodes the buffer's remaining bytes as UTF-8 and returns the text, or null when decoding
     * fails, for example on malformed sequences. Decoding moves the position to the limit. The
     * flip then puts the position back at 0 with the limit unchanged, so the bytes can be read
     * again when the buffer started at 0.
     */
    public static String byteBufferToString ( ByteBuffer buffer ) {
        String data = "";
        try {

            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();

            CharBuffer charBuffer = decoder.decode ( buffer );

            buffer.flip (); // rewind the buffer.
            data = charBuffer.toString(); // converted string
        } catch ( Exception ex ) {
            ex.printStackTrace ();
            return null;
        }
        return data;
    }


    /**
     * Writes two uppercase hex digits per byte after a "0x" prefix: {0x1F, 0xA0} gives "0x1FA0",
     * and an empty array gives "0x". Masking with 0xFF first stops negative bytes from
     * sign-extending, so 0xA0 yields the indices 10 and 0.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return "0x" + new String(hexChars) ;
    }



} // Class NetworkChooser -----------------------------------------------------

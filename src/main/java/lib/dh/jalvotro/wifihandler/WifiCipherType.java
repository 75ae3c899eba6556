/*
 * Enumerates the security types a Wi-Fi access point can use, with each constant printing its own
 * name, and maps those exact name strings back to constants.
 */
package lib.dh.jalvotro.wifihandler;

/**
 * All the cipher type of the wifi AP.
 */
public enum WifiCipherType {
    WIFICIPHER_WEP {
        public String toString() {
            return "WIFICIPHER_WEP";
        }
    },
    WIFICIPHER_WPA {
        public String toString() {
            return "WIFICIPHER_WPA";
        }
    },
    WIFICIPHER_WPA2 {
        public String toString() {
            return "WIFICIPHER_WPA2";
        }
    },
    WIFICIPHER_NOPASS {
        public String toString() {
            return "WIFICIPHER_NOPASS";
        }
    },
    WIFICIPHER_INVALID {
        public String toString() {
            return "WIFICIPHER_INVALID";
        }
    };


    /**
     * Reverses toString by exact, case-sensitive comparison, so "WIFICIPHER_WPA2" returns
     * WIFICIPHER_WPA2, while null or any other text, such as "wificipher_wep", returns null.
     */
    public static WifiCipherType getByString(String cipherStr) {
        WifiCipherType cipher = null;
        cipher = "WIFICIPHER_WEP".equals(cipherStr) ? WIFICIPHER_WEP
                : "WIFICIPHER_WPA".equals(cipherStr) ? WIFICIPHER_WPA
                : "WIFICIPHER_WPA2".equals(cipherStr) ? WIFICIPHER_WPA2
                : "WIFICIPHER_NOPASS".equals(cipherStr) ? WIFICIPHER_NOPASS
                : "WIFICIPHER_INVALID".equals(cipherStr) ? WIFICIPHER_INVALID
                : null;
        return cipher;
    }

}

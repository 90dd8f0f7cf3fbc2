/*
 * Answers questions about the device's connectivity through ConnectivityManager: whether any
 * network is connected, whether Wi-Fi is, which carrier APN is in use, and which radio subtype the
 * active network has. All lookups go through getAllNetworkInfo and getActiveNetworkInfo, which
 * turn a SecurityException into null, and callers read null as no network. The nested NetworkType
 * class maps TelephonyManager subtype codes, plus -1 for Wi-Fi, to names and speed groups,
 * matching the codes getNetSubType returns. ApnType holds the lowercase labels getApnType returns,
 * and isWap sorts them.
 */
package com.iflytek.util.system;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.util.log.Logging;

import java.util.Locale;

/**
 * 
 * 功能描述：用于判断网络类型,检查网络
 */
public final class NetworkUtils {

    /**
     * Three-way result of getNetworkState. Wi-Fi outranks mobile when both are connected.
     */
    public static enum NetWorkState {
        stateNotConnect, // 未联网
        stateWIFI, // 联到WIFI
        stateMobile // 联到Mobile
    }

    /**
     * String labels returned by getApnType; callers compare results against these constants.
     */
    public static class ApnType {
        public static final String WIFI = "wifi";
        public static final String UNKNOW = "unknown";
        // 联通3GWap
        public static final String UNIWAP = "uniwap";
        // 联通3GNet
        public static final String UNINET = "uninet";
        // 电信2G/3G
        public static final String CTNET = "ctnet";
        // 电信2G/3GWap
        public static final String CTWAP = "ctwap";
        // 移动2G
        public static final String CMWAP = "cmwap";
        public static final String CMNET = "cmnet";
        // 移动和联通的3G网络
        public static final String G3WAP = "g3wap";
        public static final String G3NET = "g3net";

        /**
         * Any label containing "wap" counts as WAP, so uniwap, ctwap, cmwap and g3wap give true
         * and the net labels give false. Null gives false.
         */
        public static boolean isWap(String paramString) {
            boolean isWAP = false;
            if (paramString == null) {
                isWAP = false;
            } else {
                isWAP = paramString.contains("wap");
            }
            return isWAP;
        }

    }
    
    /**
     * Subtype codes used by getNetworkType and isFastNetwork here, and by the outer
     * isMobileNetwork and isUnicomeNetwork.
     */
    public static class NetworkType{
        
        /**
         * -1 lies outside the TelephonyManager codes listed in this class, so Wi-Fi can share one
         * int with the cellular subtypes. getNetSubType returns the same -1 for Wi-Fi.
         */
        public static final int NETWORK_TYPE_WIFI = -1;// 用于标志WIFI状态
        
        public static final int NETWORK_TYPE_UNKNOWN = TelephonyManager.NETWORK_TYPE_UNKNOWN;// 0;

        public static final int NETWORK_TYPE_GPRS = TelephonyManager.NETWORK_TYPE_GPRS;// 1;

        public static final int NETWORK_TYPE_EDGE = TelephonyManager.NETWORK_TYPE_EDGE;// 2


        public static final int NETWORK_TYPE_UMTS = TelephonyManager.NETWORK_TYPE_UMTS;// 3;
        

        public static final int NETWORK_TYPE_CDMA = TelephonyManager.NETWORK_TYPE_CDMA;// 4;

        public static final int NETWORK_TYPE_EVDO_0 = TelephonyManager.NETWORK_TYPE_EVDO_0;// 5;

        public static final int NETWORK_TYPE_EVDO_A = TelephonyManager.NETWORK_TYPE_EVDO_A;// 6;

        public static final int NETWORK_TYPE_1xRTT = TelephonyManager.NETWORK_TYPE_1xRTT;// 7

        public static final int NETWORK_TYPE_HSDPA = TelephonyManager.NETWORK_TYPE_HSDPA; // 8

        public static final int NETWORK_TYPE_HSUPA = TelephonyManager.NETWORK_TYPE_HSUPA;// 9;

        public static final int NETWORK_TYPE_HSPA = TelephonyManager.NETWORK_TYPE_HSPA; // 10

        public static final int NETWORK_TYPE_IDEN = TelephonyManager.NETWORK_TYPE_IDEN; // 11

        public static final int NETWORK_TYPE_EVDO_B = TelephonyManager.NETWORK_TYPE_EVDO_B; // 12

        public static final int NETWORK_TYPE_LTE = TelephonyManager.NETWORK_TYPE_LTE; // 13

        public static final int NETWORK_TYPE_EHRPD = TelephonyManager.NETWORK_TYPE_EHRPD;// 14;

        public static final int NETWORK_TYPE_HSPAP = TelephonyManager.NETWORK_TYPE_HSPAP;// 15;
        
        // 方便获取网络类型名称
        public static String getNetworkType(int network_type){
            // Any code without a case below keeps the default name UNKNOWN. For example
            // getNetSubType's -1 maps to WIFI and NETWORK_TYPE_LTE maps to LTE.
            String netname = "UNKNOWN";
            switch(network_type) {

            // Unknown
            case NETWORK_TYPE_UNKNOWN:
                netname = "UNKNOWN";
                break;

            // wifi
            case NETWORK_TYPE_WIFI:
                netname = "WIFI";
                break;


            // 2G
            case NetworkUtils.NetworkType.NETWORK_TYPE_GPRS:
                netname = "GPRS";

                break;
            case NetworkUtils.NetworkType.NETWORK_TYPE_EDGE:
                netname = "EDGE";
                break;
            case NetworkUtils.NetworkType.NETWORK_TYPE_CDMA:
                netname = "CDMA";
                break;

            // 3G
            case NetworkUtils.NetworkType.NETWORK_TYPE_UMTS:
                netname = "UMTS";
                break;
            case NetworkUtils.NetworkType.NETWORK_TYPE_EVDO_0:
                netname = "EVDO_0";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_EVDO_A:
                netname = "EVDO_A";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_1xRTT:
                netname = "1xRTT";
                break;
            case NetworkUtils.NetworkType.NETWORK_TYPE_HSDPA:
                netname = "HSDPA";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_HSUPA:
                netname = "HSUPA";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_HSPA:
                netname = "HSPA";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_IDEN:
                netname = "IDEN";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_EVDO_B:
                netname = "EVDO_B";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_LTE:
                netname = "LTE";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_EHRPD:
                netname = "EHRPD";
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_HSPAP:
                netname = "HSPAP";
                break;
            }
            return netname;
        }
        
        public static boolean isFastNetwork(int network_type){
            boolean result = false;

            if(Logging.isDebugLogging()){
                Logging.d("NetworkType", "network_type = " + network_type);
            }
            // Only Wi-Fi, UMTS, EVDO_0, EVDO_A, EVDO_B, LTE and HSPAP count as fast. Every other
            // code returns false through the empty default, including HSDPA, HSUPA, HSPA, the 2G
            // types and UNKNOWN.
            switch (network_type) {

            // wifi
            case NETWORK_TYPE_WIFI:
                result = true;
                break;


            // 3G

            case NetworkUtils.NetworkType.NETWORK_TYPE_UMTS:

                result = true;
                break;
            case NetworkUtils.NetworkType.NETWORK_TYPE_EVDO_0:
                result = true;
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_EVDO_A:
                result = true;
                break;


            case NetworkUtils.NetworkType.NETWORK_TYPE_EVDO_B:
                result = true;
                break;

            case NetworkUtils.NetworkType.NETWORK_TYPE_LTE:
                result = true;
                break;
 
            case NetworkUtils.NetworkType.NETWORK_TYPE_HSPAP:
                result = true;
                break;
            default:
            }
            return result;
        }
    }

    private NetworkUtils() {

    }

    /**
     * 判断是否使用飞行模式
     * 
     * @param paramContext
     * @return boolean
     */
    public static boolean isAirPlaneModeOn(Context paramContext) {
        // Reads the AIRPLANE_MODE_ON setting, where 1 means on. A setting that has never been
        // written throws SettingNotFoundException and counts as off.
        boolean isAir = false;
        try {
            ContentResolver localContentResolver = paramContext.getContentResolver();
            isAir =
                    Settings.System.getInt(localContentResolver,
                            Settings.System.AIRPLANE_MODE_ON) == 1;
        } catch (Settings.SettingNotFoundException localSettingNotFoundException) {
            isAir = false;
        }
        return isAir;
    }

    /**
     * 判断当前网络是哪一种
     * 
     * @param paramContext
     * @param includeAll true->无法识别时返回unknown，false->无法识别时返回wifi
     * @return
     */
    public static String getApnType(Context paramContext, boolean includeAll) {
        NetworkInfo networkInfo;
        // Starts as WIFI, which is also the result an unexpected exception leaves behind.
        String apnType = ApnType.WIFI;
        try {
            NetworkInfo netArr[] = getAllNetworkInfo(paramContext);
            // A connected Wi-Fi network anywhere in the list wins at once, even when some other
            // network is the active one.
            if (netArr != null && netArr.length > 0) {
                for (NetworkInfo networkInfo1 : netArr) {
                    if (networkInfo1.isConnected()) {
                        if (networkInfo1.getType() == ConnectivityManager.TYPE_WIFI) {
                            apnType = ApnType.WIFI;
                            return apnType;
                        }
                    }
                }
            }
            networkInfo = getActiveNetworkInfo(paramContext);
            // With no active network, an unavailable one, or one without extra info, includeAll
            // picks UNKNOW. Otherwise the method falls back to WIFI.
            if (networkInfo == null) {
                if (includeAll) {
                    apnType = ApnType.UNKNOW;
                } else {
                    apnType = ApnType.WIFI;
                }
            } else if (!networkInfo.isAvailable()) {
                if (includeAll) {
                    apnType = ApnType.UNKNOW;
                } else {
                    apnType = ApnType.WIFI;
                }
            } else {
                String net = networkInfo.getExtraInfo();
                if (net == null) {
                    if (includeAll) {
                        apnType = ApnType.UNKNOW;
                    } else {
                        apnType = ApnType.WIFI;
                    }
                } else {
                    // Locale.CHINA is fixed, so lowercasing does not depend on the device locale.
                    net = net.toLowerCase(Locale.CHINA);
                    // The tests run in order and the first match wins. For example extra info
                    // "CMWAP" lowercases to cmwap and returns CMWAP, while "3gnet" returns G3NET
                    // with includeAll and UNINET without it.
                    if (net.contains("ctnet")) {
                        apnType = ApnType.CTNET;
                    } else if (net.contains("ctwap")) {
                        apnType = ApnType.CTWAP;
                    } else if (net.contains("cmnet")) {
                        apnType = ApnType.CMNET;
                    } else if (net.contains("cmwap")) {
                        apnType = ApnType.CMWAP;
                    } else if (net.contains("3gnet")) {
                        if (includeAll) {
                            apnType = ApnType.G3NET;
                        } else {
                            apnType = ApnType.UNINET;
                        }
                    } else if (net.contains("3gwap")) {
                        if (includeAll) {
                            apnType = ApnType.G3WAP;
                        } else {
                            apnType = ApnType.UNIWAP;
                        }
                    } else if (net.contains("uninet")) {
                        apnType = ApnType.UNINET;
                    } else if (net.contains("uniwap")) {
                        apnType = ApnType.UNIWAP;
                    } else {
                        if (includeAll) {
                            apnType = ApnType.UNKNOW;
                        } else {
                            apnType = ApnType.WIFI;
                        }
                    }
                }
            }
        } catch (Exception localException) {
            // nothing
        }
        return apnType;
    }

    /**
     * 返回网络状态
     * 
     * @param paramContext
     * @return
     */
    public static NetWorkState getNetworkState(Context paramContext) {
        // A connected Wi-Fi entry returns stateWIFI at once. Any other connected entry only sets
        // stateMobile, and the scan continues in case Wi-Fi comes later. A null list means
        // stateNotConnect.
        NetworkInfo netArr[] = getAllNetworkInfo(paramContext);
        NetWorkState state = NetWorkState.stateNotConnect;
        if (netArr != null && netArr.length > 0) {
            for (NetworkInfo networkInfo1 : netArr) {
                if (networkInfo1.isConnected()) {
                    if (networkInfo1.getType() == ConnectivityManager.TYPE_WIFI) {
                        state = NetWorkState.stateWIFI;
                        return state;
                    } else {
                        state = NetWorkState.stateMobile;
                    }
                }
            }
        }
        return state;
    }

    /**
     * 返回网络类型，如果是wifi则返回wifi
     * 
     * @param paramContext
     * @return
     */
    public static String getNetSubName(Context paramContext) {
        // Uses only the active network: none gives "unknown", Wi-Fi gives "wifi", and anything
        // else gives the subtype name NetworkInfo reports for it.
        String retName = "unknown";
        NetworkInfo localNetworkInfo = getActiveNetworkInfo(paramContext);
        if (localNetworkInfo == null) {
            retName = "unknown";
        } else {
            if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                retName = "wifi";
            } else {
                retName = localNetworkInfo.getSubtypeName();
            }
        }

        return retName;
    }

    /**
     * 返回网络类型
     * 
     * @param paramContext
     * @return
     */
    public static int getNetSubType(Context paramContext) {
        // Same branches as getNetSubName but numeric: 0 (NETWORK_TYPE_UNKNOWN) with no active
        // network, -1 (NETWORK_TYPE_WIFI) for Wi-Fi, otherwise the TelephonyManager subtype. The
        // result can go straight into NetworkType.getNetworkType or isFastNetwork.
        int retType = 0;
        NetworkInfo localNetworkInfo = getActiveNetworkInfo(paramContext);
        if (localNetworkInfo == null) {
            retType = 0;
        } else {
            if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                retType = -1;
            } else {
                retType = localNetworkInfo.getSubtype();
            }
        }

        return retType;
    }

    /**
     * 判断是isWifi网络
     * 
     * @param paramContext
     * @return boolean
     */
    public static boolean isWifiNetworkType(Context paramContext) {
        // Unlike getNetSubType, this scans all networks, so a connected Wi-Fi counts even when it
        // is not the active one.
        NetworkInfo netArr[] = getAllNetworkInfo(paramContext);
        if (netArr != null && netArr.length > 0) {
            for (NetworkInfo networkInfo1 : netArr) {
                if (networkInfo1.isConnected()) {
                    if (networkInfo1.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                }
            }
        }
        return false;// 如果以上进循环无返回即网络非wifi
    }

    /**
     * 判断联网状态
     * 
     * @param paramContext
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context paramContext) {
        // Returns true as soon as any network reports CONNECTED. A null list, produced by a
        // SecurityException, reads as offline.
        NetworkInfo[] info = getAllNetworkInfo(paramContext);
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context paramContext) {
        NetworkInfo localNetworkInfo = null;
        ConnectivityManager localConnectivityManager =
                (ConnectivityManager) paramContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A SecurityException, as when the caller lacks the network-state permission, becomes
        // null. Callers treat that the same as having no active network.
        try {
            localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            localNetworkInfo = null;
        }
        return localNetworkInfo;
    }

    private static NetworkInfo[] getAllNetworkInfo(Context paramContext) {
        NetworkInfo[] localNetworkInfo = null;
        ConnectivityManager localConnectivityManager =
                (ConnectivityManager) paramContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same SecurityException handling as getActiveNetworkInfo. Every caller null-checks the
        // array before scanning it.
        try {
            localNetworkInfo = localConnectivityManager.getAllNetworkInfo();
        } catch (SecurityException e) {
            localNetworkInfo = null;
        }

        return localNetworkInfo;
    }
    
    /**
     * 此方法用于mobile类型的网络类型判定
     * @param network_type
     * @return boolean
     */
    public static boolean isMobileNetwork(int network_type){
        boolean result = false;

        if(Logging.isDebugLogging()){
            Logging.d("NetworkType", "network_type = " + network_type);
        }
        // True only for GPRS, EDGE, HSUPA and LTE. The HSUPA case has no break, so it falls into
        // the LTE case and also sets true.
        switch (network_type) {
        // 2G
        case NetworkUtils.NetworkType.NETWORK_TYPE_GPRS:

            result = true;

            break;
        case NetworkUtils.NetworkType.NETWORK_TYPE_EDGE:
            result = true;
            break;

        case NetworkUtils.NetworkType.NETWORK_TYPE_HSUPA: // 3G
            
        case NetworkUtils.NetworkType.NETWORK_TYPE_LTE: // 4G网络
            result = true;
            break;
        default:
        }
        return result;  
    }

    /**
     * 此方法用于联通电信类型的网络类型判定
     * @param network_type
     * @return boolean
     */
    public static boolean isUnicomeNetwork(int network_type){
        boolean result = false;

        if(Logging.isDebugLogging()){
            Logging.d("NetworkType", "network_type = " + network_type);
        }
        // UMTS and HSDPA fall through into the HSPA case, so those three codes return true and
        // every other code returns false.
        switch (network_type) {
    
            // 联通电信
        case NetworkUtils.NetworkType.NETWORK_TYPE_UMTS: // 3G
            
        case NetworkUtils.NetworkType.NETWORK_TYPE_HSDPA:
            
        case NetworkUtils.NetworkType.NETWORK_TYPE_HSPA:
            result = true;
            break;
        default:
        }
        return result;  
    }
}

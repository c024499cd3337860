/*
 * Static helpers that read network details from Android system services: the first non-loopback
 * IPv4 address of any interface, the Wi-Fi address turned from an int into dotted form, the active
 * connection state, the mobile radio type as a display name, and a carrier code matched from the
 * subscriber ID prefix. The methods do not call each other. setNetState is the only one with side
 * effects: it writes the static flags isWiFi and isConnected on BaseConfigure, where other code
 * can read them.
 */
package com.allenex.mainclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.log.BaseConfigure;
import org.apache.log.Logger;

public class NetUtil {

    /**
     * Display names returned by getNetWorkType, one for each TelephonyManager network-type
     * constant that has a case there.
     */
    private static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";  // 网络类型不能确定
    private static final String NETWORK_TYPE_GPRS = "GPRS"; // GPRS网络，为2G的网络类型
    private static final String NETWORK_TYPE_EDGE = "EDGE"; // EDGE网络，为2G的网络类型
    private static final String NETWORK_TYPE_UMTS = "UMTS"; // 3G的网络类型
    private static final String NETWORK_TYPE_CDMA = "CDMA"; // CDMA网络，IS95A 或 IS95B.电信2G的类型，分为CDMA和CDMA2000两种
    private static final String NETWORK_TYPE_EVDO_0 = "EVDO_0"; // EVDO网络,数据传输率高、通信稳定、下载速度快、带宽足等特点，电信的3G类型。
    private static final String NETWORK_TYPE_EVDO_A = "EVDO_A"; // EVDO网络，比EVDO0快的，电信3G
    private static final String NETWORK_TYPE_1xRTT = "1xRTT"; // 电信2.5G网络,CDMA1x的延伸，属于一种承载技术
    private static final String NETWORK_TYPE_HSDPA = "HSDPA"; // HSDPA网络，表示高速下行地址，属于3G
    private static final String NETWORK_TYPE_HSUPA = "HSUPA"; // HSUPA网络，表示高速上行链路，属于3G
    private static final String NETWORK_TYPE_HSPA = "HSPA"; // 高速下载报文接入，介于3G和3.5G之间，是移动3G升级版本
    private static final String NETWORK_TYPE_IDEN = "IDEN"; // 摩托罗拉自己用的2G
    private static final String NETWORK_TYPE_EVDO_B = "EVDO_B"; //  电信3.5G网络，是CDMA2000电信的发展主流，CDMA2000属于3G技术的重要一类。
    private static final String NETWORK_TYPE_LTE = "LTE"; // 4G服务
    private static final String NETWORK_TYPE_EHRPD = "EHRPD";
    private static final String NETWORK_TYPE_HSPAP = "HSPAP";	
    
    
    /** 运营商 **/
    private static final String CMCC = "CMCC";
    /**
     * Codes returned by getClecs in place of the subscriber ID when one of the prefixes below
     * matches its start.
     */
    private static final String CHU = "CHU";
    private static final String CHA = "CHA";
    
    /**
     * Prefixes compared with the start of the subscriber ID in getClecs, in the order checked
     * there.
     */
    private static final String _46000 = "46000";
    private static final String _46001 = "46001";
    private static final String _46002 = "46002";
    private static final String _46003 = "46003";
    private static final String _460003 = "460003";
    
    /**
     * 获取本机IP
     * @return
     */
    public static String getLocalIpAddress() {
        // Walks interfaces and their addresses in the order the platform lists them and returns
        // the first match, so a device with both Wi-Fi and mobile data gets whichever interface is
        // listed first.
        try {
            String ipv4;
            for(Enumeration<NetworkInterface> mEnumeration = NetworkInterface
                    .getNetworkInterfaces();mEnumeration.hasMoreElements();)
            {
                NetworkInterface networkInterface = mEnumeration.nextElement();
                
                for(Enumeration<InetAddress> enumIPAddr = networkInterface.getInetAddresses(); 
                        enumIPAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIPAddr.nextElement();
                    
                    // Skips loopback addresses and every IPv6 address, so an interface with only
                    // IPv6 contributes nothing.
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address){
                        ipv4=inetAddress.getHostAddress().toString();
                        return ipv4;
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.exception(ex);
        }
        // Reached when no interface has a non-loopback IPv4 address, or when listing the
        // interfaces throws SocketException.
        return "0.0.0.0";
    }
    
    /**
     * 获取wifi状态下的IP
     * @param wifiManager
     * @return
     */
    public static String getWifiIpAddress(WifiManager wifiManager) {

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return intToIp(ipAddress);
    }
    
    private static String intToIp(int i) {

        return String.format(Locale.CHINA, "%d.%d.%d.%d",(i & 0xFF), ( i >> 8 & 0xFF),                        
                (i >> 16 & 0xFF), (i >> 24 & 0xFF));
}
    
    /**
     * net wifi 网络状态
     */
    public static void setNetState(ConnectivityManager cm,Context context){
        // Only a network that is present and connected counts. Type 1 is
        // ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE. Any other type still sets
        // isConnected to true but leaves isWiFi at its earlier value.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case 1:
                    BaseConfigure.isWiFi = true;
                    break;
                case 0:
                    BaseConfigure.isWiFi = false;
                    if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                    }
                    else {
                        BaseConfigure.isDebug();
                    }
                    break;
            }
            BaseConfigure.isDebug();
            BaseConfigure.isConnected = true;
        } else {
            // With no active network, or one that is not connected, isConnected becomes false and
            // isWiFi keeps its last value.
            BaseConfigure.isConnected = false;
            Logger.e("networkInfo == null");
        }
    }
    
    /**
     * 获取网络类型
     * @param context
     * @return
     */
    public static String getNetWorkType(Context context) {
        // Maps the radio's current network-type code to one of the names above. A code with no
        // case, such as 99, comes back as its decimal text "99".
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkTypeDisp;
        switch (telManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkTypeDisp = NETWORK_TYPE_UNKNOWN;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeDisp = NETWORK_TYPE_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeDisp = NETWORK_TYPE_UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeDisp = NETWORK_TYPE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeDisp = NETWORK_TYPE_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeDisp = NETWORK_TYPE_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeDisp = NETWORK_TYPE_EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeDisp = NETWORK_TYPE_1xRTT;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeDisp = NETWORK_TYPE_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeDisp = NETWORK_TYPE_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeDisp = NETWORK_TYPE_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeDisp = NETWORK_TYPE_IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeDisp = NETWORK_TYPE_EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeDisp = NETWORK_TYPE_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeDisp = NETWORK_TYPE_EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeDisp = NETWORK_TYPE_HSPAP;
                break;
            default:
                networkTypeDisp = String.valueOf(telManager.getNetworkType());
                break;
        }
        return networkTypeDisp;
    }
    
    /**
     * 获取运营商
     * @param context
     * @return  中国移动：46000,  46002   中国联通：46001      中国电信：46003,  460003
     */
    public static String getClecs(Context context) {
        // getSubscriberId can return null, for example with no SIM, and then the method returns
        // null.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iNumeric = telManager.getSubscriberId();
        String ispCode=iNumeric; 
        
        if (iNumeric != null) {  
            // Checks run in this order and the first matching prefix wins; an ID starting "46001"
            // returns CHU.
            if (iNumeric.startsWith(_46000)||iNumeric.startsWith(_46002)) {
                ispCode = CMCC;
            }
            else {
                if (iNumeric.startsWith(_46001)) {
                    ispCode = CHU;
                }
                else {
                    if (iNumeric.startsWith(_46003) || iNumeric.startsWith(_460003)) {
                        ispCode = CHA;
                    }
                }
            }
        }
        
        // When no prefix matches, the full subscriber ID is returned unchanged rather than a code.
        return ispCode;
    }
}

/*
 * Finds the device's current IPv4 address and caches it in one static field. When Wi-Fi is the
 * active network the address comes from the Wi-Fi connection info; otherwise it comes from the
 * system's network interfaces. A failure or a disconnected network yields an empty string, which
 * also overwrites the cached value.
 */
package com.sdk.douyou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 获取手机IP，getIPAddress计算并保存，getPhoneIp读取保存的值
 */
public class DouYouNetWorkUtils {
    /**
     * Shared by all callers; it holds the result of the latest getIPAddress call, or an empty
     * string before the first one.
     */
    private static String phoneIp = "";

    /**
     * 计算当前网络（WIFI或移动网络）的IPv4地址，并保存供getPhoneIp读取
     */
    public static String getIPAddress(Context context) {
        String ip = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    ip = intToIp(wifiInfo.getIpAddress());
                } else {
                    ip = getInterfaceIp();
                }
            }
        } catch (Exception e) {
            LogUtil.debug("获取IP失败：" + e);
        }
        // Stored even when empty, so after a failed lookup getPhoneIp reports empty rather than an
        // older address.
        phoneIp = ip;
        return ip;
    }

    public static String getPhoneIp() {
        return phoneIp;
    }

    //移动网络：取第一个非回环的IPv4地址
    private static String getInterfaceIp() throws Exception {
        // Interfaces are scanned in the order the system lists them, and the first non-loopback
        // IPv4 address wins, whichever interface it belongs to.
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface networkInterface = en.nextElement();
            for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                InetAddress address = addresses.nextElement();
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    //WifiInfo中的IP是小端序的int
    private static String intToIp(int ip) {
        // Each byte is masked after the shift, so sign extension of the top byte does not matter:
        // 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}

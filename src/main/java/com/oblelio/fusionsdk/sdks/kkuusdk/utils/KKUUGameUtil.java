/*
 * Static helpers that read device and network details. They give an IP address as text, taken from
 * Wi-Fi info when Wi-Fi is enabled and otherwise from the first non-loopback interface address.
 * They also give the Android ID, the IMEI, a build description string and a connected-Wi-Fi flag.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class KKUUGameUtil
{
    public static String getIpAddress(Context c)
    {
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        // The choice depends on whether Wi-Fi is enabled, not on whether it is connected.
        if (wifiManager.isWifiEnabled())
        {
            return getWifiIpAddress(wifiManager.getConnectionInfo());
        }
        else
        {
            return getGPRSIpAddress();
        }
    }

    public static String getHardwareId(Context c)
    {
        return Settings.Secure.getString(c.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getPhoneIMEI(Context c)
    {
        TelephonyManager telephonyManager = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }

    public static String getPhoneInfo()
    {
        // Manufacturer, model, hardware, build host, build ID and release version, joined with
        // "/".
        return android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL + "/" +
                android.os.Build.HARDWARE + "/" + android.os.Build.HOST + "/" + android.os.Build.ID + "/" +
                android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * Returns 1 if any network entry with type name "WIFI" is connected, otherwise 0, including
     * when the manager or its list is null.
     */
    public static int isWifiActive(int i, Context context) {
        int wifiActive = 0; //声明一个基本变量wifiActive
         //获取网络连接管理者
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //如果管理者不为空（也就是不知道该管理者是否存在，就可能会报空指针异常）
        NetworkInfo networkInfos[];
        int k;
        if(connectivitymanager != null)
        {
             //getAllNetworkInfo:获取网络信息
             //网络信息类似于一个状态信息，里面包含了有WiFi、蓝牙等等
            networkInfos = connectivitymanager.getAllNetworkInfo();
            //判断网络信息是否存在
            if(networkInfos != null)
            {
                for(k = 0; k < networkInfos.length; k++)
                {
                    //判断链接管理者的状态名称 是否等于WiFi
                    if(networkInfos[k].getTypeName().equals( "WIFI") && networkInfos[k].isConnected())
                        wifiActive = 1;//满足则wifiActive等于1，不满足wifiActive等于0，wifiActive默认等于0
                }
            }
        }
        return wifiActive;
    }
    
    public static String getWifiIpAddress(WifiInfo wifiinfo)  
    {  
        return intToIp(wifiinfo.getIpAddress());  
    }  
  
    public static String getGPRSIpAddress()  
    {  
        try  
        {  
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6; returns null when none exists or a SocketException occurs.
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();  
                 nis.hasMoreElements();)  
            {  
                NetworkInterface ni = nis.nextElement();  
  
                for (Enumeration<InetAddress> ias = ni.getInetAddresses();  
                     ias.hasMoreElements();)  
                {  
                    InetAddress ia = ias.nextElement();  
                    if (!ia.isLoopbackAddress())  
                    {  
                        return ia.getHostAddress().toString();  
                    }  
                }  
            }  
        }  
        catch (SocketException e)  
        {  
            Log.e("WifiPreference IpAddress", e.toString());  
        }  
  
        return null;  
    }  
  
    private static String intToIp(int ip)  
    {  
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."  
                + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);  
    }  
}

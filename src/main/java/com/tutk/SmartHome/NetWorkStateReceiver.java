/*
 * Broadcast receiver that, on each connectivity broadcast, works out whether the device has a
 * network, writes the answer into the shared static SmartDevBase.isConnectNet and then tells every
 * registered NetStateListener. Below API 21 it checks the Wi-Fi and mobile NetworkInfo entries
 * directly; from API 21 on it walks every network the ConnectivityManager lists. Listeners are
 * managed through addMyListener and removeMyListener, and unInit puts the shared flag back to true
 * without notifying anyone.
 */
package com.tutk.SmartHome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.tutk.SmartHome.dev.SmartDevBase;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class NetWorkStateReceiver extends BroadcastReceiver {

    public interface NetStateListener{
            void onChange(boolean isConnect);
    }
    /**
     * Registered listeners, held in a synchronized list; each notification loop reads the size and
     * the elements by index, one call at a time.
     */
    private List<NetStateListener> mListeners;
    private static NetStateListener myListener;


    public NetWorkStateReceiver() {
        mListeners = Collections.synchronizedList(new Vector<>());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String connectionStr = "";

       Log.i("Text_Toco","---网络状态发生变化--");

       // Older path with four cases, chosen by whether Wi-Fi and mobile are connected; a null
       // mobile entry counts as not connected.
       if(Build.VERSION.SDK_INT < 21){
           ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           //获取WIFI网络的连接情况
           NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           //获取移动数据网络的连接情况
           NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
           // In these three connected branches isConnectNet is updated before listeners run, so
           // they read the new value.
           if(wifiInfo.isConnected() && mobileInfo != null && mobileInfo.isConnected()){
               // Listeners are told true whatever isAvailable returns, because only isConnected
               // chose this branch; only the shared flag uses availability.
               SmartDevBase.isConnectNet = wifiInfo.isAvailable() || mobileInfo.isAvailable();
               for(int i=0; i <mListeners.size(); i++){
                   mListeners.get(i).onChange(true);
               }
               connectionStr = "WIFI已连接,移动数据已连接";
           }else if(!wifiInfo.isConnected() && mobileInfo != null && mobileInfo.isConnected()){
               SmartDevBase.isConnectNet = mobileInfo.isAvailable();
               for(int i=0; i <mListeners.size(); i++){
                   mListeners.get(i).onChange(true);
               }
               connectionStr = "WIFI已断开,移动数据已连接";
           }else if(wifiInfo.isConnected() && (mobileInfo == null || !mobileInfo.isConnected())){
               SmartDevBase.isConnectNet = wifiInfo.isAvailable();
               for(int i=0; i <mListeners.size(); i++){
                   mListeners.get(i).onChange(true);
               }
               connectionStr = "WIFI已连接,移动数据已断开";
           }else{
               // Here the flag is cleared before listeners run, and they are told the network is
               // down.
               SmartDevBase.isConnectNet = false;
               Log.i("Text_Toco","---网络状态发生变化--WIFI已断开,移动数据已断开");
               for(int i=0; i <mListeners.size(); i++){
                   mListeners.get(i).onChange(false);
               }
               connectionStr = "WIFI已断开,移动数据已断开";
           }
        }else{
           //获得ConnectivityManager对象
           Log.i("Text_Toco","---API level 大于23--");
           ConnectivityManager connMgr = (ConnectivityManager) context
                   .getSystemService(Context.CONNECTIVITY_SERVICE);
           //获取所有网络连接的信息
           Network[] networks = connMgr.getAllNetworks();
           //通过循环将网络信息逐个取出来
           StringBuilder sb = new StringBuilder();
           // Starts false, so an empty list or a list of only disconnected networks yields false.
           boolean anyConnected = false;
           for (int i=0; i < networks.length; i++){
               //获取ConnectivityManager对象对应的NetworkInfo对象
               NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
               // Entries are appended with no separator, so two networks give one run-on line such
               // as "WIFI connect is trueMOBILE connect is false"; the text is only logged and
               // tested for emptiness.
               sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
               // The OR keeps the value true once any network is connected: WIFI true then MOBILE
               // false still ends true.
               anyConnected |= networkInfo.isConnected();

           }
           connectionStr =  sb.toString();
           // Empty only when no networks are listed; otherwise the flag is true only if a listed
           // network is connected.
           if(connectionStr.equals("")){
               SmartDevBase.isConnectNet = false;
               for(int i=0; i <mListeners.size(); i++){
                   mListeners.get(i).onChange(false);
               }
               connectionStr = "网络已断开";
           }else{
               // The flag and the listeners both get anyConnected, so a list that holds only
               // disconnected networks also reports false here.
               SmartDevBase.isConnectNet = anyConnected;
               for(int i=0; i <mListeners.size(); i++){
                   mListeners.get(i).onChange(anyConnected);
               }
           }
        }

        Log.i("Text_Toco", "网络状态发生变化:" + connectionStr);
    }

    /**
     * 重置网络连接标志
     */
    public void unInit() {
        // Sets the shared flag to true, not false, and neither notifies listeners nor clears the
        // list.
        SmartDevBase.isConnectNet = true;
    }

    public void addMyListener(NetStateListener mListener) {
        // A listener already present by equals is skipped, so it is called only once per
        // broadcast.
        if (!mListeners.contains(mListener)) {
            mListeners.add(mListener);
        }
    }

    public void removeMyListener(NetStateListener mListener) {
        // Removing a listener that was never added does nothing.
        if(mListeners.contains(mListener)){
            mListeners.remove(mListener);
        }
    }
}

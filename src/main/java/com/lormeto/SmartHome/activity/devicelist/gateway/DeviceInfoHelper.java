/*
 * Keeps firmware details per device uid in the private SharedPreferences file "OtaHelper", as one
 * slash-joined string per uid. putInfo writes that string. getInfo parses it back and falls back
 * to Info's defaults when the key is missing or the field count is wrong. removeInfo deletes one
 * uid, and resetIgnore rewrites every stored uid with both ignore fields set to "0".
 */
package com.lormeto.SmartHome.activity.devicelist.gateway;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormeto.SmartHome.base.KalayHomeApplication;

import java.util.Set;

public class DeviceInfoHelper {

    /**
     * Values getInfo returns when nothing usable is stored: deviceType empty and every other field
     * "0"; getInfo fills uid from its argument.
     */
    public static class Info{
        String uid;
        String deviceType = "";
        String fwDate = "0";
        String fwWifi = "0";
        String fwGsm = "0";
        String ignoreFwWifi = "0";
        String ignoreFwGsm = "0";
    }

    private static final String name = "OtaHelper";

    public static void putInfo(Info info){
        SharedPreferences sharedPreferences = KalayHomeApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        // Field order is fwDate/fwWifi/fwGsm/ignoreFwWifi/ignoreFwGsm/deviceType. For example,
        // "0/1.2/3/0/0/gw". getInfo reads the fields back by this position.
        String usrInfo = info.fwDate + "/" + info.fwWifi + "/" + info.fwGsm + "/" + info.ignoreFwWifi + "/" + info.ignoreFwGsm + "/" + info.deviceType;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getInfo right after sees the new string.
        sharedPreferences.edit().putString(info.uid, usrInfo).apply();
    }

    public static Info getInfo(String uid){
        Info info = new Info();
        info.uid=uid;
        SharedPreferences sharedPreferences = KalayHomeApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        String usrInfo = sharedPreferences.getString(uid, null);
        if (TextUtils.isEmpty(usrInfo)){
            return info;
        }
        // The -1 limit keeps trailing empty fields, so "0/1/2/0/0/" gives six parts with an empty
        // deviceType instead of five parts that would be rejected.
        String[] infos = usrInfo.split("/", -1);
        if (infos.length != 6){
            return info;
        }
        info.fwDate = infos[0];
        // fwWifi keeps its dots, as in "1.2.3"; the sensor list compares it part by part.
        info.fwWifi = infos[1];
        info.fwGsm = infos[2];
        info.ignoreFwWifi = infos[3];
        info.ignoreFwGsm = infos[4];
        info.deviceType = infos[5];
        return info;
    }

    public static void removeInfo(String uid) {
        SharedPreferences sharedPreferences = KalayHomeApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(uid).apply();
    }

    public static void resetIgnore() {
        SharedPreferences sharedPreferences = KalayHomeApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        // A uid whose stored string is malformed comes back from getInfo with defaults, so this
        // loop overwrites it with "0/0/0/0/0/".
        Set<String> uids = sharedPreferences.getAll().keySet();
        for (String uid : uids) {
            Info info = getInfo(uid);
            info.ignoreFwWifi = "0";
            info.ignoreFwGsm = "0";
            putInfo(info);
        }
    }
}

/*
 * Runs one request against the TPNS push server on a background thread, chosen by the type given
 * at construction. TYPE_REGISTER registers this app's token and then syncs the full device list
 * with per-device intervals. TYPE_MAPPING subscribes one uid with its interval and a message
 * format. TYPE_UNMAPPING unsubscribes one uid and records failures in the database removal list.
 * Each request is a plain HTTP GET with every parameter in the query string, and intervals come
 * from the same "Interval" preference file that PushListenerService checks.
 */
package com.lormeto.SmartHome.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.lormeto.SmartHome.db.DatabaseManager;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadTPNS extends Thread {
    private static final String TAG = ThreadTPNS.class.getSimpleName();
    /**
     * Stored values of the "Interval" preference, keyed by device uid; run and getUIDList turn
     * them into seconds: 1 → 60, 2 → 180, 3 → 300, 4 → 600, 5 → 1800.
     */
    public static final int INTERVAL_NO_LIMIT = 0;
    public static final int INTERVAL_1_MIN = 1;
    public static final int INTERVAL_3_MIN = 2;
    public static final int INTERVAL_5_MIN = 3;
    public static final int INTERVAL_10_MIN = 4;
    public static final int INTERVAL_30_MIN = 5;
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_MAPPING = 2;
    public static final int TYPE_UNMAPPING = 3;
    public static final int MAPPING_SYNC = 4;

    private Context mcontext = null;
    private int type = 0;
    /**
     * Device uid used by the mapping and unmapping requests; TYPE_REGISTER does not read it.
     */
    private String mUID = "";

    public ThreadTPNS(Context mcontext, int type, String mUID) {
        this.mcontext = mcontext;
        this.type = type;
        this.mUID = mUID;
    }

    @Override
    public void run() {
        String appVer = DatabaseManager.get_appver(mcontext);
        String request_url = "";
        if (type == TYPE_REGISTER) {
            // The FCM token is sent as both udid and token.
            request_url = tpns() +
                    "cmd=client" +
                    "&appid=com.lormeto.SmartHome" +
                    "&os=android" +
                    "&lang=" + DatabaseManager.get_language_tpns() +
                    "&udid=" + DatabaseManager.s_GCM_token +
                    "&token=" + DatabaseManager.s_GCM_token +
                    "&dev=0" +
                    "&appver=" + appVer +
                    "&model=" + DatabaseManager.get_model();
            // Registration runs before mapsync on this same thread, so the token is sent to the
            // server before the stored devices are mapped to it.
            httpGetTool(request_url);
            httpGetTool(tpns() +
                    "cmd=mapsync" +
                    "&appid=com.lormeto.SmartHome" +
                    "&os=android" +
                    "&token=" + DatabaseManager.s_GCM_token +
                    "&udid=" + DatabaseManager.s_GCM_token +
                    "&map=" + getUIDList(mcontext));
        } else if (type == TYPE_UNMAPPING) {
            request_url = tpns() +
                    "cmd=rm_mapping" +
                    "&uid=" + mUID +
                    "&appid=com.lormeto.SmartHome" +
                    "&os=android" +
                    "&udid=" + DatabaseManager.s_GCM_token;
            httpGetTool(request_url, mUID);
        } else if (type == TYPE_MAPPING) {
            //0-不限 1-1分钟 2-3分钟 3-5分钟 4-10分钟 5-30分钟 6-勿扰
            SharedPreferences share_pref = mcontext.getSharedPreferences("Interval", Context.MODE_PRIVATE);
            // Any other stored value, including unset (-1) and do-not-disturb (6), matches no case
            // and leaves interval at 0.
            int min = share_pref.getInt(mUID, -1);
            int interval = 0;
            switch (min) {
                case INTERVAL_NO_LIMIT:
                    break;
                case INTERVAL_1_MIN:
                    interval = 60;
                    break;
                case INTERVAL_3_MIN:
                    interval = 180;
                    break;
                case INTERVAL_5_MIN:
                    interval = 300;
                    break;
                case INTERVAL_10_MIN:
                    interval = 600;
                    break;
                case INTERVAL_30_MIN:
                    interval = 1800;
                    break;
            }
            request_url = tpns() +
                    "cmd=mapping" +
                    "&uid=" + mUID +
                    "&appid=com.lormeto.SmartHome" +
                    "&os=android" +
                    "&interval=" + interval +
                    "&format=" + getFormat() +
                    "&udid=" + DatabaseManager.s_GCM_token;
            httpGetTool(request_url);
        }
    }

    /** The push server's address: system property "tpns.url", by default the production server. */
    private static String tpns() {
        return System.getProperty("tpns.url", "https://push.iotcplatform.com/tpns?");
    }

    /**
     * Base64 with NO_WRAP so the encoded template carries no line breaks into the query string.
     */
    private String getFormat() {
        String format = "{dev_name} {event_type}";
        String encode = Base64.encodeToString(format.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return encode;
    }

    /**
     * A body containing "200 Success" removes the uid from the removal list; any other body adds
     * it. A thrown exception (network failure, or a status of 300 or above via
     * BasicResponseHandler) also adds it.
     */
    private void httpGetTool(final String url, final String uid) {
        // A new client per call, shut down in finally, so no connection outlives the request.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // 处理返回的响应结果
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        try {
            String resultString = httpClient.execute(httpGet, responseHandler);

            Log.w("zed_test", " result = " + resultString + " execute = " + url);
            // Only unmapping calls touch the removal list; other URLs are just logged.
            if (url.contains("cmd=rm_mapping")) {
                DatabaseManager dbm = new DatabaseManager(mcontext);
                if (!resultString.contains("200 Success"))
                    dbm.add_remove_list(uid);
                else
                    dbm.delete_remove_list(uid);
            }
        } catch (Exception e) {
            System.out.println("error");
            if (url.contains("cmd=rm_mapping"))
                new DatabaseManager(mcontext).add_remove_list(uid);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the request succeeded.
     */
    private void httpGetTool(final String url) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // 处理返回的响应结果
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        try {
            String resultString = httpClient.execute(httpGet, responseHandler);
            Log.w("zed_test", " result = " + resultString + " execute = " + url);
        } catch (Exception e) {
            Log.e(TAG, "TPNS request failed", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Builds the map parameter for mapsync: one JSON object per stored device holding its uid and
     * interval in seconds, then Base64-encodes the whole array.
     */
    private String getUIDList(Context context) {
        JSONArray uid_array = new JSONArray();
        DatabaseManager dbm = new DatabaseManager(context);
        SQLiteDatabase db = dbm.getReadableDatabase();
        // The orderBy argument also carries LIMIT 1000, so at most the first 1000 rows by _id are
        // sent.
        Cursor c = db.query("SmartDevBase", new String[]{"_id", "mstrUid"}, null, null, null, null, "_id LIMIT 1000");
        SharedPreferences share_pref = null;

        while (c.moveToNext()) {
            int min = 0;
            share_pref = mcontext.getSharedPreferences("Interval", Context.MODE_PRIVATE);
            String dev_uid = c.getString(1);
            // Unset (-1) and do-not-disturb (6) values match no case, so min stays 0.
            int interval = share_pref.getInt(dev_uid, -1);
            switch (interval) {
                case INTERVAL_NO_LIMIT:
                    min = 0;
                    break;
                case INTERVAL_1_MIN:
                    min = 60;
                    break;
                case INTERVAL_3_MIN:
                    min = 180;
                    break;
                case INTERVAL_5_MIN:
                    min = 300;
                    break;
                case INTERVAL_10_MIN:
                    min = 600;
                    break;
                case INTERVAL_30_MIN:
                    min = 1800;
                    break;
            }

            JSONObject json = new JSONObject();
            try {
                json.put("uid", dev_uid);
                // The interval goes out as a string, e.g. preference value 2 gives "180".
                json.put("interval", "" + min);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uid_array.put(json);
        }

        c.close();
        db.close();
        // NO_WRAP keeps the encoded array on one line so it fits in the map query parameter.
        String out = Base64.encodeToString(uid_array.toString().getBytes(), Base64.NO_WRAP);
        return out;
    }
}

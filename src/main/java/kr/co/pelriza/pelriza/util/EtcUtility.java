/*
 * Gathers helpers for the login kept in shared preferences, request parameters built from it,
 * device details, the soft keyboard and the per-child rest record in SQLite. updateUserInfo stores
 * the login and getAccessKey reads it back; getUserParam splits it into user_id and access_key,
 * and getUserRB wraps the same values as multipart parts. The two parameter builders are instance
 * methods and the rest are static. Each rest helper keys its row by the current child's cidx from
 * CurData and opens and closes its own DbOpenHelper.
 */
package kr.co.pelriza.pelriza.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.RestChildObj;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EtcUtility {

    private static final String PREF_NAME = "pref.pelriza";

    //----------------------------------------------------------------------------------------------------------------------------- 로그인 정보
    /**
     * Stores the login as "userId,accessKey" (mid, mtoken) with the member's name and email.
     */
    public static void updateUserInfo(Context context, Integer mid, String mtoken, String mname, String memail) {
        // commit writes synchronously, so a read right after this call already sees the new login.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("accesskey", mid + "," + mtoken)
                .putString("username", mname)
                .putString("useremail", memail)
                .commit();
    }

    /**
     * Removes exactly the three keys that updateUserInfo writes; other values in the same
     * preferences file stay.
     */
    public static void deleteUserInfo(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .remove("accesskey")
                .remove("username")
                .remove("useremail")
                .commit();
    }

    /**
     * "userId,accessKey", or null when nobody is logged in.
     */
    public static String getAccessKey(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("accesskey", null);
    }

    /**
     * Puts user_id, access_key and user_agent into the request map. Returns 1 for a member and 0
     * (map untouched) when nobody is logged in.
     */
    public int getUserParam(Context context, HashMap<String, String> param) {
        String accessKey = getAccessKey(context);
        if (accessKey == null) return 0;
        // Limit -1 keeps an empty trailing field, so a stored "12," splits into {"12", ""} and the
        // access key becomes the empty string.
        String[] keys = accessKey.split(",", -1);
        param.put("user_id", keys[0]);
        param.put("access_key", keys[1]);
        param.put("user_agent", getUserAgent(context));
        return 1;
    }

    /**
     * The same values as getUserParam, as text/plain parts for multipart calls.
     */
    public int getUserRB(Context context, HashMap<String, RequestBody> param) {
        HashMap<String, String> values = new HashMap<>();
        // Fills a plain string map first so the member check and keys match getUserParam exactly,
        // then wraps each value; for a guest the map stays empty and the loop adds nothing.
        int isMember = getUserParam(context, values);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            param.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
        }
        return isMember;
    }

    //----------------------------------------------------------------------------------------------------------------------------- 기기 정보
    public static String getUserAgent(Context context) {
        String version = "";
        try {
            // versionName of this package; if the lookup fails the version stays empty and the
            // result reads "Pelriza/ (Android R; M)", where R and M are the build's release and
            // model.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Pelriza/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: a missing ANDROID_ID becomes an empty string.
        return (androidId == null) ? "" : androidId;
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Two-letter country code of the SIM or the network ("KR"), or null when unknown.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return null;
        String country = tm.getSimCountryIso();
        // Falls back to the network's country when the SIM gives no two-letter code. Upper-casing
        // with Locale.US turns "kr" into "KR" whatever the device locale is.
        if (country == null || country.length() != 2) country = tm.getNetworkCountryIso();
        return (country != null && country.length() == 2) ? country.toUpperCase(Locale.US) : null;
    }

    public static void hideKeyboard(Context context) {
        // A non-activity context or a missing focused view leaves no window token to hide the
        // keyboard from, so the method returns quietly.
        if (!(context instanceof Activity)) return;
        View view = ((Activity) context).getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //----------------------------------------------------------------------------------------------------------------------------- 휴식 정보 (현재 아이)
    private static int restCidx() {
        // No current child, or one without a cidx, maps to row 0, so all such calls share a single
        // record.
        return (CurData.getCurchild() == null || CurData.getCurchild().getCidx() == null) ? 0 : CurData.getCurchild().getCidx();
    }

    /**
     * The current child's rest record, or null when none is stored.
     */
    public static RestChildObj getRestInfo(Context context) {
        DbOpenHelper helper = new DbOpenHelper(context).open();
        RestChildObj rest = null;
        // cidx is the primary key, so at most one row matches and only the first is read.
        Cursor c = helper.mDB.query(DbOpenHelper.TABLE_REST, null, "cidx = ?",
                new String[]{String.valueOf(restCidx())}, null, null, null);
        if (c.moveToFirst()) {
            rest = new RestChildObj();
            rest.cidx = c.getInt(c.getColumnIndexOrThrow("cidx"));
            rest.restRound = c.getInt(c.getColumnIndexOrThrow("restRound"));
            rest.roundRuntime = c.getInt(c.getColumnIndexOrThrow("roundRuntime"));
            rest.lastWatchTimeStr = c.getString(c.getColumnIndexOrThrow("lastWatchTimeStr"));
            rest.lastWatchTime = c.getLong(c.getColumnIndexOrThrow("lastWatchTime"));
        }
        c.close();
        helper.close();
        return rest;
    }

    /**
     * Saves the current child's rest record. A restRound of -1 keeps the stored round.
     */
    public static void updateRestInfo(Context context, int restRound, int roundRuntime, String lastWatchTimeStr, long lastWatchTime) {
        // A restRound of -1 is resolved through getRestInfo before writing; with no stored row the
        // round starts at 0.
        if (restRound == -1) {
            RestChildObj old = getRestInfo(context);
            restRound = (old == null) ? 0 : old.restRound;
        }
        ContentValues values = new ContentValues();
        values.put("cidx", restCidx());
        values.put("restRound", restRound);
        values.put("roundRuntime", roundRuntime);
        values.put("lastWatchTimeStr", lastWatchTimeStr);
        values.put("lastWatchTime", lastWatchTime);
        DbOpenHelper helper = new DbOpenHelper(context).open();
        // CONFLICT_REPLACE makes this insert an upsert on cidx: an existing row for the child is
        // replaced whole, not merged.
        helper.mDB.insertWithOnConflict(DbOpenHelper.TABLE_REST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    public static void deleteRestInfo(Context context) {
        DbOpenHelper helper = new DbOpenHelper(context).open();
        // There is no where clause, so this clears the rows of every child, not only the current
        // one.
        helper.mDB.delete(DbOpenHelper.TABLE_REST, null, null);
        helper.close();
    }
}

/*
 * Keeps the signed-in user and the selected child in static fields, which load lazily from
 * base64-encoded JSON in the pref.pelriza preferences. getUser and getCurchild read storage only
 * while their field is null. setUser and setCurchild commit to storage before replacing the field,
 * so later reads return the cached object. getDefaultchild fetches a child from the server and
 * hands it to setCurchild. The sound flag is separate instance state kept in the pref file.
 */
package kr.co.pelriza.pelriza.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import kr.co.pelriza.pelriza.KireApplication;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the current user and child in static fields, backed by base64 JSON in the pref.pelriza
 * preferences.
 */
public class CurData {

    /**
     * Null until getSound runs; setSound writes through it, so getSound must be called first on
     * the same instance.
     */
    SharedPreferences npref;
    boolean useSound = true;
    public boolean getSound(Context context) {
        npref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        useSound =  npref.getBoolean("Sound",true);
        return useSound;
    }

    public void setSound(boolean use) {
        useSound = use;
        SharedPreferences.Editor editor = npref.edit();  //editor를 이용하여 값을 저장시켜준다.
        editor.putBoolean("Sound",use);
        editor.commit();
    }

    /**
     * Both fields cache the stored objects, and assigning them directly skips the preference
     * write.
     */
    public static UserObj curuser; //현재
    public static ChildObj curchild ; //현재 자녀
      /**
       * When nothing is stored, the empty string decodes to empty and Gson returns null for empty
       * input. The result is then null, and the next call reads storage again. A day rollover
       * resets tviewcnt in memory only; storage keeps the old count until setCurchild runs.
       */
      public static ChildObj getCurchild() {
          if (CurData.curchild == null) {
              String json = decrypt(KireApplication.getAppContext().getSharedPreferences("pref.pelriza", 0).getString("curchild", ""));

              CurData.curchild = new Gson().fromJson(json, ChildObj.class);
              if(CurData.curchild != null ) {
                  String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                  // 날짜가 바뀌면 하루 조회수를 초기화한다.
                  if(curchild.viewdate != null && !curchild.viewdate.equals(today) ) {
                      curchild.viewdate =  today ;
                      curchild.tviewcnt = 0;
                  }
              }


          }
          return CurData.curchild;
    }



    /**
     * Passing null caches null and stores a null string, which SharedPreferences treats as
     * removing the key. Otherwise the caller's own object gets the day reset, is saved and becomes
     * the cached child.
     */
    public static void setCurchild(ChildObj child) {
        SharedPreferences.Editor editor = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", 0).edit();
        Gson gson = new GsonBuilder().create();

        //자녀 없는경우
        if (child == null) {
            CurData.curchild = null;
            editor.putString("curchild", null); //초기화
        }
        else {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if(child.viewdate != null && !child.viewdate.equals(today)){
                child.viewdate =  today ;
                child.tviewcnt = 0;
            }

            editor.putString("curchild", encrypt(gson.toJson(child, ChildObj.class)));
        }
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();

        CurData.curchild = child;

    }
    //디폴트 로딩
    public static void getDefaultchild(Context context) {
        if(CurData.getUser() ==null) return;

        HashMap<String, String> param = new HashMap<>();
        EtcUtility utils = new EtcUtility();
        utils.getUserParam(context,param);
        APIClient.getApiClient().create(ApiInterface.class).defaultchild(param,0).enqueue(new Callback<WrapReturnObj<ChildObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ChildObj>> call, Response<WrapReturnObj<ChildObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ChildObj> retobj = response.body();
                    if (retobj.rscode == 1 ) {
                        ChildObj cobj = retobj.data;
                        if(cobj!= null)
                         CurData.setCurchild(cobj);
                    }
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj<ChildObj>> call, Throwable t) {
            }
        });
    }

        /**
         * Returns false when no user is stored or the user's mid is the empty string.
         */
        public static boolean IsUserLogin() {return (CurData.getUser() == null || CurData.getUser().getMid().equals(""))?false:true;}
    /**
     * Passing null stores the JSON text null, which getUser later parses back to null.
     */
    public static void setUser(UserObj curuser) {

        SharedPreferences.Editor editor = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", 0).edit();
        editor.putString("curuser", CurData.encrypt(new GsonBuilder().create().toJson(curuser, UserObj.class)));
        editor.commit();
        CurData.curuser = curuser;

    }

    /**
     * Uses the platform default charset; Base64.DEFAULT inserts line breaks in long output, and
     * decode in decrypt accepts them.
     */
    public static String encrypt(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    /**
     * Malformed input yields an empty string, which getUser treats as nothing stored.
     */
    public static String decrypt(String str) {
        try {
            return new String(Base64.decode(str, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
    /**
     * A cached user is returned without rereading storage, so changes made to the preferences
     * elsewhere are not seen.
     */
    public static UserObj getUser( ) {
        if (CurData.curuser == null ) {
            String json = decrypt(KireApplication.getAppContext().getSharedPreferences("pref.pelriza", 0).getString("curuser", ""));
            if(json.equals("")) return null;
            CurData.curuser = new Gson().fromJson(json, UserObj.class);
        }
        return CurData.curuser;
    }



}

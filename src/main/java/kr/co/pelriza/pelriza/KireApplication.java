/*
 * Sets up the process-wide application object. On start it stores static handles to itself and its
 * context, initializes the Kakao SDK and ad tracker, and writes two preference flags. It also
 * reads a Google API key from manifest metadata into a static field. A registered lifecycle
 * callback counts started activities to track whether the app is in the background, back in front,
 * or already in front.
 */
package kr.co.pelriza.pelriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.kakao.ad.tracker.KakaoAdTracker;
import com.kakao.auth.KakaoSDK;

import kr.co.pelriza.pelriza.adapter.KakaoSDKAdapter;

public class KireApplication extends MultiDexApplication {
	/**
	 * Set in onCreate. getGlobalApplicationContext throws while it is still null.
	 */
	private static volatile KireApplication instance = null;
	private static Context appcontext;
	private static String GOOGLE_API_KEY;

	static {
		//벡터이미지 pre이전버젼에서 사용하기 위해 추가함
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Starts as FOREGROUND until the first activity start updates it.
	 */
	private AppStatus mAppStatus = AppStatus.FOREGROUND;

	@Override
	public void onCreate() {
		super.onCreate();

		appcontext = getApplicationContext();

		instance = this;

		KakaoSDK.init(new KakaoSDKAdapter());
		// Both flags are overwritten with "1" on every launch. commit writes synchronously before
		// the rest of startup continues.
		SharedPreferences.Editor spe = getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE).edit();

		spe.putString("settinginfo", "1");
		spe.putString("pickprotect", "1");
		spe.commit();

		boolean isInitialized = KakaoAdTracker.isInitialized();

		if(!isInitialized) {
			KakaoAdTracker.getInstance().init(getApplicationContext(), getString(R.string.kakao_ad_track_id));
		}

		PackageManager packageManager = appcontext.getPackageManager();

		try {
			// The key is read from the "gooleApiKey" meta-data entry. GOOGLE_API_KEY stays null if
			// the package lookup throws.
			ApplicationInfo info = packageManager.getApplicationInfo(
					appcontext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle buddle = info.metaData;
			GOOGLE_API_KEY = buddle.getString("gooleApiKey");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
	}

	/**
	 * GlobalApplication 객체를 얻는다.
	 */
	public static KireApplication getGlobalApplicationContext() {
		if (instance == null)
			throw new IllegalStateException(
					"this application does not inherit com.kakao.GlobalApplication");

		return instance;
	}

	public static Context getAppContext() {
		return appcontext;
	}

	public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		/**
		 * Number of activities currently between onStart and onStop.
		 */
		private int running = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		/* Counts started activities to approximate whether the app is in the foreground or background. */
		@Override
		public void onActivityStarted(Activity activity) {
			// Launch A gives running 1 and RETURNED_TO_FOREGROUND. Opening B gives 2 and
			// FOREGROUND. Stopping A leaves 1, and the status stays FOREGROUND.
			if (++running == 1) {
				mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
			} else if (running > 1) {
				mAppStatus = AppStatus.FOREGROUND;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Only the last stop, bringing the count to 0, marks BACKGROUND. The next start then
			// reads 1 and reports RETURNED_TO_FOREGROUND.
			if (--running == 0) {
				mAppStatus = AppStatus.BACKGROUND;
			}
		}
	}

	public enum AppStatus {
		BACKGROUND, // app is background
		RETURNED_TO_FOREGROUND, // app returned to foreground(or first launch)
		FOREGROUND; // app is foreground
	}

	public static String getGoogleApiKey() {
		return GOOGLE_API_KEY;
	}

	public AppStatus getAppStatus() {
		return mAppStatus;
	}

	public boolean isReturnedForground() {
		// Comparing ordinals gives the same result as comparing the enum constants directly.
		return mAppStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal();
	}

	public boolean isForground() {
		return mAppStatus.ordinal() == AppStatus.FOREGROUND.ordinal();
	}

}

package kr.co.pelriza.pelriza.util;

import kr.co.pelriza.pelriza.config.ConstValue;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    private static Retrofit retrofit = null;
    private static String retrofitBaseUrl = null;

    /**
     * The client is rebuilt whenever ConstValue.BASE_URL has changed since the last call, so the
     * app can be pointed at another server at run time.
     */
    public static synchronized Retrofit getApiClient() {
        if (retrofit == null || !ConstValue.BASE_URL.equals(retrofitBaseUrl)) {
            retrofitBaseUrl = ConstValue.BASE_URL;
            retrofit = new Retrofit.Builder()
                    .baseUrl(retrofitBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}

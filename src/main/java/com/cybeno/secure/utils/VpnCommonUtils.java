/*
 * Builds Retrofit clients with Gson conversion on an https base URL made from a host, one through
 * an OkHttp client that logs each call and one with Retrofit's default client, and checks whether
 * any network is connected.
 */
package com.cybeno.secure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VpnCommonUtils {
    public static Retrofit getBaseUrlRetrofit(String host) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs request and response lines only, without headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        // Appending "/" meets Retrofit's rule that a base URL ends in a slash.
        return new Retrofit.Builder().baseUrl("https://" + host + "/").client(okClient)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getBaseNormal(String host) {
        return new Retrofit.Builder().baseUrl("https://" + host + "/")
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

/*
 * Retrofit interface for the VPN backend: the server list for an app, the caller's IP details, a
 * profile for a location, mode and app, and a GET on any full URL that returns the raw body.
 */
package com.cybeno.secure.retrofit;

import com.cybeno.secure.ui.location.LocationMain;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {
    @GET("/servers.php")
    Call<LocationMain> getLocation(@Query("app") String app);

    @GET
    Call<ResponseBody> getMainBase(@Url String url);

    @GET("/whoami.php")
    Call<MyIpDetails> getMyIP();

    @GET("/service.php")
    Call<VPNProfileModel> getProfile(@Query("loc") String loc, @Query("mode") String mode, @Query("app") String app);
}

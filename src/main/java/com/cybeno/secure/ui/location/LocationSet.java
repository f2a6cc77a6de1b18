/*
 * Activity that lists selectable locations and returns the user's choice through LocationAdapter.
 * On create it reuses the cached ApplicationConstant.locationSets if that list is non-empty;
 * otherwise it requests the list from the server at the stored base URL. An empty list, an HTTP
 * error or a network failure reveals a Refresh button. Refresh first fetches a JSON config from a
 * fixed address, stores its code and firebase values in preferences, and then retries the location
 * request against the config's location value. The button's enabled flag acts as a guard, so taps
 * made while a refresh is running do nothing.
 */
package com.cybeno.secure.ui.location;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cybeno.secure.R;
import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.retrofit.APIService;
import com.cybeno.secure.retrofit.retrofitCommon;
import com.cybeno.secure.utils.ApplicationConstant;
import com.cybeno.secure.utils.VpnCommonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LocationSet extends AppCompatActivity {
    LocationAdapter locationAdapter;
    RecyclerView recyclerViewLocation;
    /**
     * Hidden until a fetch fails; its enabled state also marks whether a refresh may start.
     */
    Button btnRefersh;
    LinearLayout liear_back;
    SetLocalPreferences customPreferences;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        // setStatusBarColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color is drawn only because the system bar background flag was added
            // just above.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_location);
        btnRefersh = (Button) findViewById(R.id.btnRefresh);
        // Starts hidden; only a failed or empty fetch shows it.
        btnRefersh.setVisibility(View.GONE);
        customPreferences = new SetLocalPreferences(this);
        btnRefersh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking before disabling ignores repeat taps while a refresh is in flight; the
                // network callbacks re-enable the button.
                if (btnRefersh.isEnabled()) {
                    gitUpdate();
                }
                btnRefersh.setEnabled(false);
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        recyclerViewLocation = (RecyclerView) findViewById(R.id.recyview_location);
        liear_back = (LinearLayout) findViewById(R.id.liear_back);

        liear_back.setOnClickListener(
                v -> {
                    finish();
                }
        );


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewLocation.setLayoutManager(linearLayoutManager);
        // A non-empty cached list avoids a network call; a null or empty cache falls through to
        // the request.
        if ((ApplicationConstant.locationSets != null) && ApplicationConstant.locationSets.size() > 0) {
            locationAdapter = new LocationAdapter(this, ApplicationConstant.locationSets);
            recyclerViewLocation.setAdapter(locationAdapter);

        } else {
            getApiLocation(LocationSet.this, customPreferences.getBaseUrl());
        }


    }


    private void getApiLocation(Context context, String baseUrl) {
        if (VpnCommonUtils.isConnectingToInternet(context)) {
            // The base URL passed in selects the server for this call only; the Retrofit service
            // comes from retrofitCommon.
            retrofitCommon.getAPIService(baseUrl).getLocation("CYBENO").enqueue(new Callback<LocationMain>() {

                @Override
                public void onResponse(Call<LocationMain> call, Response<LocationMain> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                // A null or empty list counts as a failure and shows Refresh, just
                                // like an error response does.
                                if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                    btnRefersh.setVisibility(View.GONE);
                                    List<LocationItem> locationSets = response.body().getData();

                                    Log.e("locationSets", "locationSets" + locationSets.size());

                                    // Each successful response builds a new adapter, which
                                    // replaces any list shown before.
                                    locationAdapter = new LocationAdapter(LocationSet.this, locationSets);
                                    recyclerViewLocation.setAdapter(locationAdapter);


                                } else {
                                    btnRefersh.setEnabled(true);
                                    btnRefersh.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ignored) {
                                btnRefersh.setEnabled(true);
                                btnRefersh.setVisibility(View.VISIBLE);
                            }

                        } else {
                            btnRefersh.setEnabled(true);
                            btnRefersh.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Reached on a non-2xx HTTP status.
                        btnRefersh.setEnabled(true);
                        btnRefersh.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<LocationMain> call, Throwable t) {
                    // Reached on a network or conversion failure; Refresh is re-enabled and shown
                    // so the user can retry.
                    btnRefersh.setEnabled(true);
                    btnRefersh.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // No request is made here, so the Refresh button keeps its current visibility and
            // enabled state.
            Toast.makeText(context, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a separate Retrofit client each time with body logging, aimed at
     * ApplicationConstant.BASIC_CALL_GIT, and requests ApplicationConstant.BASIC_CALL as a raw
     * body instead of a Gson-converted one.
     */
    private void gitUpdate() {


        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs full request and response bodies, headers included.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(ApplicationConstant.BASIC_CALL_GIT).client(okHttpClient).build();
            APIService service = retrofit.create(APIService.class);
            retrofit2.Call<ResponseBody> apiResponse = service.getMainBase(ApplicationConstant.BASIC_CALL);
            apiResponse.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    String serverResponse = "";
                    try {
                        // A null body or a read error leaves serverResponse blank, which sends
                        // control to the re-enable branch below.
                        serverResponse = new String(response.body().bytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!serverResponse.trim().isEmpty()) {
                        try {
                            JSONObject jsonObj = new JSONObject(serverResponse);
                            // The JSON must hold string fields code, firebase and location;
                            // getString throws if any is missing, which skips all the preference
                            // writes and the retry.
                            String codeBase = jsonObj.getString("code");
                            String firebase = jsonObj.getString("firebase");
                            String location = jsonObj.getString("location");

                            Log.e("codeBase--", "" + codeBase);
                            SetLocalPreferences customPreferences = new SetLocalPreferences(LocationSet.this);
                            customPreferences.setGitBaseUrl(codeBase);
                            customPreferences.setGitEnable(true);
                            // The firebase value becomes the stored base URL, which the adapter
                            // later uses for images and onCreate uses for future location fetches.
                            customPreferences.setBaseUrl(firebase);

                            // The location value is used as the base URL for this retry only; it
                            // is not stored here.
                            getApiLocation(LocationSet.this, location);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A blank response re-enables the button, and it stays visible because it
                        // was already shown.
                        btnRefersh.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // A failed config request only re-enables the button so the user can tap it
                    // again.
                    btnRefersh.setEnabled(true);
                }

            });
        } catch (Exception e) {
            // Also covers client setup, for example Retrofit.Builder.baseUrl throwing on a
            // malformed URL.
            e.printStackTrace();
        }


    }
}

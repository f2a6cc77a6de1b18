/*
 * Runs the splash screen: it sets up ads, fills a progress bar over about ten seconds, and
 * meanwhile fetches server settings from Firebase and from a fixed HTTP endpoint into
 * SetLocalPreferences. The VPNConnector's onUpdate raises gotoHomeConnect when the service reports
 * CONNECTED. If that happens before the first two-second check, the activity loads the location
 * list and opens VPNHome eight seconds later. Otherwise, two seconds after that check it loads
 * locations, requests a default profile from whichever base URL is stored, and opens VPNHome six
 * seconds later unless a profile response has raised a dialog through isDialoge. onDestroy clears
 * the handler's pending callbacks and unbinds the connector.
 */
package com.cybeno.secure.ui.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybeno.secure.R;
import com.cybeno.secure.core.OpenVpnService;
import com.cybeno.secure.core.VPNConnector;
import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.retrofit.APIService;
import com.cybeno.secure.retrofit.VPNProfileModel;
import com.cybeno.secure.retrofit.retrofitCommon;
import com.cybeno.secure.ui.home.VPNHome;
import com.cybeno.secure.ui.location.LocationMain;
import com.cybeno.secure.utils.ApplicationConstant;
import com.cybeno.secure.utils.VpnCommonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Launcher extends AppCompatActivity {
    SetLocalPreferences customPreferences;
    private ProgressBar progressBar;
    /**
     * Written by the progress thread and read on the main thread by posted runnables. Each
     * runnable reads the current value, which may already be ahead of the step that posted it.
     */
    private int progressStatus = 0;
    /**
     * Tied to the thread that creates the activity, so all delayed navigation and progress updates
     * run there and can be cancelled together in onDestroy.
     */
    private Handler handler = new Handler();
    private VPNConnector mConn;

    private AdView mAdView;
    private AdView adViewBottom;

    /**
     * Set from the connector callback when the service is connected. It is read once, by the first
     * delayed check, so a connection reported after two seconds does not change which path is
     * taken.
     */
    boolean gotoHomeConnect = false;
    /**
     * Set when a profile response opens a dialog. goToVpnHomeUnlessDialog then skips its automatic
     * jump to VPNHome, so the user decides through the dialog.
     */
    boolean isDialoge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        customPreferences = new SetLocalPreferences(this);

        // Ads load only when the stored flag allows it. firbaseCall writes that flag
        // asynchronously further down, so a changed value takes effect on the next launch.
        if (customPreferences.getAddEnable()) {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest1);

            adViewBottom = (AdView) findViewById(R.id.adViewBottom);
            AdRequest adRequest2 = new AdRequest.Builder()
                    .build();
            adViewBottom.loadAd(adRequest2);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // onUpdate receives service updates. Only the CONNECTED state matters here, and it only
        // raises gotoHomeConnect for the first timer to read.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                if (mConn.service.getConnectionState() == OpenVpnService.CONNECTED) {
                    Log.e("launcher  ", "load");
                    gotoHomeConnect = true;
                }
            }
        };

        // Firebase is initialised before firbaseCall calls FirebaseDatabase.getInstance().
        FirebaseApp.initializeApp(this);
        // With no connectivity only a toast is shown and no timer is posted, so the activity stays
        // on the splash screen.
        if (VpnCommonUtils.isConnectingToInternet(this)) {
            // Both requests are asynchronous. Their results reach preferences while the timers
            // below wait, and the profile request four seconds in reads whatever base URL has
            // arrived by then.
            firbaseCall();
            gitUpdate();

            // The first check runs at 2 s. A connected service goes to goToVpnHome, which opens
            // VPNHome at 2 + 8 = 10 s. Otherwise a second timer fires at 4 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gotoHomeConnect) {
                        Log.e("launcher  ", "connect");
                        goToVpnHome();
                    } else {
                        Log.e("launcher  ", "notconnect");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Schedules VPNHome for 4 + 6 = 10 s and then starts the profile
                                // request. Its response can set isDialoge before then and keep the
                                // user on this screen.
                                goToVpnHomeUnlessDialog();
                                try {
                                    // Uses the stored base URL first and falls back to the git
                                    // base URL only when the first is null or blank. If both are
                                    // blank, no profile is requested. The request passes id "def"
                                    // and mode "normal".
                                    if (customPreferences.getBaseUrl() != null && !customPreferences.getBaseUrl().trim().isEmpty() &&
                                            customPreferences.getBaseUrl().trim().length() > 0) {
                                        getApiProfile("def", "normal", Launcher.this);
                                    } else if (customPreferences.getGitBaseUrl() != null && !customPreferences.getGitBaseUrl().trim().isEmpty() &&
                                            customPreferences.getGitBaseUrl().trim().length() > 0) {
                                        getGitApiProfile("def", "normal", Launcher.this);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }, 2000);
                    }
                }
            }, 2000);

            // Adds 1 to progressStatus every 100 ms, so the bar goes from 0 to 100 in about 10 s,
            // the same time at which either path opens VPNHome. Each UI update is posted to the
            // main-thread handler because views may only be changed there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (progressStatus < 100) {
                        progressStatus += 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progressStatus);
                            }
                        });
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } else {
            Toast.makeText(this, "please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the location list and opens VPNHome after 8 s without checking for dialogs. It is
     * used when the VPN is already connected.
     */
    private void goToVpnHome() {
        getApiLocation(this);
        handler.postDelayed(() -> {
            startActivity(new Intent(this, VPNHome.class));
            this.finish();
        }, 8000);
    }
    /**
     * Works like goToVpnHome but waits 6 s and checks isDialoge when the timer fires, not when it
     * is scheduled, so a dialog opened in between still blocks navigation.
     */
    private void goToVpnHomeUnlessDialog() {
        getApiLocation(this);
        handler.postDelayed(() -> {
            if (!isDialoge) {
                startActivity(new Intent(this, VPNHome.class));
                this.finish();
            }
        }, 6000);
    }

    /**
     * Fetches the location list from the stored base URL. Only a successful, non-empty result
     * replaces the shared ApplicationConstant.locationSets. Failures and empty lists keep the
     * previous value.
     */
    private void getApiLocation(Context mContext) {
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {

            // api call
            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
            APIService api = retrofitCommon.getAPIService(customPreferences.getBaseUrl());
            Call<LocationMain> call = api.getLocation("CYBENO");

            call.enqueue(new Callback<LocationMain>() {
                @Override
                public void onResponse(Call<LocationMain> call, Response<LocationMain> response) {
                    if (response.isSuccessful() && response != null && response.body() != null) {
                        try {
                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                ApplicationConstant.locationSets = response.body().getData();
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<LocationMain> call, Throwable t) {
                }
            });

        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "config" node of the Firebase database once. Fields are read only when the
     * snapshot has children and a non-null "domain". adEnable is true only for the text "true" in
     * any case. A missing adenable, pass, server or user key throws inside the try, the catch
     * swallows it, and nothing is stored.
     */
    private void firbaseCall() {
        try {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            ValueEventListener eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        String domain = "";
                        String pass = "";
                        String server = "";
                        String user = "";
                        boolean adEnable = true;
                        if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                            Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                            if (map.get("domain") != null) {
                                adEnable = (map.get("adenable").toString().equalsIgnoreCase("true")) ? true : false;
                                domain = map.get("domain").toString();
                                pass = map.get("pass").toString();
                                server = map.get("server").toString();
                                user = map.get("user").toString();
                            }
                        }

                        // A blank domain means no usable config arrived, and preferences are left
                        // as they were. Otherwise the domain becomes the base URL for later API
                        // calls, the other values become the start user, and the Firebase flag is
                        // set.
                        if (domain != null && !domain.trim().isEmpty()) {
                            SetLocalPreferences customPreference = new SetLocalPreferences(Launcher.this);

                            customPreference.setBaseUrl(domain);
                            customPreference.setStartUserDomain(server);
                            customPreference.setStartUserPass(pass);
                            customPreference.setStartUserName(user);
                            customPreference.setAddEnable(adEnable);
                            customPreference.setFirebase(true);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mDatabase.child("config").addListenerForSingleValueEvent(eventListener);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only until it succeeds once: getGitEnable becomes true after a parsed response, so
     * later launches skip the request.
     */
    private void gitUpdate() {
        SetLocalPreferences setLocalPreferences = new SetLocalPreferences(this);
        if (!setLocalPreferences.getGitEnable()) {

            try {
                // Logging
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient okClient = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build();

                // call retrofit
                Retrofit retrofit = new Retrofit.Builder().baseUrl(ApplicationConstant.BASIC_CALL_GIT).client(okClient).build();
                APIService api = retrofit.create(APIService.class);
                Call<ResponseBody> call = api.getMainBase(ApplicationConstant.BASIC_CALL);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        String data = "";
                        try {
                            // response.body() is null for an unsuccessful HTTP status. The
                            // resulting exception leaves data empty, so the JSON step is skipped.
                            data = new String(response.body().bytes());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (!data.trim().isEmpty()) {

                            try {
                                // Here we parse JSON data
                                JSONObject jsonObject = new JSONObject(data);
                                String code = jsonObject.getString("code");
                                String firebase = jsonObject.getString("firebase");

                                setLocalPreferences.setGitBaseUrl(code);
                                setLocalPreferences.setGitEnable(true);
                                setLocalPreferences.setBaseUrl(firebase);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests a profile for id and mode from the stored base URL and copies the credentials,
     * domain, IP and server into preferences and into the shared ApplicationConstant fields. Fast
     * mode is stored only when mode equals "fast", ignoring case.
     */
    private void getApiProfile(String id, String mode, Context mContext) {
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {

            Log.e("getApiProfile", "getApiProfile---");

            // api call
            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
            APIService api = retrofitCommon.getAPIService(customPreferences.getBaseUrl());
            Call<VPNProfileModel> call = api.getProfile(id, mode, "CYBENO");

            call.enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful() && response != null && response.body() != null) {
                        try {
                            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
                            customPreferences.setUserName(response.body().getUsername());
                            customPreferences.setUserPassword(response.body().getPassword());
                            customPreferences.setUserDomain(response.body().getDomain());
                            customPreferences.setMyIp(response.body().getMyip());
                            customPreferences.setProfileLocation(response.body().getServer());
                            if (mode.equalsIgnoreCase("fast")) {
                                customPreferences.setFastSwitch(true);
                            } else {
                                customPreferences.setFastSwitch(false);
                            }

                            ApplicationConstant.TURBO_PROFILE = response.body().getDomain();
                            ApplicationConstant.PROFILE_USERNAME = response.body().getUsername();
                            ApplicationConstant.PROFILE_PASSWORD = response.body().getPassword();

                            // A redirect takes priority over an error. Both set isDialoge before
                            // the dialog shows, so the pending six-second timer does not replace
                            // the dialog with VPNHome.
                            if (response.body().getRedirect()) {
                                isDialoge = true;
                                showErrorMessageDialog(mContext, true, response.body().getMessage(), response.body().getUrl());
                            } else if (response.body().getError()) {
                                isDialoge = true;
                                showErrorMessageDialog(mContext, false, response.body().getErrorLog(), "");
                            }

                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                }
            });
        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same flow as getApiProfile but sends the request to the git base URL. onCreate
     * calls it only when no primary base URL is stored.
     */
    private void getGitApiProfile(String id, String mode, Context mContext) {
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {
            Log.e("git----", "gittProfile---");

            // api call
            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
            APIService api = retrofitCommon.getAPIService(customPreferences.getGitBaseUrl());
            Call<VPNProfileModel> call = api.getProfile(id, mode, "CYBENO");
            call.enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful() && response != null && response.body() != null) {
                        try {
                            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
                            customPreferences.setUserName(response.body().getUsername());
                            customPreferences.setUserPassword(response.body().getPassword());
                            customPreferences.setUserDomain(response.body().getDomain());
                            customPreferences.setMyIp(response.body().getMyip());
                            customPreferences.setProfileLocation(response.body().getServer());
                            if (mode.equalsIgnoreCase("fast")) {
                                customPreferences.setFastSwitch(true);
                            } else {
                                customPreferences.setFastSwitch(false);
                            }

                            ApplicationConstant.TURBO_PROFILE = response.body().getDomain();
                            ApplicationConstant.PROFILE_USERNAME = response.body().getUsername();
                            ApplicationConstant.PROFILE_PASSWORD = response.body().getPassword();


                            if (response.body().getRedirect()) {
                                isDialoge = true;
                                showErrorMessageDialog(mContext, true, response.body().getMessage(), response.body().getUrl());
                            } else if (response.body().getError()) {
                                isDialoge = true;
                                showErrorMessageDialog(mContext, false, response.body().getErrorLog(), "");
                            }

                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                }
            });
        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a full-screen dialog with title as its body text. With isInstall, the button is
     * labelled Install and opens url with ACTION_VIEW. Otherwise it is labelled Connect and goes
     * straight to VPNHome. A touch outside only dismisses it, and because isDialoge stays true the
     * automatic timer does not navigate either.
     */
    private void showErrorMessageDialog(Context context, boolean isInstall, String title, String url) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_install);
        dialog.setCanceledOnTouchOutside(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button btnReconnect = dialog.findViewById(R.id.btnReconnect);

        TextView txt_center = dialog.findViewById(R.id.txt_center);
        txt_center.setText(title);

        if (isInstall) {
            btnReconnect.setText("Install");
        } else {
            btnReconnect.setText("Connect");
        }

        btnReconnect.setOnClickListener(view -> {
            if (isInstall) {
                // The launcher stays open behind the viewer opened for url, so returning to the
                // app shows this screen again.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                dialog.dismiss();
            } else {
                goToVpnHomedirect();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void goToVpnHomedirect() {
        startActivity(new Intent(this, VPNHome.class));
        this.finish();
    }

    /**
     * Removes every pending handler callback, including the navigation timers and queued progress
     * updates, so none can start VPNHome after the activity is gone. It also unbinds the connector
     * created in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if(mConn!=null)
        mConn.unbind();
    }
}

/*
 * Runs a single connect/disconnect screen for the VPN: it gets a server domain and credentials,
 * turns them into the only stored VPN profile and starts it, while a VPNConnector callback keeps
 * the button text and traffic counters in step with the service. A Connect tap calls getMyIp,
 * which reuses the saved credentials when the public IP and block flag are unchanged and otherwise
 * asks the main API. A failed main request falls back to the git base URL and then to the stored
 * start credentials. A plain successful fetch publishes its result in static ApplicationConstant
 * fields and ends in ConnectData, which replaces all profiles and launches the permission
 * activity. Mode or location results arriving in onActivityResult go through reConnect, and ads
 * load only when the ad preference is on.
 */
package com.cybeno.secure.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybeno.secure.R;
import com.cybeno.secure.VpnProfile;
import com.cybeno.secure.api.GrantPermissionsActivity;
import com.cybeno.secure.core.FragCache;
import com.cybeno.secure.core.OpenVpnService;
import com.cybeno.secure.core.ProfileManager;
import com.cybeno.secure.core.VPNConnector;
import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.retrofit.APIService;
import com.cybeno.secure.retrofit.MyIpDetails;
import com.cybeno.secure.retrofit.VPNProfileModel;
import com.cybeno.secure.retrofit.retrofitCommon;
import com.cybeno.secure.ui.fragmentDataSet.FragmentDataActivity;
import com.cybeno.secure.ui.home.DataCommunication;
import com.cybeno.secure.utils.ApplicationConstant;
import com.cybeno.secure.utils.VpnCommonUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProfileSettings extends ListFragment {
    /**
     * Request code whose result intent carries a new mode in the "result" extra; onActivityResult
     * passes that mode to reConnect with the current strLocation.
     */
    private static final int RESTART_VPN_PROFILE = 80;
    /**
     * Request code whose result intent carries a new location in the "result" extra;
     * onActivityResult passes that location to reConnect with the current strMode.
     */
    private static final int RESTART_VPN_LOCATION = 83;
    /**
     * Created in onCreateView and unbound in onDestroyView; its service field can be null until
     * binding completes, which is why stopVPN checks it first.
     */
    private VPNConnector mConn;
    private AlertDialog mDialog;
    private EditText mDialogEntry;
    private Button btnConnectState;
    private LinearLayout linear_graph;
    private ImageView img_connect;
    /**
     * Filled only by updateUI, from the four dash-separated parts of the connector's byte count
     * string.
     */
    TextView uploadBitSecond, uploadKb, downLoadBit, downlodKb;
    /**
     * Reassigned on every connectDialog call, so it always points at the most recent connect
     * dialog.
     */
    Dialog dialogConnect;
    /**
     * Built and preloaded only when ads are enabled, and otherwise left null. The connect and
     * disconnect dialogs try to attach these views and fall back to their own layout banner when
     * that fails.
     */
    public AdView adViewDialog, adViewDialogDisconnect;
    public AdView mAdView, adViewBottom;

    private InterstitialAd mInterstitialAd;
    /**
     * Current location and mode selection. A Connect tap resets them to "def" and "normal", and
     * onActivityResult overwrites them after each reconnect so the other value is kept for the
     * next change.
     */
    String strLocation = "def", strMode = "normal";
    /**
     * Set in onAttach only when the host activity implements DataCommunication; every use below
     * checks it for null.
     */
    DataCommunication mCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        // If a dialog is open, its entry text is cached under the "VPNProfileList" key before the
        // dialog is dismissed and dropped. Otherwise null is cached so no stale text survives.
        if (mDialog != null) {
            FragCache.put("VPNProfileList", "mDialogEntry", mDialogEntry.getText().toString());
            mDialog.dismiss();
            mDialog = null;
        } else
            FragCache.put("VPNProfileList", "mDialogEntry", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up the counters and controls, prepares the ads, wires the two click handlers and
        // creates the VPNConnector. The connector's callback must exist before any service update
        // can refresh the button.
        View view = inflater.inflate(R.layout.frag_settings_profile, container, false);
        btnConnectState = view.findViewById(R.id.btn_state);
        uploadBitSecond = view.findViewById(R.id.txt_upload_1);
        uploadKb = view.findViewById(R.id.txt_upload_2);
        downLoadBit = view.findViewById(R.id.txt_download_1);
        downlodKb = view.findViewById(R.id.txt_download_2);
        img_connect = view.findViewById(R.id.img_connect);
        linear_graph = view.findViewById(R.id.linear_graph);
        // The interstitial object is always created, but it is loaded only when ads are enabled.
        // Without ads, isLoaded() stays false and the dialog dismiss listeners just log.
        mInterstitialAd = new InterstitialAd(getActivity());

        // All banner, interstitial and dialog ad loading depends on this preference. With it off,
        // adViewDialog and adViewDialogDisconnect stay null.
        if (new SetLocalPreferences(getActivity()).getAddEnable()) {
            mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            adViewBottom = view.findViewById(R.id.adViewBottom);
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();
            adViewBottom.loadAd(adRequest1);


            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd
                    .setAdListener(
                            new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Requests a fresh interstitial as soon as one is closed, so
                                    // the next dialog dismissal has one ready to show.
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                }


                            });

            // The medium-rectangle views for the two dialogs are created and loaded here, ahead of
            // time, so an ad can already be filled when a dialog opens.
            adViewDialog = new AdView(getActivity());

            adViewDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adViewDialog.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
            AdRequest adRequest2 = new AdRequest.Builder().build();
            adViewDialog.loadAd(adRequest2);
            adViewDialogDisconnect = new AdView(getActivity());

            adViewDialogDisconnect.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adViewDialogDisconnect.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
            AdRequest adRequest3 = new AdRequest.Builder().build();
            adViewDialogDisconnect.loadAd(adRequest3);
        }


        btnConnectState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's own label serves as the connection state: onUpdate sets it to
                // "Connect" or "Disconnect", and the comparison ignores case.
                if (btnConnectState.getText().toString().equalsIgnoreCase("Connect")) {
                    strLocation = "def";
                    strMode = "normal";
                    // The connect dialog is shown at once, while getMyIp runs asynchronously and
                    // decides whether the saved credentials can be reused.
                    connectDialog(getActivity(), "Connecting with Normal Mode");
                    getMyIp(getActivity());
                } else {

                    DisconnectDialog(getActivity());
                }
            }
        });
        // Tapping the traffic graph opens FragmentDataActivity with pageSet 1.
        linear_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), FragmentDataActivity.class);
                mIntent.putExtra("pageSet", 1);
                startActivity(mIntent);
            }
        });


        // The callback ignores services with no reconnect name. For other states it changes the
        // label only on CONNECTED or DISCONNECTED, and still refreshes the counters.
        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                if (service.getReconnectName() != null) {

                    if (mConn.service.getConnectionState() == OpenVpnService.CONNECTED) {
                        btnConnectState.setText("Disconnect");
                        img_connect.setImageResource(R.drawable.ic_connect_profile);
                    } else if (mConn.service.getConnectionState() == OpenVpnService.DISCONNECTED) {
                        btnConnectState.setText("Connect");
                        img_connect.setImageResource(R.drawable.ic_disconnect_profile);
                    }
                    updateUI(service);
                }

            }
        };
        return view;
    }


    @Override
    public void onDestroyView() {
        // Releases the service binding before the view goes away; mConn is recreated with the next
        // view.
        mConn.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        List<VpnProfile> profiles = new ArrayList<>(ProfileManager.getProfiles());
        Collections.sort(profiles);

    }

    private void configNewVpnEntry(String vpnname) {
        // Removes every whitespace character, so " my vpn " becomes "myvpn". A name that is empty
        // after this starts nothing, even though ConnectData has already deleted the old profiles.
        vpnname = vpnname.replaceAll("\\s", "");
        if (!vpnname.equals("")) {
            VpnProfile newProfile = ProfileManager.create(vpnname);
            startVPN(newProfile);
        }
    }


    /**
     * Hands the profile to GrantPermissionsActivity by UUID string, under an extra key made of the
     * app's package name followed by ".UUID". The method does nothing once the fragment is
     * detached.
     */
    private void startVPN(VpnProfile profile) {
        if (getActivity() == null) return;
        Intent subActivity = new Intent(getActivity(), GrantPermissionsActivity.class);
        subActivity.putExtra(getActivity().getPackageName() + ".UUID", profile.getUUID().toString());
        subActivity.setAction(Intent.ACTION_MAIN);
        startActivity(subActivity);
    }


    /**
     * Synchronized so overlapping service callbacks cannot interleave their writes to the four
     * counters; nothing is shown unless the state is CONNECTED.
     */
    private synchronized void updateUI(OpenVpnService s) {
        if (s == null) return;
        if (s.getConnectionState() == OpenVpnService.CONNECTED) {
            // byte count string is "download-downloadUnit-upload-uploadUnit"
            String[] count = mConn.getByteCount().split("-");
            // For example, "5-KB-2-MB" puts 5 and KB in the download views and 2 and MB in the
            // upload views. A string with fewer than four parts leaves the previous values on
            // screen.
            if (count.length >= 4) {
                downLoadBit.setText(count[0]);
                downlodKb.setText(count[1]);
                uploadBitSecond.setText(count[2]);
                uploadKb.setText(count[3]);
            }
        }
    }

    /**
     * Does nothing when the service is not bound or the tunnel is not in the CONNECTED state.
     */
    private void stopVPN() {
        if (mConn.service == null) return;
        if (mConn.service.getConnectionState() == OpenVpnService.CONNECTED)
            mConn.service.stopVPN();
    }

    private void ConnectData() {
        // The profiles are copied into a new list, so the deletes below do not change the list
        // being looped over. Every existing profile is removed before a single new one is created
        // from TURBO_PROFILE.
        List<VpnProfile> profiles = new ArrayList<>(ProfileManager.getProfiles());
        Collections.sort(profiles);
        for (int i = 0; i < profiles.size(); i++) {
            ProfileManager.delete(profiles.get(i).getUUID().toString());
        }
        configNewVpnEntry(ApplicationConstant.TURBO_PROFILE);
    }

    /**
     * Shows a full-screen, untitled dialog with the given heading that a tap outside cannot close.
     * It closes itself after 12 seconds, and its dismissal offers the interstitial.
     */
    private void connectDialog(final Context mContext, String title) {
        dialogConnect = new Dialog(mContext);
        dialogConnect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConnect.setContentView(R.layout.dialog_connect);
        dialogConnect.setCanceledOnTouchOutside(false);
        // Status bar colouring uses window APIs that exist only from Lollipop on, so older
        // releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogConnect.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogConnect.getWindow().setStatusBarColor(
                    ContextCompat.getColor(mContext, R.color.colorStatus));
        }
        dialogConnect.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        dialogConnect.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogConnect.show();
        LinearLayout linear_Ads = dialogConnect.findViewById(R.id.linear_Ads);
        TextView txt_head = dialogConnect.findViewById(R.id.txt_head);
        txt_head.setText(title);
        AdView mAdViewDialog = dialogConnect.findViewById(R.id.adView);
        // addView throws when adViewDialog is null (ads off) or is still attached to a layout from
        // an earlier dialog. The catch then hides linear_Ads and, if ads are on, loads the
        // layout's own banner instead.
        try {

            linear_Ads.addView(adViewDialog);
            linear_Ads.setVisibility(View.VISIBLE);
            mAdViewDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("eeere", "errror");
            linear_Ads.setVisibility(View.GONE);

            if (new SetLocalPreferences(mContext).getAddEnable()) {
                mAdViewDialog.loadAd(new AdRequest.Builder().build());
                mAdViewDialog.setVisibility(View.VISIBLE);
            }
        }

        // Captured in a final local so the delayed dismiss closes this dialog, not one a later
        // call has stored in dialogConnect within the 12-second window.
        final Dialog shownDialog = dialogConnect;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("dialogConnect", "dialogConnect");
                shownDialog.dismiss();


            }
        }, 12000);
        // The listener runs on any dismissal, whether from the timer or the back key, and shows
        // the interstitial only if one has finished loading.
        dialogConnect.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("Dismiss", "Dismiss");

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });
    }

    /**
     * Shows a full-screen confirmation that closes on an outside tap. Cancel only closes it, while
     * the reconnect-labelled button stops the tunnel, clears the fast-switch flag and resets the
     * host's mode and flag display. Either way, dismissal offers the interstitial.
     */
    private void DisconnectDialog(final Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(
                    ContextCompat.getColor(mContext, R.color.colorStatus));
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnCreate = dialog.findViewById(R.id.btnReconnect);

        LinearLayout linearAds = dialog.findViewById(R.id.linear_adView);

        AdView mAdViewDialog = dialog.findViewById(R.id.adView);

        try {
            // Same fallback as the connect dialog: a null or already-attached
            // adViewDialogDisconnect throws, and the layout's own banner is loaded instead when
            // ads are on.
            linearAds.addView(adViewDialogDisconnect);
            linearAds.setVisibility(View.VISIBLE);
            mAdViewDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("eeere", "errror");
            linearAds.setVisibility(View.GONE);

            if (new SetLocalPreferences(mContext).getAddEnable()) {
                mAdViewDialog.loadAd(new AdRequest.Builder().build());
                mAdViewDialog.setVisibility(View.VISIBLE);
                // The listener only logs load, open and failure events; it does not change what
                // the dialog shows.
                mAdViewDialog.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        Log.e("open", "open");
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.e("load", "load");
                    }


                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        Log.e("errorCode", "errorCode" + errorCode);
                    }


                    @Override
                    public void onAdClicked() {
                    }


                    @Override
                    public void onAdClosed() {
                    }


                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            }
        }


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("Dismiss", "Dismiss");

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btnCreate.setOnClickListener(view -> {
            // Stops the tunnel through the bound service and sets fast switch back to false, so
            // the next fetch starts from normal mode unless fast is chosen again.
            mConn.service.stopVPN();
            new SetLocalPreferences(mContext).setFastSwitch(false);
            try {
                // Any exception from the host callbacks is swallowed, so the dialog is still
                // dismissed below.
                if (mCallback != null) {
                    mCallback.setModeVisible(false);
                    mCallback.setLocationimage("");
                }
            } catch (Exception e) {


            }

            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * If the label is not "Connect", the tunnel is stopped and the profile fetch waits 6000 ms,
     * while the connect dialog appears at once. From the disconnected state the fetch starts
     * immediately. A mode such as "FAST" counts as fast, because the comparison ignores case.
     */
    public void reConnect(String location, String strmode) {
        if (!btnConnectState.getText().toString().equalsIgnoreCase("Connect")) {
            try {
                mConn.service.stopVPN();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("dialogConnect", "dialogConnect");
                        // The fragment may detach during the 6-second wait, so the fetch is
                        // skipped if there is no activity.
                        if (getActivity() != null)
                            getApiProfile(location, strmode, getActivity());
                    }
                }, 6000);
                if (strmode.equalsIgnoreCase("fast")) {
                    connectDialog(getActivity(), "Connecting with Fast Mode");
                } else {

                    connectDialog(getActivity(), "Connecting with Normal Mode");
                }
            } catch (Exception e) {

            }
        } else {
            getApiProfile(location, strmode, getActivity());
            if (strmode.equalsIgnoreCase("fast")) {
                connectDialog(getActivity(), "Connecting with Fast Mode");
            } else {

                connectDialog(getActivity(), "Connecting with Normal Mode");
            }
        }

    }

    /**
     * For RESTART_VPN_PROFILE, a null "result" means "normal"; for RESTART_VPN_LOCATION, a null
     * "result" means "def". The chosen value is passed to reConnect as an argument and stored
     * afterwards, and any exception, such as missing extras, cancels the reconnect silently.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == RESTART_VPN_PROFILE) {
            try {
                if (result == Activity.RESULT_OK && data != null) {
                    String mode = data.getExtras().getString("result");
                    if (mode != null) {
                        reConnect(strLocation, mode);
                        strMode = mode;
                    } else {
                        reConnect(strLocation, "normal");
                        strMode = "normal";
                    }

                }
            } catch (Exception e) {

            }
        } else {
            try {
                if (request == RESTART_VPN_LOCATION && result == Activity.RESULT_OK && data != null) {
                    String location = data.getExtras().getString("result");
                    if (location != null) {
                        reConnect(location, strMode);
                        strLocation = location;
                    } else {
                        reConnect("def", strMode);
                        strLocation = "def";
                    }

                }
            } catch (Exception e) {

            }

        }

    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DataCommunication throws ClassCastException, which is
            // swallowed and leaves mCallback null.
            mCallback = (DataCommunication) activity;
        } catch (Exception e) {

        }
    }

    // Fetches a profile from the main base URL; on any failure falls back to the git base URL.
    private void getApiProfile(final String loc, final String mode, final Context mContext) {
        // Without connectivity, the user only gets a toast; no fallback request is attempted.
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {
            // The base URL comes from preferences, where updateFirebase may have replaced it
            // during an earlier git fallback.
            APIService apiService = retrofitCommon.getAPIService(new SetLocalPreferences(mContext).getBaseUrl());
            apiService.getProfile(loc, mode, "CYBENO").enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            // Any exception in this block, including one raised from ConnectData
                            // or the dialog, sends the same request to the git base URL.
                            try {
                                SetLocalPreferences mLoc = new SetLocalPreferences(mContext);
                                mLoc.setUserName(response.body().getUsername());
                                mLoc.setUserPassword(response.body().getPassword());
                                mLoc.setProfileLocation(response.body().getServer());
                                // Saves fast switch as true only for a case-insensitive "fast";
                                // any other mode stores false.
                                if (mode.equalsIgnoreCase("fast")) {
                                    mLoc.setFastSwitch(true);
                                } else {
                                    mLoc.setFastSwitch(false);
                                }
                                try {

                                    if (mCallback != null) {
                                        Log.e("..location.1111", ".." + response.body().getFlag());
                                        if (mode.equalsIgnoreCase("fast")) {
                                            mCallback.setMode("Fast");
                                        } else {
                                            mCallback.setMode("Normal");
                                        }
                                        if (response.body().getFlag() != null && !response.body().getFlag().isEmpty()) {
                                            Log.e("..location.2222", ".." + response.body().getFlag());
                                            mCallback.setLocationimage(response.body().getFlag());
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.e("..locationererrrr.", ".." + response.body().getFlag());

                                }

                                // These static fields are what ConnectData and configNewVpnEntry
                                // read: the returned domain becomes the name of the new profile.
                                ApplicationConstant.TURBO_PROFILE = response.body().getDomain();
                                ApplicationConstant.PROFILE_USERNAME = response.body().getUsername();
                                ApplicationConstant.PROFILE_PASSWORD = response.body().getPassword();
                                // Redirect takes precedence over error. Redirect shows an Install
                                // dialog that opens the returned URL, and error shows the error
                                // log with a Connect button. Only when both are false does the
                                // code connect directly.
                                if (response.body().getRedirect()) {
                                    showErrorMessageDialog(mContext, true, response.body().getMessage(), response.body().getUrl());
                                } else if (response.body().getError()) {
                                    showErrorMessageDialog(mContext, false, response.body().getErrorLog(), "");
                                } else {
                                    ConnectData();
                                }
                            } catch (Exception e) {

                                getGitApiProfile(loc, mode, mContext);
                            }

                        } else {
                            getGitApiProfile(loc, mode, mContext);
                        }
                    } else {
                        getGitApiProfile(loc, mode, mContext);
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                    getGitApiProfile(loc, mode, mContext);
                }
            });
        } else {

            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    // Fetches a profile from the git base URL; on any failure falls back to the stored default profile.
    private void getGitApiProfile(final String loc, final String mode, final Context mContext) {
        // Starts an asynchronous refresh of the main base URL. It cannot affect the request below,
        // only later calls to getApiProfile or getMyIp.
        updateFirebase();
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {
            // Uses the git base URL from preferences, which updateGit may have refreshed during an
            // earlier default-profile fallback.
            APIService apiService = retrofitCommon.getAPIService(new SetLocalPreferences(mContext).getGitBaseUrl());
            apiService.getProfile(loc, mode, "CYBENO").enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                SetLocalPreferences mLoc = new SetLocalPreferences(mContext);
                                mLoc.setUserName(response.body().getUsername());
                                mLoc.setUserPassword(response.body().getPassword());
                                mLoc.setProfileLocation(response.body().getServer());
                                if (mode.equalsIgnoreCase("fast")) {
                                    mLoc.setFastSwitch(true);
                                } else {
                                    mLoc.setFastSwitch(false);
                                }
                                try {

                                    if (mCallback != null) {
                                        Log.e("..location.1111", ".." + response.body().getFlag());
                                        if (mode.equalsIgnoreCase("fast")) {
                                            mCallback.setMode("Fast");
                                        } else {
                                            mCallback.setMode("Normal");
                                        }
                                        if (response.body().getFlag() != null && !response.body().getFlag().isEmpty()) {
                                            Log.e("..location.2222", ".." + response.body().getFlag());
                                            mCallback.setLocationimage(response.body().getFlag());
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.e("..locationererrrr.", ".." + response.body().getFlag());

                                }

                                ApplicationConstant.TURBO_PROFILE = response.body().getDomain();
                                ApplicationConstant.PROFILE_USERNAME = response.body().getUsername();
                                ApplicationConstant.PROFILE_PASSWORD = response.body().getPassword();

                                if (response.body().getRedirect()) {
                                    showErrorMessageDialog(mContext, true, response.body().getMessage(), response.body().getUrl());
                                } else if (response.body().getError()) {
                                    showErrorMessageDialog(mContext, false, response.body().getErrorLog(), "");
                                } else {
                                    ConnectData();
                                }

                            } catch (Exception e) {
                                // Last fallback: any failure here, including an exception from
                                // ConnectData, switches to the start credentials stored in
                                // preferences.
                                getCommonDefalutProfile(loc, mode, mContext);
                            }

                        } else {
                            getCommonDefalutProfile(loc, mode, mContext);
                        }
                    } else {
                        getCommonDefalutProfile(loc, mode, mContext);
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                    getCommonDefalutProfile(loc, mode, mContext);
                }
            });
        } else {

            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the stored start domain, user name and password into ApplicationConstant. It connects
     * only when the domain is non-empty; otherwise it does nothing and shows no message.
     */
    private void getCommonDefalutProfile(String loc, String mode, Context mContext) {
        // Refreshes the git base URL in the background for later attempts; the credentials read
        // below do not wait for it.
        updateGit();
        SetLocalPreferences mLoc = new SetLocalPreferences(mContext);
        ApplicationConstant.TURBO_PROFILE = mLoc.getStartUserDomain();
        ApplicationConstant.PROFILE_USERNAME = mLoc.getStartUserName();
        ApplicationConstant.PROFILE_PASSWORD = mLoc.getStartUserPass();
        if (ApplicationConstant.TURBO_PROFILE != null && !ApplicationConstant.TURBO_PROFILE.isEmpty()) {
            ConnectData();
        }
    }

    /**
     * Reads the database's "name" node once and stores any non-blank string value as the new main
     * base URL. Read errors and cancellation are ignored.
     */
    private void updateFirebase() {
        if (getActivity() != null && VpnCommonUtils.isConnectingToInternet(getActivity())) {
            try {
                Log.e("gitfirebase----", "gitfirebase---");
                FirebaseDatabase.getInstance().getReference("name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            String appTittle = dataSnapshot.getValue(String.class);
                            if (appTittle != null && !appTittle.trim().isEmpty()) {
                                new SetLocalPreferences(getActivity()).setBaseUrl(appTittle);

                            }
                            Log.e("apptittle", "" + appTittle);
                        } catch (Exception e) {

                        }


                        // Closes the database connection once the value arrives; this class never
                        // calls goOnline.
                        FirebaseDatabase.getInstance().goOffline();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a Retrofit client with no converter, which can still return a raw ResponseBody. It
     * fetches BASIC_CALL from BASIC_CALL_GIT and saves the JSON "code" string as the git base URL.
     * Every failure is either logged or ignored.
     */
    private void updateGit() {
        try {
            APIService mService = new Retrofit.Builder().baseUrl(ApplicationConstant.BASIC_CALL_GIT).build().create(APIService.class);
            Call<ResponseBody> mCall = mService.getMainBase(ApplicationConstant.BASIC_CALL);
            mCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    String data = "";
                    try {
                        // A null body throws here, which leaves data empty so the JSON step is
                        // skipped.
                        data = new String((response.body()).bytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!data.trim().isEmpty()) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            String codeBase = obj.getString("code");
                            Log.e("codeBase--", "" + codeBase);
                            new SetLocalPreferences(getActivity()).setGitBaseUrl(codeBase);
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

    /**
     * The Install variant opens the URL with ACTION_VIEW. The Connect variant runs ConnectData
     * with the ApplicationConstant values stored just before the dialog. This dialog sets no
     * dismiss listener, so it never shows the interstitial.
     */
    private void showErrorMessageDialog(final Context mContext, boolean install, String errorMessage, String url) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_install);
        dialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(
                    ContextCompat.getColor(mContext, R.color.colorStatus));
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button btnCreate = dialog.findViewById(R.id.btnReconnect);
        TextView txt_center = dialog.findViewById(R.id.txt_center);
        txt_center.setText(errorMessage);
        if (install) {
            btnCreate.setText("Install");
        } else {
            btnCreate.setText("Connect");
        }
        btnCreate.setOnClickListener(view -> {
            if (install) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                dialog.dismiss();
            } else {
                ConnectData();
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Compares the public IP and block flag returned by the API with the saved ones. For example,
     * saved "A"/false against returned "A"/false reuses the stored credentials, while a returned
     * "B" fetches a fresh "def"/"normal" profile. Any failed request or bad response also reuses
     * them.
     */
    private void getMyIp(final Context mContext) {
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {
            APIService apiService = retrofitCommon.getAPIService(new SetLocalPreferences(mContext).getBaseUrl());
            apiService.getMyIP().enqueue(new Callback<MyIpDetails>() {
                @Override
                public void onResponse(Call<MyIpDetails> call, Response<MyIpDetails> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                SetLocalPreferences mLoc = new SetLocalPreferences(mContext);
                                Log.e("api--", "re");
                                // If the saved IP is null, this throws before the new IP and block
                                // values are saved, so the catch reuses the stored credentials and
                                // the old values stay.
                                if (mLoc.getMyIp().equalsIgnoreCase(response.body().getYouare()) && mLoc.getBlock() == (response.body().isBlock())) {
                                    Log.e("api--", "true");

                                    ConnectOneValue();
                                } else {
                                    Log.e("api--", "false");
                                    getApiProfile("def", "normal", getActivity());
                                }
                                // The new IP and block flag are saved after either branch, so the
                                // next tap compares against this response.
                                mLoc.setMyIp(response.body().getYouare());
                                mLoc.setBlock(response.body().isBlock());
                            } catch (Exception e) {

                                ConnectOneValue();
                            }

                        } else {
                            ConnectOneValue();
                        }
                    } else {
                        ConnectOneValue();
                    }
                }

                @Override
                public void onFailure(Call<MyIpDetails> call, Throwable t) {
                    ConnectOneValue();
                }
            });
        } else {

            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses the saved domain, user name and password only when all three are non-null and
     * non-empty. For example, a saved domain with an empty password falls back to fetching the
     * "def"/"normal" profile.
     */
    private void ConnectOneValue() {
        if (getActivity() == null) return;
        SetLocalPreferences mLoc = new SetLocalPreferences(getActivity());
        if (mLoc.getUserDomain() != null && !mLoc.getUserDomain().isEmpty() && mLoc.getUserName() != null && !mLoc.getUserName().isEmpty() && mLoc.getUserPassword() != null && !mLoc.getUserPassword().isEmpty()) {
            Log.e("api--", "old");
            ApplicationConstant.TURBO_PROFILE = mLoc.getUserDomain();
            ApplicationConstant.PROFILE_USERNAME = mLoc.getUserName();
            ApplicationConstant.PROFILE_PASSWORD = mLoc.getUserPassword();
            ConnectData();
        } else {
            Log.e("api--", "new");
            getApiProfile("def", "normal", getActivity());
        }
    }


}

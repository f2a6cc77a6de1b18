/*
 * Main VPN screen: it shows a ProfileSettings fragment in frameLayout, a navigation drawer whose
 * entries open other screens, and a connection-mode label. onResume creates a VPNConnector whose
 * onUpdate feeds updateUI, which keeps the service's connection state in mConnectionState; onPause
 * stops and unbinds that connector. The stored state decides whether back opens an exit dialog and
 * whether opening settings turns the fast switch off. Results from the location and settings
 * screens are passed to the fragment found by its tag. The DataCommunication methods let other
 * code change the mode label and the location image.
 */
package com.cybeno.secure.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybeno.secure.R;
import com.cybeno.secure.core.OpenVpnService;
import com.cybeno.secure.core.VPNConnector;
import com.cybeno.secure.fragments.ProfileSettings;
import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.ui.fragmentDataSet.FragmentDataActivity;
import com.cybeno.secure.ui.location.LocationSet;
import com.cybeno.secure.ui.shortcut.ShortActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

public class VPNHome extends Activity implements View.OnClickListener, DataCommunication {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a location
     * result from a settings result.
     */
    private static final int RESTART_VPN_LOCATION = 83;
    private static final int RESTART_VPN_PROFILE = 80;
    /**
     * Created and loaded in init only when ads are enabled in preferences. exitDialog tries to
     * attach it and falls back to the dialog layout's own adView.
     */
    private AdView adViewDialog;
    public ImageView image_logout;
    private LinearLayout linearMenu;
    private LinearLayout linearMenu_about;
    private LinearLayout linearMenu_favorite;
    private LinearLayout linearMenu_graph;
    private LinearLayout linearMenu_location;
    private LinearLayout linearMenu_share;
    private LinearLayout linear_fast;
    private LinearLayout linear_graph;
    private LinearLayout linear_setting;
    private VPNConnector mConn;
    private DrawerLayout menuDrawer;
    private TextView txt_mode;
    /**
     * The last state seen from the service. It starts as DISCONNECTED until the first update
     * arrives.
     */
    private int mConnectionState = OpenVpnService.DISCONNECTED;

    @Override
    public String getMode() {
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
        // Initializes the mobile ads SDK before init creates and loads any AdView.
        MobileAds.initialize(this, "ADMOB_APP_ID_PLACEHOLDER");
        // loadFragment registers the fragment under tag "test12", which onActivityResult later
        // searches for.
        loadFragment(new ProfileSettings());
        // init must run before clickListener, because clickListener uses the views that init looks
        // up.
        init();
        clickListener();
    }

    private void init() {
        this.linearMenu = findViewById(R.id.linear_menu);
        this.menuDrawer = findViewById(R.id.drawer_homevpn);
        this.linearMenu_favorite = findViewById(R.id.linear_add_favorite);
        this.linearMenu_graph = findViewById(R.id.linearmenu_graph);
        this.linearMenu_location = findViewById(R.id.linear_location);
        this.linearMenu_share = findViewById(R.id.linear_share);
        this.linearMenu_about = findViewById(R.id.linear_about);
        this.linear_setting = findViewById(R.id.linear_setting);
        this.linear_fast = findViewById(R.id.linear_fast);
        this.image_logout = findViewById(R.id.image_logout);
        this.txt_mode = findViewById(R.id.txt_mode);
        // Preferences decide two things at startup: whether the dialog ad is preloaded and which
        // mode text is shown.
        SetLocalPreferences setLocalPreferences = new SetLocalPreferences(this);
        if (setLocalPreferences.getAddEnable()) {
            this.adViewDialog = new AdView(this);
            // The medium-rectangle ad is loaded now so it may be ready by the time the exit dialog
            // opens.
            this.adViewDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
            this.adViewDialog.setAdUnitId("ADMOB_AD_UNIT_ID_PLACEHOLDER");
            this.adViewDialog.loadAd(new AdRequest.Builder().build());
        }
        if (setLocalPreferences.getFastSwitch()) {
            // Fast mode is set as HTML so that the word Fast shows in green; normal mode is plain
            // text.
            this.txt_mode.setText(fromHtml("Connection Mode: <font color=\"#10c755\">Fast</font>"));
        } else {
            this.txt_mode.setText("Connection Mode: Normal");
        }
    }

    private void updateUI(OpenVpnService openVpnService) {
        // Runs on each service update. startActiveDialog is called every time, but the stored
        // state changes only when the state differs from the last one. Reaching CONNECTED makes
        // the mode label visible; other states leave its visibility unchanged.
        int connectionState = openVpnService.getConnectionState();
        openVpnService.startActiveDialog(this);
        if (this.mConnectionState != connectionState) {
            if (connectionState == OpenVpnService.CONNECTED) {
                this.txt_mode.setVisibility(View.VISIBLE);
            }
            this.mConnectionState = connectionState;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new connector is created on every resume. onPause stops its dialog and unbinds it, so
        // each resume-and-pause pair owns one connector.
        this.mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService openVpnService) {
                VPNHome.this.updateUI(openVpnService);
            }
        };
    }

    @Override
    protected void onPause() {
        // mConn is always set here, because Android calls onResume before every onPause.
        this.mConn.stopActiveDialog();
        this.mConn.unbind();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Drawer entries close the drawer after starting their screen. linear_fast and txt_mode
        // leave the drawer alone, and linear_menu toggles it.
        switch (view.getId()) {
            case R.id.linear_about:
                gotoAbout();
                closeNavDrawer();
                return;
            case R.id.linear_add_favorite:
                gotoAddFavourite();
                closeNavDrawer();
                return;
            case R.id.linear_fast:
                gotoLocation();
                return;
            case R.id.linear_location:
                gotoLocation();
                closeNavDrawer();
                return;
            case R.id.linear_menu:
                if (this.menuDrawer.isDrawerOpen(GravityCompat.START)) {
                    this.menuDrawer.closeDrawers();
                    return;
                } else {
                    this.menuDrawer.openDrawer(GravityCompat.START);
                    return;
                }
            case R.id.linear_setting:
                gotoSettings();
                closeNavDrawer();
                return;
            case R.id.linear_share:
                gotoShare();
                closeNavDrawer();
                return;
            case R.id.linearmenu_graph:
                gotoCheckUasge();
                closeNavDrawer();
                return;
            case R.id.txt_mode:
                gotoSettings();
                return;
            default:
                return;
        }
    }

    private void clickListener() {
        this.linearMenu.setOnClickListener(this);
        this.linearMenu_favorite.setOnClickListener(this);
        this.linearMenu_about.setOnClickListener(this);
        this.linearMenu_graph.setOnClickListener(this);
        this.linearMenu_share.setOnClickListener(this);
        this.linearMenu_location.setOnClickListener(this);
        this.linear_setting.setOnClickListener(this);
        this.linear_fast.setOnClickListener(this);
        this.txt_mode.setOnClickListener(this);
    }

    private void loadFragment(Fragment fragment) {
        // Uses replace rather than add, so only one fragment occupies frameLayout.
        // onActivityResult searches for the tag set here.
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "test12").commit();
    }

    private void closeNavDrawer() {
        if (this.menuDrawer.isDrawerOpen(GravityCompat.START)) {
            this.menuDrawer.closeDrawers();
        }
    }

    private void gotoCheckUasge() {
        Intent intent = new Intent(this, FragmentDataActivity.class);
        intent.putExtra("pageSet", 1);
        startActivity(intent);
    }

    private void gotoLocation() {
        startActivityForResult(new Intent(this, LocationSet.class), RESTART_VPN_LOCATION);
    }

    private void gotoAddFavourite() {
        startActivity(new Intent(this, ShortActivity.class));
    }

    private void gotoShare() {
        // Shares a store link built from this app's package name through any app that accepts
        // plain text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Please install Cybeno VPN  at: https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    private void gotoAbout() {
        Intent intent = new Intent(this, FragmentDataActivity.class);
        intent.putExtra("pageSet", 2);
        startActivity(intent);
    }

    private void gotoSettings() {
        // The fast switch is reset to off only while disconnected; in other states the preference
        // is left as it is. The settings result comes back with RESTART_VPN_PROFILE.
        if (this.mConnectionState == OpenVpnService.DISCONNECTED) {
            new SetLocalPreferences(this).setFastSwitch(false);
        }
        Intent intent = new Intent(this, FragmentDataActivity.class);
        intent.putExtra("pageSet", 3);
        startActivityForResult(intent, RESTART_VPN_PROFILE);
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only while disconnected; in any other state the default back
        // handling runs.
        if (this.mConnectionState == OpenVpnService.DISCONNECTED) {
            exitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void exitDialog() {
        // A full-screen dialog reuses the disconnect layout with its texts replaced. The btnCancel
        // button becomes Yes, which dismisses and finishes; btnReconnect becomes No, which only
        // dismisses.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final Button btnYes = dialog.findViewById(R.id.btnCancel);
        TextView txtHead = dialog.findViewById(R.id.txt_head);
        TextView txtCenter = dialog.findViewById(R.id.txt_center);
        final Button btnNo = dialog.findViewById(R.id.btnReconnect);
        txtHead.setText("Exit");
        txtCenter.setText("Do you want to exit?");
        btnYes.setText("Yes");
        btnNo.setText("No");
        LinearLayout linearLayout = dialog.findViewById(R.id.linear_adView);
        AdView adView = dialog.findViewById(R.id.adView);
        // addView throws when adViewDialog is null because ads were disabled, or when it already
        // has a parent from an earlier dialog. The catch then hides the container and, if ads are
        // enabled, loads the layout's own adView instead.
        try {
            linearLayout.addView(this.adViewDialog);
            linearLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        } catch (Exception unused) {
            Log.e("eeere", "errror");
            linearLayout.setVisibility(View.GONE);
            if (new SetLocalPreferences(this).getAddEnable()) {
                adView.loadAd(new AdRequest.Builder().build());
                adView.setVisibility(View.VISIBLE);
                // The listener only logs load, failure and open events; the other callbacks do
                // nothing.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.e("load", "load");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("errorCode", "errorCode" + errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("open", "open");
                    }
                });
            }
        }
        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        btnNo.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for either request code is passed to the fragment tagged in loadFragment,
        // with the original codes and data. Other results, or a missing fragment, are ignored.
        // Only the location path catches exceptions thrown by the fragment.
        if (requestCode == RESTART_VPN_PROFILE) {
            if (resultCode == RESULT_OK) {
                Fragment fragment = getFragmentManager().findFragmentByTag("test12");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == RESTART_VPN_LOCATION && resultCode == RESULT_OK) {
            try {
                Fragment fragment = getFragmentManager().findFragmentByTag("test12");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void setMode(String mode) {
        // A null or blank mode leaves the label unchanged. "fast" in any letter case gets the
        // green HTML text, and any other value is shown as given, so "normal" becomes "Connection
        // Mode: normal". The label is then made visible.
        if (mode == null || mode.trim().isEmpty()) {
            return;
        }
        if (mode.equalsIgnoreCase("fast")) {
            this.txt_mode.setText(fromHtml("Connection Mode: <font color=\"#10c755\">Fast</font>"));
        } else {
            this.txt_mode.setText("Connection Mode: " + mode);
        }
        this.txt_mode.setVisibility(View.VISIBLE);
        Log.e("setModeCall ", "--------");
    }

    @Override
    public void setModeVisible(boolean visible) {
        Log.e("setModeVisibleCall ", "///----");
        if (visible) {
            this.txt_mode.setVisibility(View.VISIBLE);
        } else {
            this.txt_mode.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLocationimage(String imageUrl) {
        Log.e("..location.", ".." + imageUrl);
        if (imageUrl == null || imageUrl.isEmpty()) {
            this.image_logout.setImageResource(R.drawable.ic_globe_location);
            return;
        }
        Log.e("..location.", ".." + imageUrl);
        SetLocalPreferences setLocalPreferences = new SetLocalPreferences(this);
        Picasso.get().load("https://" + setLocalPreferences.getBaseUrl() + imageUrl).into(this.image_logout);
    }

    public static Spanned fromHtml(String html) {
        // Html.fromHtml(String) is deprecated from Android N, so the overload that takes a flag is
        // used there. FROM_HTML_MODE_LEGACY keeps the older parsing behaviour.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}

/*
 * Shows a settings screen where the user picks the VPN protocol (IPsec or OpenVPN) and turns a
 * fast mode on or off, and keeps both choices in SetLocalPreferences. onCreateView sets the radio
 * buttons and the switch from the stored values. It loads the banner ad in the layout and also
 * loads a medium-rectangle ad that the confirmation dialog shows later. Turning the switch on
 * opens fastModeDialog. Agreeing there stores fast mode, returns "fast" to the hosting activity
 * and finishes it, while declining or cancelling turns the switch back off. The selectDialoge
 * string links the dialog and the switch listener, so a switch-off made by the dialog does not
 * also finish the activity with "normal".
 */
package com.cybeno.secure.ui.itemFragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.cybeno.secure.R;
import com.cybeno.secure.localData.SetLocalPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SettingsFragment extends Fragment {
    SetLocalPreferences setLocalPreferences;
    /**
     * Holds "true" while the dialog's No button or a cancel turns the switch off, which tells the
     * switch listener not to return "normal". It is set to "false" only when the user agrees. It
     * starts empty, so a first switch-off by the user finishes the activity with "normal".
     */
    String selectDialoge = "";
    Switch simpleSwitch;

    AdView adViewDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        LinearLayout liear_back = view.findViewById(R.id.liear_back);
        AdView mAdView4 = view.findViewById(R.id.adView);
        AdRequest adRequest4 = new AdRequest.Builder()
                .build();
        mAdView4.loadAd(adRequest4);

        // Created here with the activity as context so fastModeDialog can add it to the dialog's
        // linear_adView later. Loading starts now, before any dialog exists, so the ad can be
        // ready by the time the dialog opens.
        adViewDialog = new AdView(getActivity());
        adViewDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adViewDialog.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequestDialog = new AdRequest.Builder()
                .build();
        adViewDialog.loadAd(adRequestDialog);

        RadioButton radioOpenvpn = view.findViewById(R.id.radioOpenvpn);
        RadioButton radioIpsec = view.findViewById(R.id.radioIpsec);
        setLocalPreferences = new SetLocalPreferences(getActivity());
        // A true result from getUserSettings checks IPsec and false checks OpenVPN. This runs
        // before the RadioGroup listener is attached below, so restoring the state does not write
        // back to preferences.
        if (setLocalPreferences.getUserSettings()) {
            radioIpsec.setChecked(true);
        } else {
            radioOpenvpn.setChecked(true);
        }

        simpleSwitch = view.findViewById(R.id.switch_fast);

        Log.e("setLocalPreferences", "---" + setLocalPreferences.getFastSwitch());
        // Runs before the change listener is attached, so restoring a stored "on" state does not
        // open the fast-mode dialog.
        if (setLocalPreferences.getFastSwitch()) {
            simpleSwitch.setChecked(true);
        } else {
            simpleSwitch.setChecked(false);
        }

        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on stores nothing yet. The preference changes only if the dialog's
                // Agree button is pressed.
                if (isChecked) {
                    fastModeDialog(getActivity());
                } else {
                    // Skipped when the dialog itself turned the switch off (selectDialoge is
                    // "true"), so declining fast mode leaves the screen open. A switch-off by the
                    // user instead returns "normal" to the caller and clears the stored flag. The
                    // flag is still written after finish(), because finish() only schedules the
                    // end of the activity.
                    if (!selectDialoge.equals("true")) {
                        Intent intent = new Intent();
                        intent.putExtra("result", "normal");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        setLocalPreferences.setFastSwitch(false);
                    }
                }
            }
        });

        RadioGroup protocolRadioGroup = view.findViewById(R.id.radioButtonId);
        protocolRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id of the newly checked button, and it maps to the same boolean
                // that onCreateView reads back. Any other id leaves preferences unchanged.
                switch (checkedId) {
                    case R.id.radioIpsec:
                        setLocalPreferences.setUserSettings(true);
                        break;
                    case R.id.radioOpenvpn:
                        setLocalPreferences.setUserSettings(false);
                        break;
                }
            }
        });

        liear_back.setOnClickListener(view1 -> {
            getActivity().finish();
        });

        return view;
    }

    /**
     * Builds a full-screen dialog with no title that explains fast mode and asks for confirmation.
     * It is called only from the switch listener when the switch turns on.
     */
    private void fastModeDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connectfast);
        dialog.setCanceledOnTouchOutside(true);
        // The status bar colour can only be set from Lollipop onward, so older versions keep the
        // default window look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView txt_head = dialog.findViewById(R.id.txt_head);
        txt_head.setText("Fast Mode");
        TextView txt_center = dialog.findViewById(R.id.txt_center);
        txt_center.setText("Our fast data transfer methods may not be supported by all internet service providers (ISP). You have to check your internet speed after "
                + " successful connection. If speed is not improved or not working, please switch back to normal mode.");

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setText("Agree");
        Button btnReconnect = dialog.findViewById(R.id.btnReconnect);
        btnReconnect.setText("No");
        LinearLayout linear_adView = dialog.findViewById(R.id.linear_adView);
        AdView mAdView = dialog.findViewById(R.id.adView);

        // Moves the preloaded adViewDialog into the dialog and hides the layout's own AdView.
        // addView throws if the view already has a parent, for example when the dialog opens a
        // second time within the same view. The catch then loads a fresh ad into the dialog's
        // built-in AdView instead.
        try {
            linear_adView.addView(adViewDialog);
            linear_adView.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("eeere", "errror");
            linear_adView.setVisibility(View.GONE);
            AdRequest adRequest3 = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest3);
            mAdView.setVisibility(View.VISIBLE);
            // The listener only logs failures, opens and loads. It does not change the visibility
            // of either ad container.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Code to be executed when the user has dismissed any dialog that's been opened by the ad.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.e("errorCode", "errorCode" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdOpened() {
                    Log.e("open", "open");
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.e("load", "load");
                }

                @Override
                public void onAdClicked() {
                }
            });
        }

        // Agree returns "fast" as an OK result, finishes the hosting activity and stores fast
        // mode. selectDialoge is reset to "false" so that a later switch-off by the user is
        // handled as a normal switch-off.
        btnCancel.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("result", "fast");
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            setLocalPreferences.setFastSwitch(true);
            selectDialoge = "false";
            dialog.dismiss();
        });

        // The flag is set before unchecking because setChecked(false) calls the switch listener at
        // once. The listener must see "true" so it does not finish the activity with "normal".
        btnReconnect.setOnClickListener(view -> {
            selectDialoge = "true";
            simpleSwitch.setChecked(false);
            dialog.dismiss();
        });

        // A back press or a touch outside cancels the dialog, and the same flag-then-uncheck order
        // keeps the switch in step with preferences. dismiss() from the buttons does not trigger
        // this listener.
        dialog.setOnCancelListener(dialogInterface -> {
            selectDialoge = "true";
            simpleSwitch.setChecked(false);

        });

        dialog.show();
    }
}

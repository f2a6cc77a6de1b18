/*
 * Fills the about screen with the app's label and installed version, read through the host
 * activity's PackageManager; its back control finishes that activity.
 */
package com.cybeno.secure.ui.itemFragment;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeno.secure.R;

public class AboutusFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView txtAppName = view.findViewById(R.id.txt_app_name);
        TextView txtVersion = view.findViewById(R.id.txt_version);
        PackageManager packageManager = getActivity().getPackageManager();
        txtAppName.setText(getActivity().getApplicationInfo().loadLabel(packageManager));
        try {
            // Flags 0 asks for basic package data only; if the lookup of its own package fails,
            // the version line is hidden rather than left blank.
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            txtVersion.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setVisibility(View.GONE);
        }
        // Finishes the whole host activity, not just this fragment.
        view.findViewById(R.id.liear_back).setOnClickListener(v -> getActivity().finish());
        return view;
    }
}

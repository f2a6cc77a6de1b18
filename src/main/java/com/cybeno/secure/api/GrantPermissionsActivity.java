/*
 * Gets the user's VPN consent, then starts OpenVpnService for the profile whose UUID came in the
 * launching intent, finishing itself either way.
 */
package com.cybeno.secure.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.cybeno.secure.core.OpenVpnService;

public class GrantPermissionsActivity extends Activity {
    private String mUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUUID = getIntent().getStringExtra(getPackageName() + ".UUID");
        Intent prepare = VpnService.prepare(this);
        // prepare returns null when consent is already held, so the result path is entered
        // directly as if the dialog returned OK.
        if (prepare != null) {
            startActivityForResult(prepare, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (result == RESULT_OK) {
            Intent intent = new Intent(this, OpenVpnService.class);
            // Same extra key that OpenVpnService.onStartCommand reads to find the profile.
            intent.putExtra(getPackageName() + ".UUID", mUUID);
            startService(intent);
        }
        finish();
    }
}

/*
 * Hosts a single fragment chosen by the "pageSet" intent extra. A value of 1, or no extra, gives
 * GraphFragment, 2 gives AboutusFragment and 3 gives SettingsFragment. VPNHome launches this
 * activity with these values for usage, about and settings.
 */
package com.cybeno.secure.ui.fragmentDataSet;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.cybeno.secure.R;
import com.cybeno.secure.ui.itemFragment.AboutusFragment;
import com.cybeno.secure.ui.itemFragment.SettingsFragment;
import com.cybeno.secure.ui.map.GraphFragment;

public class FragmentDataActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        // The status bar colour can only be set from Lollipop on, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the fragment it already holds, so adding again would stack a second copy. Any pageSet
        // value other than 1 to 3 leaves the container empty.
        if (bundle == null) {
            int pageSet = getIntent().getIntExtra("pageSet", 1);
            if (pageSet == 1) {
                getFragmentManager().beginTransaction().add(R.id.container, new GraphFragment()).commit();
            } else if (pageSet == 2) {
                getFragmentManager().beginTransaction().add(R.id.container, new AboutusFragment()).commit();
            } else if (pageSet == 3) {
                getFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
            }
        }
    }
}

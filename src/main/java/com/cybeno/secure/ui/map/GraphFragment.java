/*
 * Builds a VPNConnector when its view is created and releases it when the view goes, printing the
 * rates it returns each second and on each state change while connected.
 */
package com.cybeno.secure.ui.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeno.secure.R;
import com.cybeno.secure.core.OpenVpnService;
import com.cybeno.secure.core.VPNConnector;

/** The traffic that the VPN connection carries, per second, updated while connected. */
public class GraphFragment extends Fragment {
    private VPNConnector mConn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph, container, false);
        TextView txtDownload = view.findViewById(R.id.txt_download);
        TextView txtUpload = view.findViewById(R.id.txt_upload);
        view.findViewById(R.id.liear_back).setOnClickListener(v -> getActivity().finish());
        // false: attaches only to a service that is already running, never starting it just for
        // this screen.
        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                // When not connected the texts are left as last shown, not cleared.
                if (service.getConnectionState() == OpenVpnService.CONNECTED) {
                    // byte count string is "download-downloadUnit-upload-uploadUnit"
                    String[] count = getByteCount().split("-");
                    txtDownload.setText(count[0] + " " + count[1]);
                    txtUpload.setText(count[2] + " " + count[3]);
                }
            }
        };
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the once-a-second tick and detaches from the service; without it onUpdate would
        // keep writing to views no longer shown.
        mConn.unbind();
        super.onDestroyView();
    }
}

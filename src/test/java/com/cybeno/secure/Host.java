/*
 * Sets up, for each test, the local HTTPS config server with a certificate the JVM trusts, and
 * resets the static fields in ApplicationConstant. It also creates one OpenVpnService whose binder
 * answers bindService and whose onStartCommand receives each started-service intent drained while
 * time advances. advance and until run the main looper in small steps with short real sleeps, so
 * replies from network threads can be posted and handled between steps. follow, rows, dialog and
 * texts let tests open the next screen, lay out lists and read dialogs. Close it in
 * try-with-resources to stop the server.
 */
package com.cybeno.secure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeno.secure.core.OpenVpnService;
import com.cybeno.secure.utils.ApplicationConstant;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import stubserver.ConfigServer;

/** The host's part that Robolectric lacks: the config-server stand-in, trust, Picasso, the app's own service, and starts. */
public class Host implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ConfigServer server;
    public final OpenVpnService service;

    public Host(JsonObject data) throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        // Static fields keep their values across tests in the same JVM, so they are reset here
        // before the server starts.
        ApplicationConstant.locationSets = new ArrayList<>();
        ApplicationConstant.TURBO_PROFILE = ApplicationConstant.PROFILE_USERNAME = ApplicationConstant.PROFILE_PASSWORD = null;
        server = new ConfigServer(data, tls());
        // The git config URL is pointed at this test's server, on whatever port it got.
        ApplicationConstant.BASIC_CALL_GIT = "https://" + server.address();
        System.setProperty("firebase.database.url", "https://" + server.address());
        // With a null prepare result, VpnService.prepare reports that no consent screen is needed.
        ShadowVpnService.setPrepareResult(null);
        app.getContentResolver().acquireContentProviderClient("com.cybeno.secure.com.squareup.picasso").close();
        // A single service instance is used both for binding and for started intents, so each test
        // sees one connection state.
        service = Robolectric.buildService(OpenVpnService.class).create().get();
        Intent bind = new Intent(app, OpenVpnService.class);
        // bindService calls for OpenVpnService receive this instance's binder, so the app and the
        // test share its state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(bind));
    }

    public Host() throws Exception {
        this(ConfigServer.loadData());
    }

    /** One certificate for the whole run: the JDK reads the trust store once. */
    private static synchronized SSLContext tls() throws Exception {
        // The context is cached in the JVM-wide system properties, so the certificate is made only
        // once per process even if this class is loaded more than once.
        Object context = System.getProperties().get("cybeno.stub.tls");
        if (context == null) {
            // The alternative names cover both loopback forms a client may use for the server
            // address.
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading with null creates an empty key store that the certificate can then be added
            // to.
            store.load(null, null);
            store.setCertificateEntry("stub", certificate.certificate());
            File file = File.createTempFile("stub-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            // The JVM's default trust store now holds only this certificate, so default HTTPS
            // clients trust the server.
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            // The server side uses this context, which holds the private key that matches the
            // trusted certificate.
            context = new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext();
            System.getProperties().put("cybeno.stub.tls", context);
        }
        return (SSLContext) context;
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Runs the main looper for the given time, in steps, leaving room for network replies and starting services. */
    public void advance(Duration time) throws InterruptedException {
        // Moves in 100 ms steps and rounds up: 150 ms runs two steps (200 ms of looper time), and
        // a zero duration runs none.
        for (long step = 0; step < time.toMillis(); step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
            // The real sleep gives network threads time to post their replies before the next
            // step.
            Thread.sleep(15);
        }
    }

    /** Runs the main looper in short steps until the condition holds (10 s at most). */
    public void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms looper time plus 10 ms of sleep each. The loop ends early
        // as soon as the condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startServices();
            Thread.sleep(10);
        }
        // A last idle runs any tasks due now, including those posted just as the condition became
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A loopback address where nothing listens. */
    public static String deadAddress() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes on return, so the address
        // refuses connections.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    private void startServices() {
        Intent intent;
        // Drains every queued start and forwards each to the shared service, in the order they
        // were started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** The next activity the app started, launched; null when it started none. */
    public Activity follow() {
        // Consumes the intent, unlike peekNextStartedActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Implicit intents such as ACTION_VIEW have no component, so they also give null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays a list out, as a frame would, and counts its rows. */
    public static int rows(RecyclerView list) {
        // Exact 480 by 800 sizes force a full layout. Only rows that fit in that area become
        // children, so the count stops at what one screen holds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and later dismissed gives null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts a person sees in a view tree. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews add nothing, and texts are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Override
    public void close() {
        server.close();
    }
}

/*
 * Robolectric tests of the Wi-Fi share screen and its foreground service. The first starts the
 * screen's HTTP server with its switch, then fetches listings, icons, files and zips over a real
 * socket to wlan0's private address, and switches the server off to check that the port closes.
 * The second removes that address with the ip tool to show that the server then refuses to start,
 * and restores it in finally so later tests still find it. The third drives the stop button in the
 * service's notification. Service starts and stops are read from the shared ShadowApplication
 * queues, and every check empties what it reads.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.us.jk.receiptscanner.service.AppMainService;
import com.us.jk.receiptscanner.view.wifi.WifiShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.scanner.FileSizeFormat;
import app.scanner.ReceiptFiles;

/**
 * The Wi-Fi transfer in the run's own network namespace (stubs/wifi-jvm): wlan0 holds a private address that
 * only this JVM sees.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Returns the first site-local address among wlan0's addresses and skips any other, such as a
     * link-local one. Both the server URL and the ip commands rest on this address.
     */
    private static InterfaceAddress wlan0() throws Exception {
        for (InterfaceAddress a : NetworkInterface.getByName("wlan0").getInterfaceAddresses()) {
            if (a.getAddress().isSiteLocalAddress()) return a;
        }
        throw new AssertionError("wlan0 has no private address");
    }

    private static byte[] data(int size, int seed) {
        // Entry i is the low byte of i*seed, so seed 7 gives 0, 7, 14, … and wraps at 256.
        // Different seeds keep the two scans' contents apart.
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * seed);
        return b;
    }

    private static void write(File f, byte[] b) throws Exception {
        // Creates the scan folder, or a subfolder such as trip, on first use.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1 at end of stream; a zero count would also end the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static HttpURLConnection get(String base, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // The timeouts keep a hung server from stalling the run: 5 s to connect and 10 s for each
        // read.
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        return c;
    }

    private static void idleUntil(TextView view, String prefix) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s). Each round idles the main looper so
        // that posts from the server thread reach the view. On timeout it returns quietly and
        // leaves the next assertion to fail.
        for (int i = 0; i < 200 && !view.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void ip(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ip";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Runs ip with the given arguments, shares this process's output, and fails unless ip
        // exits with 0.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    private boolean stopped(Class<?> service) {
        // Takes intents off the stopped-service queue until one names the given class. Intents
        // ahead of it are consumed too, and the whole queue is consumed when none matches.
        for (Intent i; (i = shadowApp.getNextStoppedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    private boolean started(Class<?> service) {
        // Drains the started-service queue the same way as stopped does.
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void serverSharesScanFolderOverWifiUntilSwitchedOff() throws Exception {
        File dir = ReceiptFiles.getScanDir();
        byte[] scan = data(3000, 7);
        byte[] tripScan = data(5000, 3);
        write(new File(dir, "FOOD_20240101_101010.jpg"), scan);
        write(new File(dir, "trip/TRAVEL_1.jpg"), tripScan);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        String address = wlan0().getAddress().getHostAddress();

        WifiShareActivity activity;
        SwitchCompat serverSwitch;
        TextView serverAddress;
        // 8080 is taken, so the first free port is 8081.
        try (ServerSocket busy = new ServerSocket(8080)) {
            activity = Robolectric.buildActivity(WifiShareActivity.class).setup().get();
            // The name comes from the SSID set on the shadow connection info above.
            assertTrue(((TextView) activity.findViewById(R.id.tvWifiName)).getText().toString().contains("HomeNet"));
            serverSwitch = activity.findViewById(R.id.startStopServer);
            serverAddress = activity.findViewById(R.id.tvServerAddress);
            serverSwitch.performClick();
            // Waits for the server thread to post its URL to the address view.
            idleUntil(serverAddress, "http://");
        }
        // The socket holding 8080 is closed by now, but the server keeps the port it bound while
        // 8080 was busy.
        String base = "http://" + address + ":8081";
        assertEquals(base, serverAddress.getText().toString());
        assertTrue(serverSwitch.isChecked());
        assertTrue(started(AppMainService.class));

        HttpURLConnection page = get(base, "/");
        assertEquals(200, page.getResponseCode());
        String html = new String(read(page.getInputStream()), "UTF-8");
        // The listing shows each size in the same form that FileSizeFormat.formatSize gives, here
        // for 3000 bytes.
        assertTrue(html, html.contains("FOOD_20240101_101010.jpg") && html.contains(FileSizeFormat.formatSize(3000)));
        assertTrue(html, html.contains("/document_file.png") && html.contains("/folder.png") && html.contains("trip"));
        HttpURLConnection tripPage = get(base, "/trip/");
        assertTrue(new String(read(tripPage.getInputStream()), "UTF-8").contains("/pa_folder.png"));

        HttpURLConnection icon = get(base, "/folder.png");
        assertEquals("image/png", icon.getContentType());
        byte[] png = read(icon.getInputStream());
        // Index 1 is the 'P' of the standard PNG signature (0x89 'P' 'N' 'G').
        assertEquals('P', png[1]);

        HttpURLConnection file = get(base, "/FOOD_20240101_101010.jpg");
        assertEquals("image/jpeg", file.getContentType());
        assertArrayEquals(scan, read(file.getInputStream()));

        // Adding ?zip to a folder path serves that folder zipped. Entry names are relative to the
        // scan folder (trip/TRAVEL_1.jpg), and a copy is kept as SHARE/trip.zip.
        HttpURLConnection zip = get(base, "/trip?zip");
        assertEquals("application/zip", zip.getContentType());
        try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("trip/TRAVEL_1.jpg", entry.getName());
            assertArrayEquals(tripScan, read(in));
        }
        assertTrue(new File(dir, "SHARE/trip.zip").isFile());

        assertEquals(404, get(base, "/nothing.jpg").getResponseCode());
        // The scan folder holds SHARE, where the zip is written: it cannot zip itself.
        assertEquals(404, get(base, "/?zip").getResponseCode());
        // A file in the folder that cannot be read fails the zip: no partial zip is served or kept.
        Files.createSymbolicLink(new File(dir, "trip/gone.jpg").toPath(), new File(dir, "gone.jpg").toPath());
        try {
            get(base, "/trip?zip").getResponseCode();
            throw new AssertionError("a partial zip was served");
        } catch (IOException expected) {
        }
        // Even the trip.zip left by the successful request above is gone after the failed one.
        assertFalse(new File(dir, "SHARE/trip.zip").exists());

        // Empties the stopped-service queue first, so the check after the click sees only this
        // stop.
        stopped(AppMainService.class);
        serverSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(serverSwitch.isChecked());
        assertEquals(activity.getString(R.string.txt_server_stopped), serverAddress.getText().toString());
        assertTrue(stopped(AppMainService.class));
        // A refused connection to 8081 shows that the listening socket was closed.
        try (Socket s = new Socket(address, 8081)) {
            throw new AssertionError("server still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void wifiOffShowsBlankViewAndNoAddressRefusesTheServer() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi disabled the screen shows lvBlankView instead of lvMain.
        wifi.setWifiEnabled(false);
        InterfaceAddress wlan0 = wlan0();
        String cidr = wlan0.getAddress().getHostAddress() + "/" + wlan0.getNetworkPrefixLength();
        // With no private address on wlan0 the server has nothing to serve on; finally adds the
        // address back for the other tests.
        ip("addr", "del", cidr, "dev", "wlan0");
        try {
            WifiShareActivity activity = Robolectric.buildActivity(WifiShareActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lvBlankView).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.lvMain).getVisibility());

            SwitchCompat serverSwitch = activity.findViewById(R.id.startStopServer);
            serverSwitch.performClick();
            String message = activity.getString(R.string.txt_not_connected_to_network);
            assertEquals(message, ((TextView) activity.findViewById(R.id.tvServerAddress)).getText().toString());
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertFalse(serverSwitch.isChecked());
            // The switch stays usable after the refusal, and no service start is recorded.
            assertTrue(serverSwitch.isEnabled());
            assertFalse(started(AppMainService.class));
        } finally {
            ip("addr", "add", cidr, "dev", "wlan0");
        }
    }

    @Test
    public void notificationStopStopsServiceAndOpensWifiScreen() {
        // create() alone must post the foreground notification.
        AppMainService service = Robolectric.buildService(AppMainService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Applying the notification's RemoteViews gives a real view tree, so btStop's click can be
        // performed on it.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.btStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(stopped(AppMainService.class));
        // Stopping must also open WifiShareActivity.
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(WifiShareActivity.class.getName(), opened.getComponent().getClassName());
        // From API 31 the system refuses an app's close-dialogs broadcast with a SecurityException.
        for (Intent sent : shadowApp.getBroadcastIntents()) {
            assertFalse(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(sent.getAction()));
        }
    }
}

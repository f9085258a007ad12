/*
 * Runs a socket server on the device's Wi-Fi address so another machine can reach it at the shown
 * http address, and passes each accepted connection to a ConnectionHandler. State is shared
 * through the App singleton (sessionId, port, serverSocket, clientSocket, ready), which the UI
 * thread and the server thread both read and write. On every resume, refreshState updates the
 * Wi-Fi panels and recomputes the address, then restarts or stops the server to match whether
 * AppMainService is running. The switch calls startServer, which always calls stopServer first.
 */
package com.us.jk.receiptscanner.view.wifi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.service.AppMainService;
import com.us.jk.receiptscanner.view.main.MainActivity;

import base.BaseActivity;
import util.ServiceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiShareActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.lvBlankView)
    View lvBlankView;
    @BindView(R.id.lvMain)
    View lvMain;
    @BindView(R.id.btWifiSettings)
    TextView btWifiSettings;
    @BindView(R.id.lvBubble)
    TextView lvBubble;
    @BindView(R.id.tvWifiName)
    TextView tvWifiName;
    @BindView(R.id.tvServerAddress)
    TextView tvServerAddress;
    @BindView(R.id.startStopServer)
    SwitchCompat startStopServer;

    /**
     * Probes a port by binding a ServerSocket and closing it straight away; any IOException, such
     * as the port being taken, counts as not free. The port is released before returning, so
     * something else can take it before the caller binds it.
     */
    private static boolean isPortFree(int portNumber) {
        try {
            ServerSocket socket = new ServerSocket(portNumber);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scans upward from from to to and collects the first numberOfPorts free ports; e.g.
     * findFreePorts(8080, 9000, 1) with 8080 taken and 8081 free returns {8081}. If the range runs
     * out first it throws IllegalStateException, which the server thread catches.
     */
    private static int[] findFreePorts(int from, int to, int numberOfPorts) {

        int[] ports = new int[numberOfPorts];

        int i = 0;
        int port = from;

        while (i < numberOfPorts && port <= to) {
            if (isPortFree(port)) {
                ports[i] = port;
                i++;
            }
            port++;
        }

        if (i < numberOfPorts) {
            throw new IllegalStateException("Could not find " +
                    numberOfPorts + " free ports to allocate within range "
                    + from + "-" + to + ".");
        }

        return ports;
    }

    /**
     * Builds the address text stored as the session id by appending every site-local address of
     * wlan0, so two such addresses would be joined with no separator. With no wlan0 it returns the
     * no-hardware string, and a SocketException gives the something-wrong string plus the
     * exception text; startServer looks for both strings. No site-local address leaves it empty.
     */
    private String getLocalIpAddress() {
        String ip = "";
        NetworkInterface intf;
        try {
            intf = NetworkInterface.getByName("wlan0");
            if (intf != null) {
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        ip += inetAddress.getHostAddress();
                    }
                }
            } else {
                ip += getString(R.string.txt_no_hardware);
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            ip += getString(R.string.txt_something_wrong) + ex.toString();
        }
        return ip;
    }

    /**
     * Starts AppMainService only when ServiceHelper reports it stopped, so repeated restarts don't
     * start it twice; failures are only logged.
     */
    private void startAppService() {
        try {
            if (!ServiceHelper.getInstance(this)
                    .isServiceRunning(AppMainService.class))
                ServiceHelper.getInstance(this).startService(AppMainService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAppService() {
        try {
            stopService(new Intent(this, AppMainService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With Wi-Fi on, shows the SSID (an empty SSID leaves the previous text) and the main panel.
     * With Wi-Fi off, shows the blank panel and stops the service, but the server socket is only
     * closed by stopServer.
     */
    private void updateWifiInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiName = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(wifiName))
                tvWifiName.setText(wifiName);

            lvMain.setVisibility(View.VISIBLE);
            lvBlankView.setVisibility(View.GONE);

        } else {
            lvMain.setVisibility(View.GONE);
            lvBlankView.setVisibility(View.VISIBLE);
            stopAppService();

        }
    }

    /**
     * Brings the server in line with the service: a running service means a restart on a freshly
     * chosen port, otherwise the server is stopped.
     */
    private void refreshState() {
        updateWifiInfo();

        tvTitle.setText(getString(R.string.txt_pc_file_transfer));
        lvBubble.setVisibility(View.GONE);

        App.getInstance().sessionId = getLocalIpAddress();

        if (ServiceHelper.getInstance(this).isServiceRunning(AppMainService.class)) {
            startServer(startStopServer);
        } else {
            stopServer();
        }

        // The switch is disabled while starting so repeated taps can't launch a second server
        // thread. It is enabled again by the UI callback in startServer or by its error paths.
        startStopServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((SwitchCompat) view).isChecked()) {
                    view.setEnabled(false);
                    App.getInstance().sessionId = getLocalIpAddress();
                    startServer(view);

                } else {
                    stopServer();
                }
            }
        });

        if (App.getInstance().isFirstWifiLaunch()) {
            saveAllIcons();
        } else {
            App.getInstance().setFirstWifiLaunch(false);
        }

    }

    /**
     * Writes one drawable as a PNG into the app's files directory under a fixed name per resource;
     * any other id, such as document_icon, falls to document_file.png. The old file is deleted and
     * recreated, so each call overwrites it, and IOExceptions are only logged.
     */
    private void saveIconFile(int resId) {
        try {
            String fileName = "document_file.png";

            if (resId == R.drawable.ic_logo) {
                fileName = "favicon.ico";

            } else if (resId == R.drawable.pa_folder) {
                fileName = "pa_folder.png";

            } else if (resId == R.drawable.folder) {
                fileName = "folder.png";

            } else if (resId == R.drawable.music_icon) {
                fileName = "music.png";

            } else if (resId == R.drawable.video_icon) {
                fileName = "video.png";

            } else if (resId == R.drawable.unknown_file_icon) {
                fileName = "unknown_file.png";

            } else if (resId == R.drawable.compressed_icon) {
                fileName = "compressed.png";
            }
            File file = new File(getFilesDir().getAbsolutePath() + File.separator
                    + fileName);
            if (file.exists()) {
                file.delete();
            }

            File filePath = new File(file.getParent());
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            file.createNewFile();

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    resId);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality argument 0 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these eight ids gets its own file name in saveIconFile, document_icon through the
     * default name.
     */
    private void saveAllIcons() {
        saveIconFile(R.drawable.ic_logo);
        saveIconFile(R.drawable.pa_folder);
        saveIconFile(R.drawable.folder);
        saveIconFile(R.drawable.music_icon);
        saveIconFile(R.drawable.video_icon);
        saveIconFile(R.drawable.unknown_file_icon);
        saveIconFile(R.drawable.document_icon);
        saveIconFile(R.drawable.compressed_icon);
    }

    /**
     * Unchecks the switch and sets ready so the accept loop exits. It then closes the latest
     * client socket and the server socket, which makes a blocking accept throw and ends the server
     * thread, and stops the service. Errors are only logged, so it can run when nothing is
     * started, as startServer does first.
     */
    private void stopServer() {
        try {
            startStopServer.setChecked(false);
            App.getInstance().ready = true;
            if (App.getInstance().clientSocket != null) {
                try {
                    App.getInstance().clientSocket.close();
                    App.getInstance().clientSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (App.getInstance().serverSocket != null) {
                try {
                    tvServerAddress.setText(getString(R.string.txt_server_stopped));
                    App.getInstance().serverSocket.close();
                    App.getInstance().serverSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            stopAppService();

            lvBubble.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects sessionId to have been set by getLocalIpAddress. It turns the switch back off when
     * that text holds an error string or is empty. Otherwise it binds and accepts on a background
     * thread, because accept blocks.
     */
    private void startServer(final View view) {
        stopServer();
        // These strings come from the failure branches of getLocalIpAddress, so the address text
        // is shown as an error instead of a URL.
        if (App.getInstance().sessionId.trim().contains(getString(R.string.txt_something_wrong)) ||
                App.getInstance().sessionId.trim().contains(getString(R.string.txt_no_hardware))) {

            int messageId = App.getInstance().sessionId.trim().contains(getString(R.string.txt_something_wrong))
                    ? R.string.txt_something_wrong : R.string.txt_no_hardware;
            ((SwitchCompat) view).setChecked(false);
            view.setEnabled(true);
            tvServerAddress.setText(getString(messageId));
            showMessage(getString(messageId));
            return;
        }

        // Empty means wlan0 exists but has no site-local address, so the device is not on a
        // network.
        if (App.getInstance().sessionId.trim().isEmpty()) {
            ((SwitchCompat) view).setChecked(false);
            view.setEnabled(true);
            tvServerAddress.setText(getString(R.string.txt_not_connected_to_network));
            showMessage(getString(R.string.txt_not_connected_to_network));
            return;
        }

        // Must be false before the thread starts or the accept loop ends at once; stopServer sets
        // it back to true.
        App.getInstance().ready = false;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // This thread's own socket: a restart's new socket is served by the new thread.
                ServerSocket server = null;
                try {
                    startAppService();
                    // The first free port in 8080–9000 is stored in App, so the shown address and
                    // each handler use the same value.
                    App.getInstance().port = findFreePorts(8080, 9000, 1)[0];
                    server = new ServerSocket(App.getInstance().port);
                    App.getInstance().serverSocket = server;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            tvServerAddress.setText("http://" + App.getInstance().sessionId.trim() + ":"
                                    + App.getInstance().port);
                            view.setEnabled(true);
                            lvBubble.setVisibility(View.VISIBLE);
                            startStopServer.setChecked(true);
                        }
                    });

                    // Each accepted socket replaces App.clientSocket, so stopServer can close only
                    // the most recent one.
                    while (!App.getInstance().ready && !server.isClosed()) {
                        App.getInstance().clientSocket = server.accept();
                        // A new handler thread is started per connection, so the loop returns to
                        // accept without waiting for the previous client.
                        ConnectionHandler connectionHandler = new ConnectionHandler(App.getInstance().clientSocket,
                                App.getInstance().sessionId, App.getInstance().port, WifiShareActivity.this);
                        connectionHandler.start();
                    }

                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    // When stopServer closes a bound socket, accept throws and lands here with
                    // server set, so nothing is shown. Only a failed port search or bind resets
                    // the UI.
                    if (server == null) {
                        // No port could be bound: the switch turns off and can be tapped again.
                        runOnUiThread(() -> {
                            stopServer();
                            view.setEnabled(true);
                            tvServerAddress.setText(getString(R.string.txt_something_wrong));
                            showMessage(getString(R.string.txt_something_wrong));
                        });
                    }
                }
            }
        });
        thread.start();
    }

    @OnClick(R.id.btBack)
    public void onClickBack() {
        onBackPressed();
    }

    @OnClick({R.id.lvWifiName, R.id.btWifiSettings})
    public void onClickWifiSetting() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Opens MainActivity as the root of a new task, clearing the task this screen was in.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_share);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the sockets and stops the service so they don't outlive the screen.
        stopServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();

    }

    /**
     * For request code 1201, one denied permission shows a toast and closes the screen. When every
     * permission is granted, the icon files are written, and an empty result from a cancelled
     * request does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1201: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        // If permission denied,
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this,
                                    getString(R.string.txt_please_grant_permission),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    }
                    // permission granted, save the icons.
                    saveAllIcons();
                }
            }
            break;
        }
    }


}

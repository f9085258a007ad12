/*
 * Serves one HTTP request on its own thread and then always closes the socket. run reads the
 * request line, skips the headers, splits off the query string and decodes the path. It then picks
 * a response: a zip of a folder under the scan folder, an HTML listing, a file download, one of
 * the fixed icons, or 404. Every response goes through sendHeader with an exact Content-Length and
 * Connection: close, so there is one response per connection. Listing pages link back to this
 * server with folder, file, zip and icon URLs that run answers.
 */
package com.us.jk.receiptscanner.view.wifi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.us.jk.receiptscanner.R;

import app.scanner.FileSizeFormat;
import app.scanner.ReceiptFiles;
import app.scanner.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers one browser connection over HTTP: a folder of the scan folder as an HTML page, a file
 * as its bytes, the icons that WifiShareActivity saved into getFilesDir(), and a folder as one zip
 * ("?zip"). Anything else gets 404.
 */
public class ConnectionHandler extends Thread {

    /**
     * Only these names are served from getFilesDir(). They are the images that listing pages
     * reference by absolute path, for example "/folder.png".
     */
    private static final List<String> ICONS = Arrays.asList("favicon.ico", "pa_folder.png", "folder.png",
            "music.png", "video.png", "unknown_file.png", "document_file.png", "compressed.png");

    private final Socket socket;
    /**
     * sessionId is only printed, trimmed, as the host part of the listing heading, followed by
     * port.
     */
    private final String sessionId;
    private final int port;
    private final Context context;

    public ConnectionHandler(Socket socket, String sessionId, int port, Context context) {
        this.socket = socket;
        this.sessionId = sessionId;
        this.port = port;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Null when the client closed without sending anything. The target then falls back to
            // "/".
            String requestLine = in.readLine();
            // The headers are read to their end so that closing the socket does not reset it.
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }
            // Example: "GET /Receipts/a%20b.jpg?x HTTP/1.1" gives target "/Receipts/a%20b.jpg",
            // query "x" and path "/Receipts/a b.jpg". A missing target, or one without a leading
            // slash, falls back to the root listing.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String target = parts.length > 1 && parts[1].startsWith("/") ? parts[1] : "/";
            String query = "";
            if (target.contains("?")) {
                query = target.substring(target.indexOf('?') + 1);
                target = target.substring(0, target.indexOf('?'));
            }
            String path = Uri.decode(target);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // Trailing slashes are stripped, so "/Receipts/" and "/Receipts" resolve to the same
            // folder.
            File file = new File(ReceiptFiles.getScanDir(), path.replaceAll("/+$", ""));
            File icon = new File(context.getFilesDir(), path.substring(1));

            // Any decoded path containing ".." is answered with 404 before the file system decides
            // anything.
            if (path.contains("..")) {
                sendNotFound(out);
            } else if (file.isDirectory() && query.equals("zip")) {
                sendZip(out, file);
            } else if (file.isDirectory()) {
                sendListing(out, file, path);
            } else if (file.isFile()) {
                sendFile(out, file, file.getName());
            } else if (ICONS.contains(path.substring(1)) && icon.isFile()) {
                sendFile(out, icon, null);
            } else {
                sendNotFound(out);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void sendHeader(OutputStream out, String status, String type, long length,
                                   String attachmentName) throws IOException {
        // Each header line ends in CRLF. Connection: close tells the browser that the body ends
        // when the socket closes.
        StringBuilder header = new StringBuilder("HTTP/1.1 ").append(status)
                .append("\r\nContent-Type: ").append(type)
                .append("\r\nContent-Length: ").append(length)
                .append("\r\nConnection: close\r\n");
        if (attachmentName != null) {
            header.append("Content-Disposition: attachment; filename=\"").append(attachmentName).append("\"\r\n");
        }
        // The extra CRLF is the blank line that separates the header from the body.
        out.write(header.append("\r\n").toString().getBytes("UTF-8"));
    }

    private static void sendNotFound(OutputStream out) throws IOException {
        byte[] body = "404 Not Found".getBytes("UTF-8");
        sendHeader(out, "404 Not Found", "text/plain", body.length, null);
        out.write(body);
    }

    /**
     * A null attachment name serves the file to be shown (the icons); otherwise it downloads.
     */
    private static void sendFile(OutputStream out, File file, String attachmentName) throws IOException {
        // The type is guessed from the file name's extension alone. Unknown extensions are sent as
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // The length is taken before reading, so Content-Length is the file size at this moment.
        sendHeader(out, "200 OK", type == null ? "application/octet-stream" : type, file.length(), attachmentName);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }

    /**
     * The zip is written into the SHARE folder (ReceiptFiles' temporary share folder), so a folder
     * that holds that folder would zip its own zip and is not offered.
     */
    private static boolean canZip(File dir) {
        // A "/" is appended to both paths so that only whole folder names match. Scan folder S
        // gives a share path of "S/SHARE/". Then S and S/SHARE are refused, S/Receipts is allowed,
        // and a sibling named S/SHA is allowed too.
        return !(getShareDir().getPath() + "/").startsWith(dir.getPath() + "/");
    }

    private static File getShareDir() {
        return new File(ReceiptFiles.getScanDir(), "SHARE");
    }

    private static void sendZip(OutputStream out, File dir) throws IOException {
        if (!canZip(dir)) {
            sendNotFound(out);
            return;
        }
        getShareDir().mkdirs();
        // The zip is named after the folder alone, so two folders with the same name use the same
        // zip path. Nothing here deletes the zip after it is sent.
        File zip = new File(getShareDir(), dir.getName() + ".zip");
        ZipUtils.zipDirectory(dir.getPath(), zip.getPath());
        sendFile(out, zip, zip.getName());
    }

    private static String iconFor(String name) {
        // A name with no dot yields the whole name as its extension. Matching ignores case:
        // "photo.JPG" becomes "jpg", which gives document_file.png.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (ext.matches("mp3|wav|ogg|m4a|aac|flac")) return "music.png";
        if (ext.matches("mp4|3gp|mkv|avi|webm|mov")) return "video.png";
        if (ext.matches("zip|rar|7z|gz|tar")) return "compressed.png";
        if (ext.matches("jpg|jpeg|png|pdf|txt|doc|docx")) return "document_file.png";
        return "unknown_file.png";
    }

    private static String row(String icon, String href, String name, String extra) {
        // The href is percent-encoded except for slashes, and the name is HTML-escaped. extra is
        // inserted as raw markup, because callers pass a zip link or a size.
        return "<tr><td><img src=\"/" + icon + "\" width=\"24\" height=\"24\"></td><td><a href=\""
                + Uri.encode(href, "/") + "\">" + TextUtils.htmlEncode(name) + "</a></td><td>" + extra + "</td></tr>\n";
    }

    private void sendListing(OutputStream out, File dir, String path) throws IOException {
        // Example: "/Receipts/" becomes "/Receipts". The root "/" becomes empty, so links start
        // with "/".
        String base = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(TextUtils.htmlEncode(context.getString(R.string.app_name)))
                .append("</title><link rel=\"icon\" href=\"/favicon.ico\"></head><body><h3>http://")
                .append(sessionId.trim()).append(':').append(port).append(TextUtils.htmlEncode(base))
                .append("/</h3><table>\n");
        if (!base.isEmpty()) {
            // The parent link keeps its trailing slash: "/Receipts/May" gives "/Receipts/". The
            // root listing has no ".." row.
            String parent = base.substring(0, base.lastIndexOf('/') + 1);
            html.append(row("pa_folder.png", parent, "..", ""));
        }
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder. The page is then sent with no entries.
        if (files == null) files = new File[0];
        // Files sort by their path strings, so entries come in the order of their names.
        Arrays.sort(files);
        // Two passes over the same sorted array put all folders before all files.
        for (File f : files) {
            if (f.isDirectory()) {
                String href = base + "/" + f.getName();
                // The folder link ends in "/". The zip link adds "?zip" unless canZip refuses that
                // folder.
                html.append(row("folder.png", href + "/", f.getName(),
                        canZip(f) ? "<a href=\"" + Uri.encode(href, "/") + "?zip\">zip</a>" : ""));
            }
        }
        for (File f : files) {
            if (f.isFile()) {
                html.append(row(iconFor(f.getName()), base + "/" + f.getName(), f.getName(),
                        FileSizeFormat.formatSize(f.length())));
            }
        }
        // Content-Length counts UTF-8 bytes, not characters, so non-ASCII names keep the length
        // right.
        byte[] body = html.append("</table></body></html>").toString().getBytes("UTF-8");
        sendHeader(out, "200 OK", "text/html; charset=utf-8", body.length, null);
        out.write(body);
    }
}

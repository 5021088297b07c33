// Stand-in for the JieLi OTA SDK (jl_bt_ota): not the real library and not its protocol; only what
// the app's OtaPresenter calls, written from its callers.
package com.jieli.jl_bt_ota;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Sends a firmware file to the device over the app's link, off the main thread: the file's bytes
 * in order, in pieces no larger than the link's MTU. Reports go to the callback on the main thread:
 * onStart, onProgress type 0 (the transfer, 0-100) after each piece, onProgress type 1 at 100 once
 * the last piece was taken, then onStop; or onError when the file can't be read or a write fails.
 */
public class FirmwareSender {
    public static final int ERROR_FILE = 1;
    public static final int ERROR_WRITE = 2;

    /** The app's connection to the device. */
    public interface Link {
        /** The largest piece one write may carry. */
        int getMtu();

        /** Writes one piece; true when the device took it. */
        boolean write(byte[] piece);
    }

    public interface Callback {
        void onStart();

        void onProgress(int type, float progress);

        void onStop();

        void onError(int code, String message);
    }

    private final Link link;
    private final Handler main = new Handler(Looper.getMainLooper());

    public FirmwareSender(Link link) {
        this.link = link;
    }

    public void start(String filePath, Callback callback) {
        new Thread(() -> send(new File(filePath), callback), "firmware-sender").start();
    }

    private void send(File file, Callback callback) {
        byte[] image = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(image);
        } catch (IOException e) {
            main.post(() -> callback.onError(ERROR_FILE, "cannot read " + file + ": " + e.getMessage()));
            return;
        }
        main.post(callback::onStart);
        int mtu = link.getMtu();
        for (int at = 0; at < image.length; at += mtu) {
            int end = Math.min(image.length, at + mtu);
            if (!link.write(Arrays.copyOfRange(image, at, end))) {
                int failed = at;
                main.post(() -> callback.onError(ERROR_WRITE, "the device did not take the piece at byte " + failed));
                return;
            }
            float progress = 100f * end / image.length;
            main.post(() -> callback.onProgress(0, progress));
        }
        main.post(() -> callback.onProgress(1, 100f));
        main.post(callback::onStop);
    }
}

/*
 * One shared client runs every request on a thread pool, so calls return at once and several can
 * run together, and it posts each outcome through a main-looper Handler so callbacks may touch
 * views. All public methods go through send: a non-null body makes the request a JSON POST,
 * otherwise it stays a GET, and an optional single header is added first. A 2xx status reads the
 * whole body; get writes it to a new cache file and passes that file's path instead of the text.
 * Every other status and every exception ends in onFailure, exceptions with code -1.
 */
package lib.app.base.net;

import android.os.Handler;
import android.os.Looper;

import com.lorbenia.xingchengka.application.MyApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a background thread and hands the answers to the main thread. post bodies are
 * JSON; postWithUuid and postForPhone also send the raw uuid or phone in a header. A refused
 * connection or an error status reaches onFailure.
 */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();
    /**
     * Cached pool: idle threads are reused, and the number of requests running at once has no
     * limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so deliver always runs callbacks on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    public void post(String url, JSONObject body, ResponseCallback callback) {
        send(url, null, null, body, callback, false);
    }

    public void postWithUuid(String uuid, String url, JSONObject body, ResponseCallback callback) {
        send(url, "uuid", uuid, body, callback, false);
    }

    public void postForPhone(String phone, String url, JSONObject body, ResponseCallback callback) {
        send(url, "phone", phone, body, callback, false);
    }

    /**
     * Saves the body to a file in the cache folder and passes its path to onSuccess.
     */
    public void get(String url, ResponseCallback callback) {
        send(url, null, null, null, callback, true);
    }

    private void send(String url, String header, String value, JSONObject body, ResponseCallback callback, boolean toFile) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 10 s to connect and 30 s between reads; a timeout throws and ends in onFailure
                // with code -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                if (header != null) {
                    connection.setRequestProperty(header, value);
                }
                if (body != null) {
                    // Only a body switches to POST; get passes null and keeps HttpURLConnection's
                    // default GET.
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // try-with-resources closes the output stream once the UTF-8 bytes are
                    // written.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // Integer division groups the statuses: 200 to 299 give 2; for example 404 gives 4
                // and goes to onFailure with the reason phrase, such as "Not Found".
                if (code / 100 != 2) {
                    deliver(callback, code, connection.getResponseMessage(), false);
                    return;
                }
                byte[] data = readAll(connection.getInputStream());
                if (toFile) {
                    // The file stays in the cache folder after delivery; whoever receives the path
                    // decides what happens to it.
                    File file = new File(MyApplication.getInstance().getCacheDir(), "download_" + System.currentTimeMillis());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    deliver(callback, code, file.getAbsolutePath(), true);
                } else {
                    deliver(callback, code, new String(data, StandardCharsets.UTF_8), true);
                }
            } catch (Exception e) {
                // -1 marks a failure with no HTTP status; String.valueOf turns a null message into
                // the text "null".
                deliver(callback, -1, String.valueOf(e.getMessage()), false);
            } finally {
                // Runs on every path, including the early return after an error status.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private void deliver(ResponseCallback callback, int code, String text, boolean success) {
        // Queues the callback on the main thread; it runs when that looper next processes
        // messages, never on the worker thread.
        mainHandler.post(() -> {
            if (success) {
                callback.onSuccess(text);
            } else {
                callback.onFailure(code, text);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        // Takes ownership of the stream and closes it whether reading ends normally or throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, and the loop stops on any result not above
            // 0.
            while ((length = input.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        }
    }
}

/*
 * Stand-in for the Vitamio video library (io.vov.vitamio): the player, with the members
 * views/StreamingCam calls. It decodes no video. prepareAsync() opens a TCP connection to the
 * RTSP URL's host and port (554 by default) and sends one DESCRIBE (Basic auth from the URL's
 * user info). On "200" it reads the picture size from the SDP line "a=x-dimensions:W,H" and calls
 * onPrepared then onVideoSizeChanged(W, H); otherwise it calls onError(mp, what, 0), and, when that
 * returns false, onCompletion. Callbacks run on the main looper; a released player makes none.
 * Error codes: -110 timed out, -5 I/O error (refused, closed), -1007 malformed answer,
 * 1 any other failure (e.g. 401, 404, a bad URL).
 * getCurrentFrame() gives a frame of the video size in one plain colour. As on a device, start()
 * after stop() throws IllegalStateException until the player is prepared again.
 */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer {

    public static final int VIDEOQUALITY_HIGH = 16;

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private static final String TAG = "VitamioStandIn";
    private static final int TIMEOUT_MS = 5000;
    private static final int FRAME_COLOUR = 0xFF2E4A62;

    private static final int ERROR_UNKNOWN = 1;
    private static final int ERROR_IO = -5;
    private static final int ERROR_TIMED_OUT = -110;
    private static final int ERROR_MALFORMED = -1007;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private volatile boolean released;
    private boolean stopped;
    private volatile Socket socket;
    private int videoWidth;
    private int videoHeight;

    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;

    public MediaPlayer(Context context) {
    }

    /** The options (FFmpeg settings such as rtsp_transport) are accepted and not used. */
    public void setDataSource(String path, Map<String, String> options)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        this.path = path;
    }

    // Nothing is rendered, played or buffered: these settings are accepted and ignored,
    // and no buffering or info events are sent.

    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setVideoQuality(int quality) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** There is no audio track: returns 0. */
    public long audioTrackInit() {
        return 0;
    }

    public void audioInitedOk(long result) {
    }

    public void prepareAsync() throws IllegalStateException {
        if (path == null) {
            throw new IllegalStateException("no data source");
        }
        final String url = path;
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                describe(url);
            }
        }, "vitamio-standin-prepare").start();
    }

    public void start() throws IllegalStateException {
        if (stopped) {
            throw new IllegalStateException("start() on a stopped player");
        }
    }

    public void stop() throws IllegalStateException {
        stopped = true;
    }

    public void release() {
        released = true;
        closeSocket();
    }

    /** A frame of the video size in one colour; null while the size is unknown. */
    public Bitmap getCurrentFrame() {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOUR);
        return frame;
    }

    // ---- the DESCRIBE exchange (background thread) ----

    private void describe(String url) {
        try {
            if (!url.regionMatches(true, 0, "rtsp://", 0, 7)) {
                throw new IllegalArgumentException("not an rtsp URL: " + url);
            }
            String rest = url.substring(7);
            String userInfo = null;
            int at = rest.lastIndexOf('@');
            if (at >= 0) {
                userInfo = rest.substring(0, at);
                rest = rest.substring(at + 1);
            }
            int slash = rest.indexOf('/');
            String hostPort = slash >= 0 ? rest.substring(0, slash) : rest;
            String pathPart = slash >= 0 ? rest.substring(slash) : "/";
            String host = hostPort;
            int port = 554;
            int colon = hostPort.lastIndexOf(':');
            if (colon >= 0) {
                host = hostPort.substring(0, colon);
                port = Integer.parseInt(hostPort.substring(colon + 1));
            }

            StringBuilder request = new StringBuilder();
            request.append("DESCRIBE rtsp://").append(host).append(':').append(port).append(pathPart)
                    .append(" RTSP/1.0\r\nCSeq: 1\r\n");
            if (userInfo != null) {
                String token = Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                request.append("Authorization: Basic ").append(token).append("\r\n");
            }
            request.append("\r\n");

            Socket s = new Socket();
            socket = s;
            if (released) {
                closeSocket();
                return;
            }
            String sdp;
            int status;
            try {
                s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                s.setSoTimeout(TIMEOUT_MS);
                OutputStream out = s.getOutputStream();
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                InputStream in = s.getInputStream();
                String statusLine = readLine(in);
                if (statusLine == null || !statusLine.startsWith("RTSP/")) {
                    postError(ERROR_MALFORMED, "bad status line: " + statusLine);
                    return;
                }
                String[] parts = statusLine.split(" ");
                status = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                int length = 0;
                String line;
                while ((line = readLine(in)) != null && line.length() > 0) {
                    int c = line.indexOf(':');
                    if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase("Content-Length")) {
                        length = Integer.parseInt(line.substring(c + 1).trim());
                    }
                }
                byte[] body = new byte[Math.max(length, 0)];
                int read = 0;
                while (read < body.length) {
                    int n = in.read(body, read, body.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                sdp = new String(body, 0, read, StandardCharsets.UTF_8);
            } finally {
                closeSocket();
            }

            if (status != 200) {
                postError(ERROR_UNKNOWN, "DESCRIBE answered " + status);
                return;
            }
            Matcher m = Pattern.compile("a=x-dimensions:\\s*(\\d+)\\s*,\\s*(\\d+)").matcher(sdp);
            if (!m.find()) {
                postError(ERROR_MALFORMED, "no a=x-dimensions in the SDP");
                return;
            }
            postPrepared(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } catch (SocketTimeoutException e) {
            postError(ERROR_TIMED_OUT, "timed out: " + e.getMessage());
        } catch (IOException e) {
            postError(ERROR_IO, e.toString());
        } catch (RuntimeException e) {
            postError(ERROR_UNKNOWN, e.toString());
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b < 0 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void postPrepared(final int width, final int height) {
        Log.d(TAG, "prepared " + path + " " + width + "x" + height);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                videoWidth = width;
                videoHeight = height;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MediaPlayer.this);
                }
                if (!released && onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
                }
            }
        });
    }

    private void postError(final int what, String why) {
        Log.w(TAG, "error " + what + " for " + path + ": " + why);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                boolean handled = onErrorListener != null && onErrorListener.onError(MediaPlayer.this, what, 0);
                if (!handled && !released && onCompletionListener != null) {
                    onCompletionListener.onCompletion(MediaPlayer.this);
                }
            }
        });
    }
}

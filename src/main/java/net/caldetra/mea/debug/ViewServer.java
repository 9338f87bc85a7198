/*
 * Activities register their decor views through addWindow, removeWindow and setFocusedWindow. A
 * daemon thread started by get serves socket clients from that shared state. The map and the
 * focused window are guarded by the instance monitor, which answer also holds, so registration
 * waits while a reply is written.
 */
package net.caldetra.mea.debug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import net.caldetra.mea.util.Log;

/**
 * Debug-only view server for hierarchy inspection tools. In a debuggable build it listens on
 * localhost:4939 and answers one command per connection: LIST (the registered windows as
 * "hash title" lines), GET_FOCUS (the focused window) and DUMP hash (that window's views, one
 * indented line each), each list closed by "DONE.". In other builds every call does nothing.
 */
public class ViewServer implements Runnable {

    private static final String TAG = ViewServer.class.getSimpleName();
    private static final int PORT = 4939;

    private static ViewServer sServer;

    /**
     * Insertion order is kept, so LIST reports windows in the order they were added. Each value is
     * "title/class name".
     */
    private final Map<View, String> mWindows = new LinkedHashMap<>();
    private View mFocusedWindow;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
            // Without the debuggable flag no thread starts, but the instance is still created and
            // returned, so callers need no build check.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Thread thread = new Thread(sServer, TAG);
                // As a daemon, the thread does not keep the process alive.
                thread.setDaemon(true);
                thread.start();
            }
        }
        return sServer;
    }

    public synchronized void addWindow(Activity activity) {
        mWindows.put(activity.getWindow().getDecorView(), activity.getTitle() + "/" + activity.getClass().getName());
    }

    public synchronized void removeWindow(Activity activity) {
        View window = activity.getWindow().getDecorView();
        mWindows.remove(window);
        if (window == mFocusedWindow) {
            mFocusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        mFocusedWindow = activity.getWindow().getDecorView();
    }

    @Override
    public void run() {
        try (ServerSocket socket = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"))) {
            while (!Thread.currentThread().isInterrupted()) {
                // Clients are served one at a time, and each socket is closed after its single
                // command line is answered.
                try (Socket client = socket.accept()) {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()), 1024);
                        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), 8 * 1024);
                        // readLine gives null when the client closes without sending a line, and
                        // answer then writes nothing.
                        answer(in.readLine(), out);
                        out.flush();
                    } catch (IOException e) {
                        Log.w(TAG, "view server client failed: " + e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "view server stopped: " + e.getMessage());
        }
    }

    private synchronized void answer(String command, BufferedWriter out) throws IOException {
        if (command == null) {
            return;
        }
        if (command.equals("LIST")) {
            for (Map.Entry<View, String> window : mWindows.entrySet()) {
                out.write(hash(window.getKey()) + " " + window.getValue() + "\n");
            }
            out.write("DONE.\n");
        } else if (command.equals("GET_FOCUS")) {
            if (mFocusedWindow != null) {
                // GET_FOCUS answers with a single line and no "DONE.", which is empty when no
                // window is focused.
                out.write(hash(mFocusedWindow) + " " + mWindows.get(mFocusedWindow));
            }
            out.write("\n");
        } else if (command.startsWith("DUMP ")) {
            // substring(5) drops "DUMP ", so "DUMP 1a2b3c " becomes "1a2b3c". Every window whose
            // hash matches is dumped.
            String wanted = command.substring(5).trim();
            for (View window : mWindows.keySet()) {
                if (hash(window).equals(wanted)) {
                    dump(window, 0, out);
                }
            }
            out.write("DONE.\n");
        }
    }

    /**
     * Depth-first walk that indents each line by one space per level, so a grandchild of the
     * window gets two spaces.
     */
    private static void dump(View view, int depth, BufferedWriter out) throws IOException {
        for (int i = 0; i < depth; i++) {
            out.write(' ');
        }
        out.write(view.getClass().getName() + "@" + hash(view) + " id=" + view.getId()
                + " " + view.getLeft() + "," + view.getTop() + "," + view.getWidth() + "x" + view.getHeight()
                + " visibility=" + view.getVisibility() + "\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String hash(View view) {
        // Both LIST and DUMP use this hex identity hash, so a client can pass a hash from LIST
        // back to DUMP.
        return Integer.toHexString(System.identityHashCode(view));
    }
}

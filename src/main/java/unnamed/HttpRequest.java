package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest {
    /**
     * Shared endpoint prefixes read by all requests; every HttpRequest sees a change.
     */
    public static String baseUrl = "http://gateway.example/";
    public static String gameUrl = "http://games.example/games/";
    public static String gameBackupUrl = "http://games.example/games/";
    private String url;
    private byte[] body;
    private NetConnection connection;
    private String method;
    private int retryCount = 5;
    private String cookie = "";
    public long sentAt = 0L;
    /**
     * Set by cancel; a cancelled request hands nothing to the page.
     */
    volatile boolean cancelled;
    private volatile HttpConnection open;
    /**
     * The answer's HTTP status.
     */
    private int status;

    /**
     * Requests default to GET until setMethod is called.
     */
    public HttpRequest(String url, byte[] body, NetConnection connection) {
        this.url = url;
        this.body = body;
        this.connection = connection;
        this.method = "GET";
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    /**
     * Drops the request; an open connection is closed so a waiting read ends.
     */
    public final void cancel() {
        cancelled = true;
        HttpConnection c = open;
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs on the worker thread: sends, trying again up to retryCount times in all when the
     * connection fails, and hands the answer or the reason of the failure to the connection unless
     * cancelled.
     */
    final void run() {
        for (int tries = 1; !cancelled; ++tries) {
            try {
                byte[] answer = send();
                if (cancelled) {
                    return;
                }
                if (answer == null) {
                    connection.failed(this, new StringBuffer("服务器错误 ").append(status).append(", 请重试!").toString());
                } else {
                    connection.received(this, answer);
                }
                return;
            } catch (Exception e) {
                // A cancel closes the connection from another thread, which can surface here as
                // any exception, not only an IOException.
                if (tries >= retryCount) {
                    if (!cancelled) {
                        connection.failed(this, "连接失败, 请重试!");
                    }
                    return;
                }
            }
        }
    }

    /**
     * The answer's body, or null when the status is not 200.
     */
    private byte[] send() throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(url);
        open = c;
        InputStream in = null;
        try {
            // a cancel that came before the connection was recorded
            if (cancelled) {
                throw new IOException("cancelled");
            }
            c.setRequestMethod(method);
            sentAt = System.currentTimeMillis();
            if (body != null) {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.openOutputStream();
                out.write(body);
                out.close();
            }
            status = c.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                return null;
            }
            in = c.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) != -1) {
                answer.write(buf, 0, n);
            }
            return answer.toByteArray();
        } finally {
            open = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            c.close();
        }
    }
}

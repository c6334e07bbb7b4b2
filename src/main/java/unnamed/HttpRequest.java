package unnamed;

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

    // SKELETON
    public final void cancel() {
    }
}

package unnamed;

/**
 * Ends a download with a status code (the Downloads status values, e.g. 495 network error).
 */
public class DownloadException extends Exception {

    public final int status;

    public DownloadException(int status, String message) {
        super(message);
        this.status = status;
    }

    public DownloadException(int status, Throwable cause) {
        super(cause);
        this.status = status;
    }

    public DownloadException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the same value as getStatus.
     */
    public int getCode() {
        return status;
    }

    /**
     * Turns an HTTP status that the download cannot use into its download status: an unhandled
     * redirect 493, an HTTP error its own code, anything else 494.
     */
    public static void handleHttpStatus(int httpStatus, String message) throws DownloadException {
        // Every path throws, so a caller never continues past this call. For example, 302 gives
        // 493, 404 stays 404, and 200 gives 494.
        if (httpStatus >= 300 && httpStatus < 400) {
            throw new DownloadException(493, message);
        } else if (httpStatus >= 400 && httpStatus < 600) {
            throw new DownloadException(httpStatus, message);
        }
        throw new DownloadException(494, message);
    }

    public static void logStatus(int httpStatus, String message) {
        android.util.Log.w("Downloads", "Unexpected response " + httpStatus + ": " + message);
    }
}

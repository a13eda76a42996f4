package unnamed;

/**
 * One report ready to send: its text, the text as bytes, and its "key=value" user data.
 */
public class CrashPayload {
    /**
     * One "key=value" line per entry. logData is content encoded as UTF-8.
     */
    public byte[] userData;
    public byte[] logData;
    public String content;
}

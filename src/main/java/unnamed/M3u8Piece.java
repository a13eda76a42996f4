package unnamed;

/**
 * One piece of an m3u8 playlist: its URL, its length in seconds and the local file name it got.
 */
public class M3u8Piece {

    public final String url;
    public final float duration;
    /**
     * Null until the piece gets a local file.
     */
    public String name;

    public M3u8Piece(String url, float duration) {
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public float getDuration() {
        return duration;
    }

    public void setName(String name) {
        this.name = name;
    }
}

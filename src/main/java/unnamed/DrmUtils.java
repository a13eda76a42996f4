/*
 * Reads and writes the JSON stored for playlist downloads: buildRemark and parseRemark convert the
 * progress remark, encodePieces and decodePieces convert the piece list, and isComplete checks the
 * piece files on disk. The remark readers return null or 0 for an empty or broken remark instead
 * of throwing, while stripPieceList and the piece-list codecs throw JSONException.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for downloads of m3u8 playlists, whose pieces are downloaded one by one. The remark
 * column holds where such a download stands (an M3u8Remark as JSON), m3u8_list its pieces.
 * INSTANCE, Companion and checker are the same object.
 */
public class DrmUtils {

    public static final DrmUtils INSTANCE = new DrmUtils();
    public static final DrmUtils Companion = INSTANCE;
    public static final DrmUtils checker = INSTANCE;

    /**
     * A playlist by its MIME type or its ".m3u8" path.
     */
    public boolean isConvertible(String mimeType, String path) {
        // A null MIME type counts as empty; lower-casing with Locale.ROOT makes the match ignore
        // case in every locale.
        String type = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        // For example ("text/plain", "/a/B.M3U8") is true through the path test alone.
        return type.equals("application/vnd.apple.mpegurl") || type.equals("application/x-mpegurl") || type.equals("audio/mpegurl")
                || (path != null && path.toLowerCase(Locale.ROOT).endsWith(".m3u8"));
    }

    /**
     * Runs the same test as isConvertible; isDrmProtected below does too.
     */
    public boolean matches(String mimeType, String path) {
        return isConvertible(mimeType, path);
    }

    public boolean isDrmProtected(String mimeType, String path) {
        return isConvertible(mimeType, path);
    }

    public String buildRemark(String url, String path, long downloadedBytes, int index, int count) throws JSONException {
        // These key names must match the ones parseRemark reads.
        return new JSONObject().put("downloadingUrl", url).put("downloadingPath", path).put("downloadedByte", downloadedBytes)
                .put("currentIndex", index).put("totalPieceNum", count).toString();
    }

    public M3u8Remark parseRemark(String remark) {
        if (TextUtils.isEmpty(remark)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(remark);
            // A missing url or path throws and yields null, while missing numbers default to 0.
            return new M3u8Remark(json.getString("downloadingUrl"), json.getString("downloadingPath"), json.optLong("downloadedByte"),
                    json.optInt("currentIndex"), json.optInt("totalPieceNum"));
        } catch (JSONException e) {
            return null;
        }
    }

    public M3u8Remark loadRemark(String remark) {
        return parseRemark(remark);
    }

    public int getPieceIndex(String remark) {
        M3u8Remark parsed = parseRemark(remark);
        // A missing or unreadable remark gives index 0.
        return parsed == null ? 0 : parsed.getCurrentIndex();
    }

    public String resolveUrl(String remark) {
        M3u8Remark parsed = parseRemark(remark);
        return parsed == null ? null : parsed.getDownloadingUrl();
    }

    public String stripPieceList(String remark) throws JSONException {
        // Unlike parseRemark, this throws on a null or non-JSON remark.
        JSONObject json = new JSONObject(remark);
        json.remove("pieceList");
        return json.toString();
    }

    public String encodePieces(List<M3u8Piece> pieces) throws JSONException {
        JSONArray array = new JSONArray();
        for (M3u8Piece piece : pieces) {
            // The float is cast so that put's double overload stores it as a number.
            array.put(new JSONObject().put("url", piece.getUrl()).put("duration", (double) piece.getDuration()));
        }
        return array.toString();
    }

    public M3u8List decodePieces(String text) throws JSONException {
        List<M3u8Piece> pieces = new ArrayList<>();
        // Null or empty text gives an empty list rather than an error.
        if (!TextUtils.isEmpty(text)) {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject piece = array.getJSONObject(i);
                // A missing duration reads as NaN, which optDouble returns by default.
                pieces.add(new M3u8Piece(piece.getString("url"), (float) piece.optDouble("duration")));
            }
        }
        return new M3u8List(pieces);
    }

    /**
     * "MM:SS", or "H:MM:SS" from an hour on.
     */
    public String formatDuration(long millis) {
        // Minutes wrap only when hours are shown: 3725000 ms gives "1:02:05", and 59000 ms gives
        // "00:59".
        long seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * True when every piece file ("DIR/INDEX" beside the playlist) is there and not empty.
     */
    public boolean isComplete(String path, List<M3u8Piece> pieces) {
        if (path == null || pieces == null || pieces.isEmpty()) {
            return false;
        }
        // Pieces are files named 0 to size-1 in the playlist's directory.
        File dir = new File(path).getParentFile();
        for (int i = 0; i < pieces.size(); i++) {
            // A missing file has length 0, so missing and empty pieces both fail the check.
            if (new File(dir, String.valueOf(i)).length() <= 0) {
                return false;
            }
        }
        return true;
    }
}

package unnamed;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the pieces of an m3u8 playlist, and writes a local playlist of downloaded pieces.
 */
public class M3u8Parser {

    /**
     * Each "#EXTINF:seconds," line and the URL after it make a piece; relative URLs are resolved
     * against the playlist's URL.
     */
    public List<M3u8Piece> parsePieces(String baseUrl, String text) {
        List<M3u8Piece> pieces = new ArrayList<>();
        // -1 means no #EXTINF is pending, so a URL line without one before it is skipped.
        float duration = -1;
        // text must not be null.
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    duration = Float.parseFloat(comma >= 0 ? value.substring(0, comma) : value);
                } catch (NumberFormatException e) {
                    // An unreadable duration becomes 0, and the piece is still kept.
                    duration = 0;
                }
            } else if (!line.isEmpty() && !line.startsWith("#") && duration >= 0) {
                try {
                    pieces.add(new M3u8Piece(new URL(new URL(baseUrl), line).toString(), duration));
                } catch (Exception e) {
                    // A line that cannot be resolved is kept as written.
                    pieces.add(new M3u8Piece(line, duration));
                }
                duration = -1;
            }
        }
        return pieces;
    }

    /**
     * Writes "local.m3u8" in the folder, naming each piece by its local file.
     */
    public boolean writePieces(String folderPath, List<M3u8Piece> pieces) {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        float longest = 0;
        for (M3u8Piece piece : pieces) {
            longest = Math.max(longest, piece.getDuration());
        }
        // Rounded up, so a longest piece of 9.5 seconds gives 10.
        text.append("#EXT-X-TARGETDURATION:").append((int) Math.ceil(longest)).append('\n');
        for (M3u8Piece piece : pieces) {
            // Every piece needs a name by now, or "null" is written as its file.
            text.append(String.format(Locale.US, "#EXTINF:%.3f,\n", piece.getDuration())).append(piece.name).append('\n');
        }
        text.append("#EXT-X-ENDLIST\n");
        return FileUtils.writeFile(new File(folderPath, "local.m3u8").getPath(), text.toString());
    }
}

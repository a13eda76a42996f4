/*
 * Reads a playlist file into pieces through M3u8Parser and writes pieces back after naming them
 * from the numbered files in a folder. savePieces lists the folder, sorts names numerically, pairs
 * them with pieces by position and has the parser write the result. The handler exists only when
 * HandlerSupport reports it can be made; it forwards message 1's object to the callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class M3u8Loader {
    public Handler handler = null;
    public M3u8Callback callback = null;
    public M3u8Parser parser = new M3u8Parser();

    {
        // new Handler() binds to the creating thread's Looper; when isAvailable is false the field
        // stays null and no results are forwarded.
        if (HandlerSupport.isAvailable()) {
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1 && callback != null) {
                        callback.onResult((List<Object>) msg.obj);
                    }
                }
            };
        }
    }


    // 这段代码，根据传入的playlistPath返回List<M3u8Piece>
    public List<M3u8Piece> loadPieces(String directoryPath, String playlistPath) {
        List<M3u8Piece> pieces = null;   // 声明并初始化分片列表变量pieces，用于存储方法的执行结果
        // Empty paths give null rather than an empty list.
        if (!TextUtils.isEmpty(directoryPath) && !TextUtils.isEmpty(playlistPath) && parser != null) {
            // 使用TextUtils类的isEmpty方法来判断文件目录路径和播放列表路径是否为空，并且检查parser对象是否存在
            String content = FileUtils.readFile(playlistPath);  // 使用FileUtils类的readFile方法读取播放列表文件的内容
            pieces = parser.parsePieces(directoryPath, content);  // 调用parser对象的parsePieces方法，将文件目录路径和播放列表内容作为参数，解析成播放列表数组
        }
        return pieces;
    }

    // 根据给定的文件夹路径和分片列表，保存m3u8文件
    public boolean savePieces(String folderPath, List<M3u8Piece> m3u8Pieces) {
        boolean success = false;
        // Null or empty input returns false without touching the folder.
        if (m3u8Pieces != null && m3u8Pieces.size() > 0) {
            // 从文件夹路径中获取文件名列表，并按照数字顺序排序
            List<String> names = FileUtils.listFilesIn(folderPath);
            // For example, "10", "2" and "a" sort as "2", "10", "a", whereas plain string order
            // would put "10" first.
            Collections.sort(names, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // A name that is not a number sorts after every number, on either side of
                    // the compare, so such files never take a piece's place.
                    int l = Integer.MAX_VALUE;
                    int r = Integer.MAX_VALUE;
                    try {
                        l = Integer.valueOf(lhs);
                    } catch (Exception e) {
                    }
                    try {
                        r = Integer.valueOf(rhs);
                    } catch (Exception e) {
                    }
                    return Integer.compare(l, r);
                }
            });
            // 将文件名列表与分片列表进行匹配，并保存m3u8文件
            applyPieceNames(m3u8Pieces, names);
            // Returns the parser's result; the list passed in has been renamed and possibly
            // shortened in place.
            success = parser.writePieces(folderPath, m3u8Pieces);
        }
        return success;
    }

    // 给定一个 M3u8Piece 列表和一个文件名列表，该方法将文件名列表中的文件名与 M3u8Piece 列表中的每个切片相对应，
    // 并将该切片的名称设置为相应的文件名
    private void applyPieceNames(List<M3u8Piece> pieces, List<String> names) {
        // 如果 pieces 或者 names 为空，则直接返回
        if (pieces != null && names != null) {
            // 取 pieces 与 names 中元素数量较小的值，以免越界
            int size = pieces.size() > names.size() ? names.size() : pieces.size();
            // 遍历 pieces 中每个元素，对应刚获取到的 names 中的文件名，将该文件名设置为该切片的名称
            for (int i = 0; i < size; i ++) {
                // Pairing is by position after sorting: with names "0", "1", "2" and five pieces,
                // pieces 0 to 2 take those names and the loop below drops pieces 3 and 4.
                pieces.get(i).setName(names.get(i));
            }

            // 如果 names 中元素数量小于 pieces 中元素数量，则删除 pieces 中多余的元素
            if (size < pieces.size()) {
                // 从后往前遍历，防止删除后索引变化导致的越界问题
                for (int i = pieces.size() - 1; i >= size; i--) {
                    pieces.remove(i);
                }
            }
        }
    }
}

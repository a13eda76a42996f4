/*
 * Receives a list of pieces; M3u8Loader's handler calls it for message 1.
 */
package unnamed;

import java.util.List;

public interface M3u8Callback {
    void onResult(List<Object> pieces);
}

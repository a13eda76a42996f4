package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the update dialog's image.
 */
public interface ImageLoader {
    void loadImage(Context context, String url, ImageView view);
}

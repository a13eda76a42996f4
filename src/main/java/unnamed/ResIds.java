/*
 * Static fields holding the library's R resource ids, grouped by kind; HeadsUpNotification reads
 * the layout and view ids for its default heads-up layout.
 */
package unnamed;

import com.sylatec.library.R;

public final class ResIds {
    public static final class LayoutIds {
        public static int notification_default_head_up = R.layout.notification_default_head_up;

    }


    public static final class ViewIds {
        public static int img_icon_hide = R.id.img_icon_hide;
        public static int tv_title_normal = R.id.tv_title_normal;
        public static int tv_content_normal = R.id.tv_content_normal;
    }

    public static final class DimenIds {
        public static int common_corner_radius = R.dimen.common_corner_radius;
    }
}

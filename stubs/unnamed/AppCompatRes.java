package unnamed;

/**
 * Replacement for AppCompat's R: the styleable of a view's background and its tint, defined in
 * res/values/attrs.xml.
 */
public class AppCompatRes {

    public static class styleable {
        public static final int[] ViewBackgroundHelper = R.styleable.ViewBackgroundHelper;
        public static final int ViewBackgroundHelper_android_background = R.styleable.ViewBackgroundHelper_android_background;
        public static final int ViewBackgroundHelper_backgroundTint = R.styleable.ViewBackgroundHelper_backgroundTint;
        public static final int ViewBackgroundHelper_backgroundTintMode = R.styleable.ViewBackgroundHelper_backgroundTintMode;
    }
}

/*
 * Base class an app extends to tune update prompts: minimum gaps between prompts, factories for
 * dialogs and notifications, and hooks that let a subclass take over toasts and actions.
 * Subclasses must supply only the downloader, the notification icon and the official URL; the
 * other methods return neutral defaults. The downloader and image loader are each created lazily
 * once per instance under a lock on this object, with reflective fallbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

/**
 * 用于配置升级弹窗的样式、各种交互时的回调，以及一些底层库初始化配置的类
 */
@SuppressWarnings("unused")
public abstract class UpdateConfig {

    /**
     * 升级弹窗的最小弹出间隔
     */
    public long getDialogPopupMinIntervalInMs() {
        // 4 hours, which is 14,400,000 ms.
        return TimeUnit.HOURS.toMillis(4);
    }

    public long getNotificationPopupMinIntervalInMs() {
        // 48 hours, which is 172,800,000 ms.
        return TimeUnit.HOURS.toMillis(48);
    }

    /**
     * 强制更新弹窗的最小弹出间隔
     */
    public long getForceDialogPopupMinIntervalInMs() {
        // 1 hour, which is 3,600,000 ms.
        return TimeUnit.HOURS.toMillis(1);
    }

    public int getDialogNotShowAfterUserClickNotShownTimes() {
        return 4;
    }

    /**
     * 创建下载器，应用内可自由继承实现。如果返回null，将通过反射使用
     * {@code org.neptune.ext.download.ApolloDownloader}
     */
    public abstract Downloader createDownloader();

    /**
     * 返回下载器{@link Downloader}
     */
    public Downloader getDownloader() {
        // Double-checked creation on the volatile field. If both createDownloader and the
        // reflective fallback return null, the field stays null and the next call tries again.
        if (downloader == null) {
            synchronized (this) {
                if (downloader == null) {
                    downloader = createDownloader();
                    if (downloader == null) {
                        downloader = newInstanceForClassName("org.neptune.ext.download.ApolloDownloader");
                    }
                }
            }
        }
        return downloader;
    }

    /**
     * Any failure, such as a missing class or no no-arg constructor, returns null. The cast is
     * unchecked, so a wrong type surfaces as a ClassCastException at the caller.
     */
    public <T> T newInstanceForClassName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            // Makes a non-public no-arg constructor usable.
            constructor.setAccessible(true);
            return (T) constructor.newInstance();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 返回图片加载器，通过反射获取实例，失败时使用默认的实现
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            synchronized (this) {
                if (imageLoader == null) {
                    ImageLoader loader;
                    try {
                        // Calls a static getInstance by reflection with a null receiver. Any
                        // exception, including a failed ClassCastException, falls back to
                        // DefaultImageLoader, so this method never returns null.
                        loader = (ImageLoader) Class.forName("").getDeclaredMethod("getInstance")
                                .invoke(null);
                    } catch (Exception e) {
                        loader = new DefaultImageLoader();
                    }
                    imageLoader = loader;
                }
            }
        }
        return imageLoader;
    }

    /**
     * 获得升级通知栏的ICON，不能为空
     */
    public abstract int getNotificationIconRes();

    /**
     * 获得上报升级日志的NoxReporter
     */
    public NoxReporter getNoxReporter() {
        return null;
    }

    /**
     * 是否开启ROOT安装，默认为false
     */
    public boolean isRootAvailable(Context context) {
        return false;
    }

    /**
     * 升级弹窗弹出时返回对话框
     */
    public UpdateDialog createUpdateDialog(Activity host, UpdateInfo updateInfo) {
        return null;
    }

    /**
     * 手动检查更新时生成弹窗
     */
    public UpdateDialog createManualUpdateDialog(Context context, UpdateInfo updateInfo) {
        return null;
    }

    /**
     * 默认的UpdateDialog中显示的图片
     */
    public Drawable getDefaultDialogImage(Context context) {
        return null;
    }

    /**
     * 获取更新通知
     */
    public UpdateNotification createUpdateNotification(UpdateHelpers.UpdateState updateState) {
        return null;
    }

    /**
     * 获得外部对当前是否适合弹出更新的判断
     */
    public boolean isCurrentCanShowDialog(Context context) {
        return true;
    }

    /**
     * 获得外部对当前是否适合显示更新通知的判断
     */
    public boolean currentCanShowUpdateNotification(Context context, UpdateHelpers.UpdateState updateState) {
        return true;
    }

    public boolean handleDeepLink(Context context, UpdateInfo updateInfo) {
        return false;
    }

    /**
     * This hook and the onIntercept hooks below default to false; a subclass overrides them to
     * return true for the cases it handles.
     */
    public boolean onInterceptManualCheckUpdateToast(final Context context){
        return false;
    }


    public boolean onInterceptNormalInstallToast(final Context context, final UpdateInfo updateInfo){
        return false;
    }


    public boolean onInterceptSilentInstallToast(final Context context, final UpdateInfo updateInfo){
        return false;
    }


    public boolean onInterceptDownloadFailToast(final Context context,final UpdateInfo updateInfo){
        return false;
    }


    public boolean onInterceptStartDownloadToast(final Context context, final UpdateInfo updateInfo) {
        return false;
    }


    public boolean onInterceptAlreadyLatestVersionToast(final Context context, final UpdateInfo updateInfo) {
        return false;
    }

    public boolean onInterceptGotoOfficialUrl(Context context, String  url){
        return false;
    }

    public abstract String getOfficialUrl();

    /**
     * Returns the base class even when called on a subclass.
     */
    public Class<UpdateConfig> getType() {
        return UpdateConfig.class;
    }

    /**
     * volatile so that the double-checked reads outside the lock see a fully built object.
     */
    public volatile Downloader downloader;
    public volatile ImageLoader imageLoader;

}

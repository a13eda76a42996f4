/*
 * Holds the settings of one crash upload in a Serializable object, so it can travel inside a
 * fragment argument Bundle; UploadDialogFragment, UploadTask and CrashUploader all read the same
 * bean.
 */
package unnamed;

import java.io.Serializable;

public final class CrashBean implements Serializable {

    public CrashBean() {
    }

    public CrashBean(CrashBean origin, CrashUtils.CrashType type) {
        super();
        this.url = origin.url;
        this.description = origin.description;
        // Only productId is recomputed from the crash type; every other field, the source
        // reference included, is assigned unchanged.
        this.productId = CrashUtils.adjustProductId(origin.productId, type);
        this.channel = origin.channel;
        this.version = origin.version;
        this.deviceId = origin.deviceId;
        this.extra = origin.extra;
        this.source = origin.source;
    }

    /**
     * 上传url
     */
    public String url;
    
    /**
     * 弹框提示
     */
    public String description;
    
    /**
     * 产品名
     */
    public String productId;
    
    /**
     * 渠道号
     */
    public String channel;

    /**
     * 客户端版本号
     */
    public String version;

    /**
     * 传给server的device id
     */
    public String deviceId;

    /**
     * 附加信息
     */
    public String extra;
    
    /*
     * 日志源
     */
    public CrashSource source;

    @Override
    public String toString() {
        return "";
    }
}

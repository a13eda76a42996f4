/*
 * Contract for a provider of keyed settings, upload endpoint URLs and a log sample value;
 * CacheConfig reads it through ConfigManager.
 */
package unnamed;

public interface ConfigSource {
    /*!
    * 获取特定配置的值，如果获取失败，则返回传入的默认值
    */
    String getStringConfigVal(String key, String def);
    int getIntConfigVal(String key,int def);
    long getLongConfigVal(String key,long def);
    /**
    * 静态队列上传地址
    */
    String getDeviceStableUrl();
    /**
    * 动态队列上传地址
    */
    String getDeviceDynamicUrl();

    String getUserInfoUrl();
    int getLogSample();


}

/*
 * One-time startup: the first initialize call sets up the context and then the configuration with
 * the given ConfigSource class; later calls return at once.
 */
package unnamed;

import android.app.Application;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkInitializer {
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    public static boolean isInitialized() {
        return initialized.get();
    }

    public static void initialize(Application app, Class<? extends ConfigSource> configSource){

        //不能重复初始化
        if(initialized.getAndSet(true)){
            return;
        }

        //第一步初始化上下文
        ContextInitializer.init(app);
        //第二步初始化配置
        ConfigInitializer.init(app, configSource);
    }





}

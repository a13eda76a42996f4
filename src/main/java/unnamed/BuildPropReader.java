/*
 * Reads Android system properties in two ways. One runs the getprop command for a single name. The
 * other loads the build.prop file from the system root directory into a Properties table, once,
 * when the lazily created singleton is built. getPropertyWithDefault prefers the live getprop
 * value, then the file table, then the caller's default.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class BuildPropReader {

    /**
     * Filled once by the constructor. It stays empty if build.prop cannot be opened or parsed,
     * because those exceptions are swallowed.
     */
    public final Properties props = new Properties();
    public static BuildPropReader instance;

    /*
     * 使用getprop获取系统属性
     *
     * @param propName 属性名字
     */
    public static String getSystemProp(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Only the first line of the command's output is kept. readLine gives null when the
            // command prints nothing, and any exception while starting or reading makes the method
            // return null.
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
        } catch (Exception ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    public static BuildPropReader getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance and reading the file twice.
            synchronized (BuildPropReader.class) {
                if (instance == null) {
                    instance = new BuildPropReader();
                }
            }
        }

        return instance;
    }

    public BuildPropReader() {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(),
                    "build.prop"));
            props.load(in);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String getProperty(String name) {
        return props.getProperty(name);
    }

    public String getPropertyWithDefault(String name, String defaultVal) {
        String systemProp = getSystemProp(name);
        // A null or empty getprop result counts as absent. For example, a name that getprop leaves
        // blank but build.prop defines returns the file value, and a name found in neither returns
        // defaultVal.
        if (TextUtils.isEmpty(systemProp)) {
            return props.getProperty(name, defaultVal);
        }
        return systemProp;
    }

}

package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Signs the device info sent to the push server: one "sign=" query pair with an MD5 in hex.
 */
public class SignatureProvider {

    public static SignatureProvider instance;

    public final String[] pids;

    public SignatureProvider(String[] pids) {
        this.pids = pids;
    }

    /**
     * Replaces any earlier instance; getInstance returns null until init has run.
     */
    public static synchronized void init(String[] pids) {
        instance = new SignatureProvider(pids);
    }

    public static synchronized SignatureProvider getInstance() {
        return instance;
    }

    /**
     * Hashes the pids, the package, the extra text and the credentials together.
     */
    public String sign(Context context, String extra, String credentials) {
        // For pids {a,b}, package com.x, extra e and credentials c, the hashed text is
        // "a,b:com.x:e:c".
        StringBuilder text = new StringBuilder();
        if (pids != null) {
            text.append(TextUtils.join(",", pids));
        }
        text.append(':').append(context.getPackageName());
        text.append(':').append(extra == null ? "" : extra);
        // A null credentials value appends the text "null", unlike a null extra.
        text.append(':').append(credentials);
        try {
            return "sign=" + HexUtils.encode(MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            // On failure the key is still sent, with an empty value.
            return "sign=";
        }
    }
}

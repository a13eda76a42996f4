/*
 * Makes a 16-byte random key on the first request; the synchronized getter gives every later
 * caller that same array.
 */
package unnamed;

import java.security.SecureRandom;

/**
 * One random AES-128 key per process.
 */
public enum AesKeyProvider {
    INSTANCE;

    private byte[] key;

    public synchronized byte[] getKey() {
        if (key == null) {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
        }
        return key;
    }
}

/*
 * Encrypts a byte array in a hybrid scheme. The data is AES-CBC encrypted with a key from
 * AesKeyProvider and a fresh random IV. The AES key is then encrypted with an RSA public key, and
 * the Base64 results come back together in an EncryptedBody. A failure inside the cipher steps is
 * logged and turns into a null return instead of an exception.
 */
package unnamed;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
    public static final byte[] EMPTY_BYTES = new byte[] {};
    /**
     * One shared SecureRandom serves all instances for IV generation.
     */
    public static SecureRandom random = new SecureRandom();

    public EncryptedBody encrypt(byte[] source) {
        // Null input is the one case that throws rather than returning null.
        if (null == source) {
            throw new IllegalStateException("encryptBody input is null..");
        }

        // The key length must suit AES, 16, 24 or 32 bytes; any other length makes init throw,
        // which ends in the null return.
        byte[] key = AesKeyProvider.INSTANCE.getKey();

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is one cipher block, 16 bytes for AES, filled randomly so the same input
            // encrypts differently on each call.
            byte[] iv = new byte[cipher.getBlockSize()];
            random.nextBytes(iv);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);

            // encrypt payload
            byte[] encodedPayload = cipher.doFinal(source);
            // NO_PADDING | NO_WRAP gives unpadded single-line Base64; e.g. 16 ciphertext bytes
            // become 22 characters instead of 24 with padding.
            String payload = Base64.encodeToString(encodedPayload, Base64.NO_PADDING | Base64.NO_WRAP);

            // encrypt key:
            byte[] decoded = Base64.decode(NibbleCodec.toText(EMPTY_BYTES), Base64.NO_PADDING | Base64.NO_WRAP);
            // The AES key itself is RSA-encrypted, so only the holder of the matching private key
            // can recover it and decrypt the payload.
            byte[] encryptKey = encryptWithRsa(decoded, key);
            String encodeKey = Base64.encodeToString(encryptKey, Base64.NO_PADDING | Base64.NO_WRAP);

            String ivb64 = Base64.encodeToString(iv, Base64.NO_PADDING | Base64.NO_WRAP);

            //encrypt type
            int encryptType = 1;
            return new EncryptedBody(encodeKey, ivb64, encryptType, payload);
        } catch (Exception e) {
            android.util.Log.w("Encryptor", "encrypt failed", e);
            return null;
        }
    }

    private byte[] encryptWithRsa(byte[] pemData, byte[] rawData) throws Exception {
        if (pemData == null) {
            throw new Exception("publicKey is null.");
        }
        // PKCS1 padding limits the RSA input to the modulus size minus 11 bytes, e.g. 245 bytes
        // for a 2048-bit key, well above any AES key length.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pemData);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(rawData);
    }

    /**
     * Carries the four values BaseEncryptedRequest puts into its JSON envelope; key, IV and body
     * are Base64 text.
     */
    public static class EncryptedBody {
        public String key;
        public String iv;
        public int type;
        public String body;

        public EncryptedBody(String key, String iv, int type, String body) {
            this.key = key;
            this.iv = iv;
            this.type = type;
            this.body = body;
        }
    }
}

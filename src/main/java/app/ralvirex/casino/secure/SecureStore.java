/*
 * Encrypts and decrypts strings with AES-GCM under one 256-bit AES key kept in the Android
 * KeyStore under a fixed alias. key() returns that key, or generates it the first time, so encrypt
 * and decrypt always work with the same key. encrypt lets the cipher choose the IV and puts it in
 * front of the ciphertext; decrypt splits it off again. selfTest checks a full round trip, and the
 * public methods return null or false on any failure.
 */
package app.ralvirex.casino.secure;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES/GCM credential cipher backed by an Android KeyStore key.
 * Persisted form is base64(IV[12] || ciphertext||GCM tag).
 * Never throws out of the public API.
 */
public final class SecureStore {
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String ALIAS = "app.ralvirex.casino.auth.v1";
    private static final String TRANSFORM = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private SecureStore() {
    }

    /**
     * Loading with a null parameter opens the platform keystore. An existing secret-key entry
     * under the alias is returned; any other result falls through to generating a new key.
     */
    private static SecretKey key() throws Exception {
        KeyStore store = KeyStore.getInstance(PROVIDER);
        store.load(null);
        KeyStore.Entry entry = store.getEntry(ALIAS, null);
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
        // The key is limited to GCM with no padding, which matches TRANSFORM; a cipher set up with
        // another mode or padding would not be able to use it.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build();
        generator.init(spec);
        return generator.generateKey();
    }

    /** @return base64 envelope, or {@code null} if {@code plain} is null or on any failure. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            // No IV is given, so the provider creates one, and it is read back so it can be stored
            // with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] iv = cipher.getIV();
            // decrypt always takes exactly the first 12 bytes as the IV, so any other IV length
            // would make an envelope it cannot read.
            if (iv == null || iv.length != IV_BYTES) {
                return null;
            }
            // The output already ends with the 16-byte tag: a 5-byte plaintext makes an envelope
            // of 12 + 5 + 16 = 33 bytes.
            byte[] ciphertext = cipher.doFinal(plain.getBytes(UTF8));
            byte[] envelope = new byte[iv.length + ciphertext.length];
            System.arraycopy(iv, 0, envelope, 0, iv.length);
            System.arraycopy(ciphertext, 0, envelope, iv.length, ciphertext.length);
            return Base64.encodeToString(envelope, Base64.NO_WRAP);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** @return the plaintext, or {@code null} on any failure (never throws). */
    public static String decrypt(String envelopeB64) {
        if (envelopeB64 == null || envelopeB64.length() == 0) {
            return null;
        }
        try {
            byte[] envelope = Base64.decode(envelopeB64, Base64.NO_WRAP);
            // An input of 12 bytes or fewer has no ciphertext. A changed or cut-off body fails the
            // tag check in doFinal, and that failure becomes null below.
            if (envelope.length <= IV_BYTES) {
                return null;
            }
            byte[] iv = new byte[IV_BYTES];
            System.arraycopy(envelope, 0, iv, 0, IV_BYTES);
            byte[] ciphertext = new byte[envelope.length - IV_BYTES];
            System.arraycopy(envelope, IV_BYTES, ciphertext, 0, ciphertext.length);
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            // The tag length must equal the 128 bits used when encrypting.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            return new String(cipher.doFinal(ciphertext), UTF8);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Encrypt+decrypt round trip. Returns false instead of throwing. */
    public static boolean selfTest() {
        // The non-ASCII characters check UTF-8 handling in both directions; the result is false if
        // either step fails or the text comes back different.
        String canary = "casino-selftest-\u00e7\u00e5-42";
        String envelope = encrypt(canary);
        return envelope != null && canary.equals(decrypt(envelope));
    }
}

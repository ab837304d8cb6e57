/*
 * Tests SecureStore using the in-memory keystore provider. The envelope it produces is Base64 of a
 * 12-byte IV, the ciphertext and a 16-byte tag, with a fresh IV on each call. The tests check that
 * text with multi-byte characters round-trips, that null, empty, truncated or altered envelopes
 * decrypt to null, and that selfTest passes.
 */
package app.ralvirex.casino.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {
    @BeforeClass
    public static void installKeyStore() {
        // Robolectric has no AndroidKeyStore provider, so it is added once per class; install does
        // nothing when one is already present.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void encryptGivesIvCiphertextTagEnvelope() {
        String envelope = SecureStore.encrypt("hello");
        // 12 + 5 + 16 = 33 bytes, and 33 / 3 × 4 = 44 Base64 characters, with no line break
        // because of NO_WRAP.
        assertEquals(44, envelope.length());
        assertEquals(12 + 5 + 16, Base64.decode(envelope, Base64.NO_WRAP).length);
        assertNotEquals(envelope, SecureStore.encrypt("hello"));
        assertNull(SecureStore.encrypt(null));
    }

    @Test
    public void decryptRoundTrips() {
        String plain = "pin:\u00e7\u00e5\u20ac-7";
        assertEquals(plain, SecureStore.decrypt(SecureStore.encrypt(plain)));
    }

    @Test
    public void decryptRefusesDamagedEnvelopes() {
        byte[] envelope = Base64.decode(SecureStore.encrypt("hello"), Base64.NO_WRAP);
        byte[] tampered = envelope.clone();
        // Byte 14 lies inside the ciphertext, just after the 12-byte IV, so one flipped bit must
        // fail the tag check.
        tampered[14] ^= 1;
        assertNull(SecureStore.decrypt(Base64.encodeToString(tampered, Base64.NO_WRAP)));
        byte[] truncated = Arrays.copyOf(envelope, envelope.length - 1);
        assertNull(SecureStore.decrypt(Base64.encodeToString(truncated, Base64.NO_WRAP)));
        // An IV alone, with no ciphertext or tag, must give null rather than throw.
        byte[] ivOnly = Arrays.copyOf(envelope, 12);
        assertNull(SecureStore.decrypt(Base64.encodeToString(ivOnly, Base64.NO_WRAP)));
        assertNull(SecureStore.decrypt(null));
        assertNull(SecureStore.decrypt(""));
    }

    @Test
    public void selfTestPasses() {
        assertTrue(SecureStore.selfTest());
    }
}

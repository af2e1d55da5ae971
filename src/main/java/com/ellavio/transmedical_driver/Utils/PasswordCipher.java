/*
 * Encrypts passwords with AES-GCM under a Keystore key that is created on first use under a fixed
 * alias. encrypt puts the 12-byte IV in front of the ciphertext and its tag, then Base64-encodes
 * the result without line breaks. decrypt splits that same layout apart again. Both get the key
 * from key(), which loads it from the Keystore or generates it.
 */
package com.ellavio.transmedical_driver.Utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps a stored password unreadable in the preference files: AES-GCM under a key that stays in
 * the Android Keystore. The stored form is Base64 of the IV followed by the ciphertext.
 */
public class PasswordCipher {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "transmedical_driver_password";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The standard 96-bit GCM IV; decrypt takes exactly this many leading bytes as the IV.
     */
    private static final int IV_LENGTH = 12;

    public static String encrypt(String password) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the Keystore cipher generates a random one, which is read back
            // with getIV after doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Example: an 8-byte password gives 8 bytes of ciphertext plus a 16-byte tag. The
            // stored array is then 12 + 24 = 36 bytes, which is 48 Base64 characters.
            byte[] stored = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(cipher.getIV(), 0, stored, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The password could not be encrypted", e);
        }
    }

    /** A value that does not decrypt, such as one saved before encryption, is returned as it is. */
    public static String decrypt(String stored) {
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 128 is the tag length in bits and matches the default tag that encrypt appends. If
            // the IV, the ciphertext or the tag has been altered, doFinal fails and control goes
            // to the catch.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return stored;
        }
    }

    private static SecretKey key() throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The AndroidKeyStore must be loaded before any lookup; it takes a null stream.
            keyStore.load(null);
            if (keyStore.containsAlias(KEY_ALIAS)) {
                return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            }
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        // Reached only when the alias is absent. The generated key is kept in the Keystore under
        // that alias, so every later call finds it.
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}

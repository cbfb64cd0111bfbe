/*
 * Singleton that turns a password into AES-GCM text and back. The constructor derives a fixed
 * 128-bit key from a SHA-256 digest. volumeIn encrypts with a fresh random 12-byte IV and stores
 * the IV plus the ciphertext as Base64, and volumeOut splits that layout apart and decrypts it.
 * Both directions need the same key, so stored values stay readable only while the key derivation
 * is unchanged.
 */
package com.mibevan.vcenter2.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the array passwords kept in arraydata.xml so that they are not stored as plain text.
 * version names the scheme and is written beside each encoded value.
 */
public class VolumeUtils
{
    public static final String version = "aesgcm1";

    private static final VolumeUtils instance = new VolumeUtils();
    private static final int IV_LENGTH = 12;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private VolumeUtils()
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.mibevan.vcenter2.arraydata".getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are used, which makes this an AES-128 key.
            key = new SecretKeySpec(digest, 0, 16, "AES");
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static VolumeUtils getInstance()
    {
        return instance;
    }

    /**
     * Plain text to its stored form.
     */
    public String volumeIn(String plain)
    {
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            // Each call draws a new IV, so encoding the same password twice gives different stored
            // text.
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV, then the ciphertext with its 16-byte tag; for a 3-byte
            // password that is 12 + 3 + 16 = 31 bytes, or 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.getEncoder().encodeToString(out);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stored form back to plain text.
     */
    public String volumeOut(String stored)
    {
        try
        {
            byte[] in = Base64.getDecoder().decode(stored);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            // A changed value, or one made with another key, fails the tag check, and that failure
            // surfaces as IllegalStateException.
            return new String(c.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

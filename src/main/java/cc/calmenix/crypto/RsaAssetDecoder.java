/*
 * Decodes text assets whose lines are Base64-encoded RSA blocks: the constructor parses a built-in
 * X.509 public key, and readEncryptedAsset reads the named asset line by line, trims each line's
 * final character, decrypts it with that key and joins the results. The key must load before any
 * decryption, so construction fails outright rather than leaving publicKey null.
 */
package cc.calmenix.crypto;

import android.content.Context;
import android.util.Base64;

import cc.calmenix.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaAssetDecoder {
    /**
     * Set once by loadPublicKey during construction and only read afterwards by decryptLine.
     */
    private PublicKey publicKey = null;
    private Context context;

    public RsaAssetDecoder(Context context) {
        this.context = context.getApplicationContext();
        if (!loadPublicKey()) {
            // A failed key parse surfaces as an exception from the constructor, so no instance
            // exists without a key.
            throw new NullPointerException("Public key is null");
        }
    }

    private boolean loadPublicKey() {
        boolean isSuccess = false;
        byte[] publicKeyBytes = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCo3AWzkeBBfdPG9pTZ4cWp32Fg+yTuc+KtTviRpfhF1oXszUHv0xlTG0aFnNwwGipe7Y7x0oIibQxwYBKSFKMr7uHixY1hBePvONAwMO1JA99JUY+FKVbx3sCD4Mz8//Iztt2nto16Qa71PN6fHjpldCIIyflsssFtuiWlBZJaDwIDAQAB",
                Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
            isSuccess = true;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException ignore) {
            DebugLog.error();
        }
        return isSuccess;
    }

    /**
     * Returns an empty string for a line that fails to decrypt, so a bad line silently adds
     * nothing to the asset's content; the decrypted bytes become text in the platform default
     * charset.
     */
    private String decryptLine(String line) {
        String target = "";
        try {
            byte[] encodedBytes = Base64.decode(line, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decodedBytes = cipher.doFinal(encodedBytes);
            target = new String(decodedBytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException |
                BadPaddingException ignore) {
            DebugLog.error();
        } catch (NoSuchPaddingException e) {
            DebugLog.error();
        }
        return target;
    }

    public final String readEncryptedAsset(String fileName) {
        BufferedReader reader = null;
        // Returns null when the asset cannot be opened or read, which differs from the empty
        // string that an empty asset or a run of failed lines produces.
        String content = "";
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Each line must hold at least one character: an empty line makes the substring call
            // throw StringIndexOutOfBoundsException, which nothing here catches.
            while ((line = reader.readLine()) != null) {
                // drop the last character of each line before decrypting
                line = line.substring(0, line.length() - 1);
                content += decryptLine(line);
            }
        } catch (IOException ignore) {
            DebugLog.error();
            content = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignore) {
                DebugLog.error();
            }
        }
        return content;
    }
}

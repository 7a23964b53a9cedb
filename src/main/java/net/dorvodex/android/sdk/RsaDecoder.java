/*
 * Decrypts Base64 text with a fixed RSA public key and PKCS#1 padding, either one string at a time
 * or line by line from an app asset file. The constructor parses the key once and throws if
 * parsing fails, so every instance holds a usable key. Crypto failures are logged and give empty
 * text instead of exceptions. Only a read error on the asset makes the file result null.
 */
package net.dorvodex.android.sdk;

import android.content.Context;
import android.util.Base64;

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

class RsaDecoder {

    private static final String TAG = "RSA";

    /**
     * Key algorithm name for KeyFactory; the cipher uses the full RSA/ECB/PKCS1Padding
     * transformation.
     */
    private static final String DECODE_ALGO = "RSA";
    /**
     * X.509 SubjectPublicKeyInfo encoded in Base64, parsed by initPublicKey.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCo3AWzkeBBfdPG9pTZ4cWp32Fg+yTuc+KtTviRpfhF"+
            "1oXszUHv0xlTG0aFnNwwGipe7Y7x0oIibQxwYBKSFKMr7uHixY1hBePvONAwMO1JA99JUY+FKVbx3sCD4Mz8//Iztt2nto16Qa71PN6fHjpldCII"+
            "yflsssFtuiWlBZJaDwIDAQAB";

    private PublicKey mPublicKey = null;
    private Context mAppContext;

    public RsaDecoder(Context context) {
        mAppContext = context.getApplicationContext();
        if (!initPublicKey()) {
            // A failed key setup surfaces as a NullPointerException, so callers never get an
            // instance without a key.
            throw new NullPointerException("Public key is null");
        }
    }

    /**
     * Each call takes one Base64 string that must decode to a single RSA block. Longer input makes
     * doFinal raise IllegalBlockSizeException, which is logged and returns "". Base64 decode
     * errors are not caught here.
     */
    public String decodeBase64(String content) {
        String decodeContent = "";
        try {
            byte[] orignal = Base64.decode(content, Base64.NO_WRAP);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mPublicKey);
            byte[] output = cipher.doFinal(orignal);
            // The bytes become text through the platform default charset, which on Android is
            // UTF-8.
            decodeContent = new String(output);

        } catch (NoSuchAlgorithmException e) {
            Log.debug( "NoSuchAlgorithmException: " + e );
		} catch (InvalidKeyException e) {
            Log.debug( "InvalidKeyException: " + e );
		} catch (IllegalBlockSizeException e) {
            Log.debug( "IllegalBlockSizeException: " + e );
		} catch (BadPaddingException e) {
            Log.debug( "BadPaddingException: " + e );
		} catch (NoSuchPaddingException e) {
            Log.debug( "NoSuchPaddingException: " + e );
        }
        return decodeContent;
    }

    public String decodeAssetFile(String name) {
        BufferedReader bufferedReader = null;
        String decodeContent = "";

        try {
            InputStream in = mAppContext.getAssets().open(name);
            bufferedReader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is expected to end with one extra character, which is dropped before
                // decoding; an empty line makes substring throw.
                line = line.substring(0, line.length() - 1);
                // Lines are decoded separately and joined. A line that fails to decrypt adds
                // nothing, so the result can be partial with no signal.
                decodeContent += decodeBase64(line);
            }

        } catch (IOException e) {
            Log.debug( "decodeAssetFile: " + e );
            // Callers must tell null (asset unreadable) apart from "" (nothing decrypted).
            decodeContent = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.debug( "decodeAssetFile: " + e);
                }
            }
        }
        return decodeContent;
    }

    private boolean initPublicKey() {
        boolean status = false;
        byte[] decodeKey = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodeKey);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(DECODE_ALGO);
            mPublicKey = keyFactory.generatePublic(x509);
            status = true;
        } catch (NoSuchAlgorithmException e) {
            status = false;
            Log.debug( "NoSuchAlgorithmException: " + e);
        } catch (InvalidKeySpecException e) {
            status = false;
            Log.debug( "InvalidKeySpecException: " + e);
        }
        return status;
    }
}

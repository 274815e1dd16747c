/*
 * Encrypts a string with an RSA public key given as Base64 X.509 text and returns the ciphertext
 * as single-line Base64 for a request parameter. Every failure is logged and yields null.
 */
package avenues.lib.utility;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the payment's amount and currency for the gateway.
 */
public class RSAUtility {

    /**
     * RSA with PKCS#1 padding under the Base64 public key (X.509) that GetRSA.php returns; the
     * result is Base64, or null when the key can't be used.
     */
    public static String encrypt(String plainText, String key) {
        try {
            // The key is trimmed first, so a trailing newline or space in the fetched key text
            // does not break the Base64 decode.
            byte[] der = Base64.decode(key.trim(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // NO_WRAP keeps the output on one line, so the value can sit in a form field without
            // embedded line breaks.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("RSAUtility", e.toString());
        }
        return null;
    }
}

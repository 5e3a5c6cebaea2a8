package base;

import android.content.SharedPreferences;
import android.util.Base64;

import i2.AppUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;

/**
 * Base of the stored models that carry a password. The password is kept in plain text here and
 * stored as Base64 (NO_WRAP) of AES/ECB/PKCS7Padding with the app's wrapped AES key.
 */
public class BaseModel {
    public String password;

    public BaseModel(int flags) {
    }

    public final String encryptPassword(KeyStore keyStore, SharedPreferences securityPrefs) {
        // A null or empty password is stored as null, not as an encrypted empty string.
        if (this.password == null || this.password.length() == 0)
            return null;
        try {
            // ECB takes no IV, so decrypting needs only the same key.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, AppUtils.getSecretKey(keyStore, securityPrefs));
            byte[] encrypted = cipher.doFinal(this.password.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a missing provider or key, is rethrown unchecked with its
            // cause.
            throw new IllegalStateException("Could not encrypt password", e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof BaseModel))
            return false;
        String otherPassword = ((BaseModel) other).password;
        // Two models are equal by password alone.
        return this.password == null ? otherPassword == null : this.password.equals(otherPassword);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, only the password feeds the hash; a null one hashes to 59 + 43 =
        // 102.
        return 59 + (this.password == null ? 43 : this.password.hashCode());
    }
}

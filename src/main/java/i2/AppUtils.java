/*
 * Static helpers shared across the app: safe number parsing, size and date formatting, closing
 * resources, string joining and case-insensitive list search, IRC name checks, mapping content
 * URIs to file paths, and a key scheme. The key scheme runs in a set order: ensureKeyPair creates
 * an RSA key pair in the Android Keystore and keeps the loaded KeyStore in keyStore. getSecretKey
 * then uses that pair to wrap and unwrap a random AES key stored in SharedPreferences, and
 * decryptBytes decrypts data with the unwrapped key.
 */
package i2;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import co.zalsavik.coreirc.R;

import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public abstract class AppUtils {
    /**
     * Every formatter is built once, when the class loads, with the default locale, and all
     * callers share it.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("E, MMM d, yyyy h:mm a");
    public static SimpleDateFormat longDateFormat = new SimpleDateFormat("E, MMM d, yyyy 'at' h:mm a");
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d, yyyy 'at' h:mm a");
    public static final SimpleDateFormat blankDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat storedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("E, MMM d, yyyy HH:mm:ss");

    /**
     * Stays null until ensureKeyPair has loaded the keystore and made sure the RSA pair exists.
     */
    public static KeyStore keyStore;

    /**
     * Null, empty, non-numeric or out-of-range text gives 0, because Long.parseLong throws
     * NumberFormatException in each case; a real "0" cannot be told apart from a failure.
     */
    public static long parseLongSafe(String string) {
        long longOutput;

        try {
            longOutput = Long.parseLong(string);
        } catch (NumberFormatException e) {
            longOutput = 0;
        }

        return longOutput;
    }

    /* Expects a string like "one=1,two=2,three=3," and returns
    * a HashMap with the key/value pairs.
    */

    public static HashMap parseKeyValuePairs(String data) {
        HashMap dataMap = new HashMap();

        // String.split drops trailing empty pieces, so the trailing comma in "one=1,two=2," adds
        // no entry; the value is everything after the first '=', so "a=b=c" maps a to "b=c".
        String[] params = data.split(",");

        for (String param: params) {
            int equalIndex = param.indexOf('=');
            String key = param.substring(0, equalIndex);
            String val = param.substring(equalIndex + 1);
            dataMap.put(key, val);
        }

        return dataMap;
    }

    /**
     * A null argument is skipped and an IOException from close is swallowed, so this can run in
     * finally blocks without hiding an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Checks isClosed first so that a cursor already closed elsewhere is left alone.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null)
            db.close();
    }

    /**
     * The key comes from getSecretKey, so the first call may create and persist the AES key. The
     * stored key and the "BC" provider must both be available, or this throws.
     */
    public static byte[] decryptBytes(byte[] bytes, KeyStore ks, SharedPreferences sp) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        Key key = getSecretKey(ks, sp);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(bytes);
    }

    public static String formatCount(long count) {
        if (count < 1000000) {
            double kNum = (double)count/1000;
            return String.format("", kNum);
        }

        if (count < 1000000000) {
            double mNum = (double)count/1000000;
            return String.format("", mNum);
        }

        if (count < 1000000000000L) {
            double gNum = (double)count/1000000000;
            return String.format("", gNum);
        }

        double tNum = (double)count/1000000000000L;
        return String.format("", tNum);
    }


    /**
     * Each unit is a power of 1024, and the value is shown with two decimals in the default
     * locale, e.g. 1536 bytes gives "1.50 KiB" and 1572864 gives "1.50 MiB". Anything under 1 MiB,
     * including 0, is shown in KiB.
     */
    public static String formatFileSize(long sizeInBytes, boolean withTebibytes) {
        // KiB
        if (sizeInBytes < 1048576) {
            double kNum = (double)sizeInBytes/1024;
            return String.format("%.2f KiB", kNum);
        }

        // MiB
        if (sizeInBytes < 1073741824) {
            double mNum = (double)sizeInBytes/1048576;
            return String.format("%.2f MiB", mNum);
        }

        // Without tebibytes, every size of 1 GiB or more stays in GiB, so 2 TiB prints as "2048.00
        // GiB".
        if (withTebibytes) {
            // GiB
            if (sizeInBytes < 1099511627776L) {
                double gNum = (double)sizeInBytes/1073741824;
                return String.format("%.2f GiB", gNum);
            }

            // TiB
            double tNum = (double)sizeInBytes/1099511627776L;
            return String.format("%.2f TiB", tNum);
        } else {
            double gNum = (double)sizeInBytes/1073741824;
            return String.format("%.2f GiB", gNum);
        }
    }

    public static String formatSizeWithDecimals(long numInBytes) {
        // The pattern adds thousands grouping and up to two fraction digits with no trailing
        // zeros, e.g. 1024 gives "1 KiB" and 1536 gives "1.5 KiB".
        final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

        if (numInBytes < 1048576) {
            double kNum = (double)numInBytes/1024;
            return String.format("%s KiB", decimalFormat.format(kNum));
        }

        if (numInBytes < 1073741824) {
            double mNum = (double)numInBytes/1048576;
            return String.format("%s MiB", decimalFormat.format(mNum));
        }

        double gNum = (double)numInBytes/1073741824;
        return String.format("%s GiB", decimalFormat.format(gNum));
    }

    /**
     * Each byte is boxed into a Byte in a raw list, in array order.
     */
    public static ArrayList toByteList(byte[] byteArray) {
        ArrayList byteList = new ArrayList();

        for (byte b: byteArray)
            byteList.add(b);

        return byteList;
    }

    /**
     * Reads the data column from the first matching row, or returns null if the query returns no
     * cursor or no rows. getColumnIndexOrThrow throws when the provider lacks that column, and the
     * finally block closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    public static String getExternalStorageRoot(Context context) {
        // Starts from the app's directory on the first external-files volume.
        String appDirPath = context.getExternalFilesDirs(null)[0].getAbsolutePath();

        if (appDirPath == null)
            return null;

        File file = new File(appDirPath);

        // Climbs to the parent for as long as the parent is writable, so the result is the highest
        // writable ancestor. If the start directory is not writable, it is returned unchanged.
        while (file != null) {
            if (!file.canWrite())
                break;

            File parentFile = file.getParentFile();

            if (parentFile == null || !parentFile.canWrite())
                break;

            file = parentFile;
        }

        return file.getAbsolutePath();
    }

    public static String getTrimmedText(TextInputEditText editText) {
        if (editText == null)
            return "";

        return editText.getText().toString().trim();
    }

    /**
     * Document URIs are resolved by provider authority, other content URIs by the data column, and
     * file URIs by their path; anything unmatched, including a failed Downloads lookup, gives
     * null.
     */
    public static String getFilePath(Context context, Uri uri, boolean justDownloadPath) {
        final String downloadsPath = String.format("%s/Download", Environment.
                getExternalStorageDirectory().toString());
        final String uriAuthorityExternal = "com.android.externalstorage.documents";
        final String uriAuthorityDownload = "com.android.providers.downloads.documents";
        final String uriAuthorityMedia = "com.android.providers.media.documents";

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (uriAuthorityExternal.equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:Music/a.mp3" splits into a volume "primary" and a
                // relative path "Music/a.mp3", which is appended to the external storage
                // directory.
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    if (split.length > 1)
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    else
                        return Environment.getExternalStorageDirectory() + "/";
                } else {
                    // handle non-primary volumes e.g. SD card
                    return "storage/" + docId.replace(":", "/");
                }
            }
            else if (uriAuthorityDownload.equals(uri.getAuthority())) {
                Cursor cursor = null;
                String displayName = null;
                String column = "_display_name";
                String[] projection = {column};

                try {
                    cursor = context.getContentResolver().query(uri, projection, null,
                            null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(column);
                        displayName = cursor.getString(columnIndex);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // When a display name is found, the file is taken to sit directly in the Download
                // folder; justDownloadPath returns only that folder.
                if (displayName != null)
                    return justDownloadPath ? downloadsPath:
                            String.format("%s/Download/%s", Environment.
                            getExternalStorageDirectory().
                            toString(), displayName);

                String id = DocumentsContract.getDocumentId(uri);

                // An id with the "raw:" prefix holds a literal path, which is returned only if the
                // file exists there.
                if (id.startsWith("raw:")) {
                    id = id.replaceFirst("raw:", "");
                    File file = new File(id);
                    if (file.exists())
                        return id;
                }

                // Download provider content URIs to try.
                String[] contentUriPrefixesToTry = new String[]{
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads",
                        "content://downloads/all_downloads"
                };

                for (String contentUriPrefix: contentUriPrefixesToTry) {
                    Uri contentUri;

                    // A positive numeric id is appended; any other id queries the prefix itself.
                    try {
                        // Integer.parseInt throws on non-numeric ids and on ids past the int
                        // range, and both cases fall back to querying the bare prefix.
                        if (Integer.parseInt(id) > 0)
                            contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix),
                                    Long.valueOf(id));
                        else
                            contentUri = Uri.parse(contentUriPrefix);
                    } catch (NumberFormatException e) {
                        contentUri = Uri.parse(contentUriPrefix);
                    }

                    // A failure on one prefix is swallowed so the next prefix is still tried; if
                    // all three fail, control reaches the final null return.
                    try {
                        String path = getDataColumn
                                (context, contentUri, null, null);
                        if (path != null)
                            return path;
                    } catch (Exception ignored) {
                    }
                }
            } else if (uriAuthorityMedia.equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;

                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                // For an id like "image:42", the media table is queried for the row with _id 42.
                String selection = "_id=?";
                String[] selectionArgs = new String[]{
                        split[1]
                };

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this photos authority, the last path segment of the URI is returned directly
            // instead of being queried.
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                return uri.getLastPathSegment();
            } else {
                return getDataColumn(context, uri, null, null);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Requires ks to hold the "CoreIRCKey" entry made by ensureKeyPair. The AES key is kept only
     * in RSA-wrapped form under one preference key, so every call unwraps it again with the
     * private key.
     */
    public static SecretKeySpec getSecretKey(KeyStore ks, SharedPreferences sp) throws Exception {
        String asStringBase64 = sp.getString("co.zalsavik.coreirc.ASKey", null);
        byte[] asBytes;
        PublicKey publicKey = null;
        PrivateKey privateKey = null;
        KeyStore.PrivateKeyEntry privateKeyEntry = null;

        // With no stored value, 16 random bytes become a new 128-bit AES key, wrapped with the
        // public key.
        if (asStringBase64 == null || asStringBase64.trim().length() == 0) {
            byte[] aesBytes = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(aesBytes);

            // From Android P, the key and certificate are read through getKey and getCertificate;
            // older versions read them from the PrivateKeyEntry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                privateKey = (PrivateKey) ks.getKey("CoreIRCKey",
                        null);
                publicKey = ks.getCertificate("CoreIRCKey").getPublicKey();
            } else {
                privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry("CoreIRCKey",
                        null);
                privateKey = privateKeyEntry.getPrivateKey();
                publicKey = privateKeyEntry.getCertificate().getPublicKey();
            }

            if (publicKey == null)
                throw new Exception("Could not obtain public key for encryption.");

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(aesBytes);
            // Closing the stream runs the cipher's final step, so the output holds the full RSA
            // block only after close.
            cipherOutputStream.close();
            asStringBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("co.zalsavik.coreirc.ASKey", asStringBase64);
            // commit writes synchronously, so the wrapped key is on disk before decryption reads
            // it back below.
            editor.commit();
        }

        // The value just stored on first run follows the same decode-and-unwrap path as a value
        // found in preferences.
        asBytes = Base64.decode(asStringBase64, Base64.NO_WRAP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            privateKey = (PrivateKey) ks.getKey("CoreIRCKey",
                    null);
        } else {
            privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry("CoreIRCKey",
                    null);
            privateKey = privateKeyEntry.getPrivateKey();
        }

        if (privateKey == null)
            throw new Exception("Could not obtain private key for decryption");

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(asBytes);
        // Bytes are read one at a time until -1, then copied into an array, so the key length
        // matches whatever the RSA unwrap returned.
        CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
        ArrayList<Byte> sbkBytesList = new ArrayList<Byte>();
        int b;

        while ((b = cipherInputStream.read()) != -1)
            sbkBytesList.add((byte)b);

        byte[] sbkByteArray = new byte[sbkBytesList.size()];

        for (int i = 0; i < sbkByteArray.length; i++) {
            sbkByteArray[i] = sbkBytesList.get(i);
        }

        return new SecretKeySpec(sbkByteArray, "AES");
    }

    /**
     * Null or whitespace-only text gives defaultValue unchanged; otherwise the text is returned,
     * trimmed only when trim is true.
     */
    public static String getTextOrDefault(final CharSequence text, String defaultValue,
                                           boolean trim) {
        String string = defaultValue;

        if (!isBlank(text))
            string = trim ? text.toString().trim() : text.toString();

        return string;
    }

    /**
     * Idempotent: the key pair is generated only when the alias is missing. keyStore is set on
     * every successful call, so later calls refresh the static reference.
     */
    public static final void ensureKeyPair(Context appContext) throws IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            CertificateException {
        final String ksProvider = "AndroidKeyStore";
        final String keyName = "CoreIRCKey";

        KeyStore ks = KeyStore.getInstance(ksProvider);
        // Loading with null is how the Android Keystore is opened; it takes no file or password.
        ks.load(null);

        if (!ks.containsAlias(keyName)) {
            Calendar cStart = Calendar.getInstance();
            Calendar cEnd = Calendar.getInstance();
            // The self-signed certificate is valid from now until 100 years ahead, with serial
            // number 1.
            cEnd.add(Calendar.YEAR, 100);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(appContext)
                    .setAlias(keyName)
                    .setSubject(new X500Principal(String.format("CN=%s", keyName)))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(cStart.getTime())
                    .setEndDate(cEnd.getTime())
                    .build();

            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ksProvider);
            kpg.initialize(spec);
            kpg.generateKeyPair();
        }

        AppUtils.keyStore = ks;
    }

    /**
     * Null gives false; a name counts as a channel when it starts with '#' or '&'.
     */
    public static final boolean isChannelName(final String name) {
        if (name != null && (name.startsWith("#") || name.startsWith("&")))
            return true;
        else
            return false;
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    public static final boolean containsChar(final char searchChar, final char[] validChars) {
        boolean contains = false;

        for (int i = 0; i < validChars.length; i++) {
            if (searchChar == validChars[i]) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Null, empty or whitespace-only input counts as blank.
     */
    public static boolean isBlank(final CharSequence cs) {
        return cs == null || isStringBlank(cs.toString().trim());
    }

    public static boolean isStringBlank(final String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * Compares year, month and day of month in the default time zone against the current moment,
     * so it works on local calendar days, not 24-hour spans.
     */
    public static boolean isSameDay(long timestamp) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);

        return (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                today.get(Calendar.DATE) == day.get(Calendar.DATE));
    }

    public static final char[] modesWithArgument = new char[]{
            'o', 'v', 'q', 'h', 'a', 'b', 'k', 'l', 'e', 'I'
    };

    public static final char[] memberStatusModes = new char[]{'q', 'a', 'o', 'h', 'v'};

    /**
     * sep is empty for the first item, so no separator leads the result; an empty list gives "".
     */
    public static String joinWithSeparator(String separator, List<String> strings) {
        StringBuilder sb = new StringBuilder();
        String sep = "";

        for (int i = 0; i < strings.size(); i++) {
            sb.append(sep).append(strings.get(i));
            sep = separator;
        }

        return sb.toString();
    }

    /**
     * Items are joined with ", " and the localized "and" goes between the last two, so [a, b, c]
     * gives "a, b and c" and [a, b] gives "a and b".
     */
    public static String joinWithAnd(Context context, List<String> strings) {
        StringBuilder sb = new StringBuilder();
        String sep = "";

        for (int i = 0; i < strings.size(); i++) {
            sb.append(sep).append(strings.get(i));
            sep = i == strings.size() - 2 ? " " +
                    context.getResources().getString(R.string.and) + " " : ", ";
        }

        return sb.toString();
    }

    /**
     * Works like joinWithAnd but takes the conjunction as an argument, e.g. "or" turns [a, b, c]
     * into "a, b or c".
     */
    public static String joinWithConjunction(String conjunction, List<String> strings) {
        StringBuilder sb = new StringBuilder();
        String sep = "";

        for (int i = 0; i < strings.size(); i++) {
            sb.append(sep).append(strings.get(i));
            sep = i == strings.size() - 2 ? " " + conjunction + " " : ", ";
        }

        return sb.toString();
    }

    /**
     * Returns true on the first case-insensitive match; an empty list gives false.
     */
    public static boolean listContainsIgnoreCase(String string, List<String> stringList) {
        for (String item: stringList) {
            if (item.equalsIgnoreCase(string))
                return true;
        }

        return false;
    }

    /**
     * Searches from startIndex onward and returns the first case-insensitive match, or -1; a
     * startIndex at or past the list size gives -1.
     */
    public static int indexOfIgnoreCase(int startIndex, String query, List<String>list) {
        for (int i = startIndex; i < list.size(); i++) {
            String member = list.get(i);
            if (member.equalsIgnoreCase(query))
                return i;
        }

        return -1;
    }

    /**
     * Null, empty, non-numeric or out-of-range text gives 0, the same as a parsed "0".
     */
    public static int parseIntOrZero(String intString) {
        int intOutput;

        try {
            intOutput = Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            intOutput = 0;
        }

        return intOutput;
    }
}

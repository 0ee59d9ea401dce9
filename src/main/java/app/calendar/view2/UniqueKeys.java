package app.calendar.view2;

import android.util.Log;

import app.settings.AppUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

public class UniqueKeys {
    /**
     * Generates a new key composed of "KEY", a random integer below 1000,
     * and the MD5 hash of the current timestamp appended at the end.
     *
     * @return a new random key
     */
    public static String newId(){
        // The number is 0-999 and not padded, so the prefix length varies, e.g. "KEY7" or
        // "KEY512".
        String key = "KEY"+new Random().nextInt(1000);
        Date now = AppUtils.now();
        // BigInteger hex drops leading zeros, so the hash part can be shorter than 32 characters.
        key+=md5Hex(Long.toString(now.getTime()));
        return key;
    }

    /**
     * Generates a new key composed of the prefix "RDE"
     * and the MD5 hash of the current timestamp appended at the end.
     *
     * @return a new key
     */
    public static String newRecurrentDateEventId(){
        // Calls within the same millisecond return the same key. Only newId adds a random
        // part.
        String key = "RDE";
        Date now = AppUtils.now();
        key+=md5Hex(Long.toString(now.getTime()));
        return key;
    }

    /**
     * Generates a new key composed of the prefix "RWE"
     * and the MD5 hash of the current timestamp appended at the end.
     *
     * @return a new key
     */
    public static String newRecurrentWeekEventId(){
        String key = "RWE";
        Date now = AppUtils.now();
        key+=md5Hex(Long.toString(now.getTime()));
        return key;
    }
    /**
     * Generates a new key composed of the prefix "SE"
     * and the MD5 hash of the current timestamp appended at the end.
     *
     * @return a new key
     */
    public static String newSingleEventId(){
        String key = "SE";
        Date now = AppUtils.now();
        key+= UniqueKeys.md5Hex(Long.toString(now.getTime()));
        return key;
    }
    /**
     * Generates an MD5 hash of the given string and returns
     * it as a hexadecimal string.
     *
     * If the input is null, the method returns null.
     *
     * @param str the string to hash
     * @return the MD5 hash as a hexadecimal string, or null if the input is null
     */
    private static String md5Hex(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The length argument counts chars. It matches the byte count because every caller
            // passes decimal digits, which encode to one byte each.
            digest.update(str.getBytes(), 0, str.length());
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        } catch (NoSuchAlgorithmException nsae) {
            // MD5 is an algorithm every Java platform must provide, so this path is not expected
            // in practice.
            throw new RuntimeException(Log.getStackTraceString(nsae));
        }
    }
}

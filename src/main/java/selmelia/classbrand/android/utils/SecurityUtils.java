/*
 * Hashes a string with MD5 and returns the digest as hex text; RemoteCallUtils uses this as its
 * fixed-length prefix.
 */
package selmelia.classbrand.android.utils;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SecurityUtils
{

    public static String encodeByMD5(String src) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same non-ASCII text can hash
            // differently under different defaults.
            messageDigest.update(src.getBytes());
            byte[] bytes = messageDigest.digest();
            return toHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this is not expected
            // in practice.
            throw new RuntimeException("Could not encodeByMD5", e);
        }
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // & 0xff turns a negative byte such as -1 into 255 ("ff") rather than the
            // sign-extended "ffffffff".
            stringBuilder.append(UUIDGenerator.enoughZero(Integer.toHexString(bytes[i] & 0xff), 2));
        }
        return stringBuilder.toString();
    }

}

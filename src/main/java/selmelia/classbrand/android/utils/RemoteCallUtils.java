/*
 * encode prefixes the zipped text with a 32-character MD5 of MD5(str) followed by str; decode
 * drops those 32 characters and unzips the rest without checking them.
 */
package selmelia.classbrand.android.utils;

import org.apache.commons.lang.StringUtils;

public class RemoteCallUtils
{
    public static String encode(String str) {
        String zipcode = ZipUtils.zipEncode(str);
        return SecurityUtils.encodeByMD5(SecurityUtils.encodeByMD5(str) + str) + zipcode;
    }

    public static String decode(String str) {
        return ZipUtils.unzipDecode(StringUtils.substring(str, 32));
    }

}

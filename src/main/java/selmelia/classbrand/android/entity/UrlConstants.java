/*
 * Build-time settings for server access: feature flags, two base domains, the factory code this
 * build reports, and relative endpoint paths. Each path begins with "/", so it is appended
 * directly to a domain.
 */
package selmelia.classbrand.android.entity;

public class UrlConstants {
    public static final boolean isTest = false;
    public static final boolean isH5 = false;
    public static final boolean UK_APK_1 = false;
    public static final String HTTP_DOMAIN = "https://ecard.example";
    public static final String HTTP_DOMAIN_NEW = "http://192.168.8.55:3000";

    /**
     * Fixed to Constants.ECC_USE_FACTORY_12, so it is the code "12", whose deviceNameMap entry
     * holds this build's display name.
     */
    public static final String factoryType = Constants.ECC_USE_FACTORY_12;

    public static final String HOME_URL = "/eccShow/eclasscard/showIndex";
    public static final String GET_ENVCONIG = "/eccShow/eclasscard/getpdd";
    public static final String SAVE_PARAM = "/eccShow/eclasscard/saveParam";
    public static final String LOAE_LOG_FILE = "/eccShow/eclasscard/upload/clientlog";
    public static final String GET_CARD_ID = "/eccShow/eclasscard/getCardId";
    public static final String SEND_CARD_VERSION = "/eccShow/eclasscard/sendCardVersion";
    public static final String GET_OPEN_CLOSE_TIME = "/eccShow/eclasscard/openClose/time";
    public static final String GET_OPEN_CLOSE_TIME_LOG = "/eccShow/eclasscard/openClose/sendlog";
    public static final String UPDATE_VERSION = "/eccShow/eclasscard/app/versiondg";
    public static final String GET_FACTORY_TYPE = "/eccShow/eclasscard/getFactoryType";
}

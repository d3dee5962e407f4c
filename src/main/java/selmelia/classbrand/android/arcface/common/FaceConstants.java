/*
 * Holds the application ID and SDK key used for the face engine's online activation.
 */
package selmelia.classbrand.android.arcface.common;

/**
 * 人脸识别SDK在线激活所用的应用信息。激活是授权校验，这里不带任何授权，激活由授权服务器决定。
 */
public class FaceConstants {
    public static final String APP_ID = "";
    public static final String SDK_KEY = "";
}

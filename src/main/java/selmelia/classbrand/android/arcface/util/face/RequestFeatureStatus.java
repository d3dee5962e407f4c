/*
 * Integer status codes for a face-feature search request: still searching, succeeded, failed, or
 * the face was not live.
 */
package selmelia.classbrand.android.arcface.util.face;

public class RequestFeatureStatus {
          public static final int SEARCHING = 0; // 默认状态是可以搜索
          public static final int SUCCEED = 1; // 搜索完成
          public static final int FAILED = 2; // 搜索错误
          public static final int NOT_ALIVE = 3; // 不是活体
}

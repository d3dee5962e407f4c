package com.renvivex.sdk;

/**
 * 内部的一些系统资源
 *
 */

public final class R {
    public static final class string {
        /**
         *模块当前的名称
         */
        public static final int app_name=2131689524;
    }
}

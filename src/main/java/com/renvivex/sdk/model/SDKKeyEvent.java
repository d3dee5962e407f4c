/*
 * Describes one key event as an int key code and an int event type, and declares named key code
 * values. Fastjson serializes it through its getters, with the type under the key "type" because
 * of the JSONField annotations on both accessors.
 */
package com.renvivex.sdk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.renvivex.sdk.internal.model.SDKParsable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 按键事件SDK内部描述类
 */
public class SDKKeyEvent implements SDKParsable {

    /**
     * Marker annotation whose nested constants give the allowed event types, 0 for a click and 1
     * for a long click; with CLASS retention it is not visible through reflection at run time, and
     * nothing here checks that a passed value is one of them.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface SDKKeyEventType {
        int CLICKED = 0;
        int LONG_CLICKED = 1;
    }

    public final static int KEYCODE_CVT_FAC_DELIVER = 4;

    public static final int KEYCODE_CVT_PC_SPACE = 4304;
    public static final int KEYCODE_CVT_PC_ALTTAB = 4305;
    public static final int KEYCODE_CVT_PC_ALTF4 = 4306;
    /**
     * Alias for KEYCODE_CVT_PC_SPACE, so both names give 4304 and an event using either cannot be
     * told apart.
     */
    public static final int KEYCODE_CVT_PC_VGA = KEYCODE_CVT_PC_SPACE;

    public static final int KEYCODE_CVT_POWER = 4303;
    public static final int KEYCODE_CVT_ONEKEY_BLACK = 4301;
    public static final int KEYCODE_CVT_ONEKEY_NOTE = 4302;
    /**
     * Has the same value, 4303, as KEYCODE_CVT_POWER, so a key code of 4303 matches both names.
     */
    public static final int KEYCODE_CVT_PC_WINDOWS = 4303;

    public static final int KEYCODE_CVT_FAC_F1 = 4313;
    public static final int KEYCODE_CVT_FAC_F2 = 4314;
    public static final int KEYCODE_CVT_FAC_F3 = 4319;
    public static final int KEYCODE_CVT_FAC_CHANNEL_SERACH = 4316;
    public static final int KEYCODE_CVT_FAC_VERSION = 4317;
    public static final int KEYCODE_CVT_FAC_RESET = 4318;
    public static final int KEYCODE_CVT_FAC_BURN = 4308;
    public static final int KEYCODE_CVT_FAC_RED = 4309;
    public static final int KEYCODE_CVT_FAC_GREEN = 4310;
    public static final int KEYCODE_CVT_FAC_YELLOW = 4311;
    public static final int KEYCODE_CVT_FAC_BLUE = 4312;

    /**
     * The RENVIVEX and VS codes use the 5000 range and the FAC codes mostly the 3100 range, apart
     * from KEYCODE_SMODE at 2004 and KEYCODE_FAC_NICAM at 2027.
     */
    public static final int KEYCODE_RENVIVEX_POWER = 5000;
    public static final int KEYCODE_SMODE = 2004;
    public static final int KEYCODE_EASI_RECORDER = 5001;
    public static final int KEYCODE_FAC_F_1 = 3123;
    public static final int KEYCODE_FAC_F_2 = 3124;
    public static final int KEYCODE_FAC_F_3 = 3125;
    public static final int KEYCODE_FAC_F_4 = 3126;
    public static final int KEYCODE_FAC_F_5 = 3127;
    public static final int KEYCODE_FAC_F_6 = 3128;
    public static final int KEYCODE_FAC_F_7 = 3129;
    public static final int KEYCODE_VS_MOUSE_RIGHT = 5002;
    public static final int KEYCODE_FAC_AUTO = 3103;
    public static final int KEYCODE_FAC_MENU = 3104;
    public static final int KEYCODE_FAC_SETUP = 3107;
    public static final int KEYCODE_FAC_INPUT = 3108;
    public static final int KEYCODE_FAC_MEDIA = 3109;
    public static final int KEYCODE_FAC_DTV = 3106;
    public static final int KEYCODE_FAC_DOT = 3101;
    public static final int KEYCODE_FAC_VERSION = 3122;
    public static final int KEYCODE_FAC_RESET = 3121;
    public static final int KEYCODE_FAC_ZOOM = 3112;
    public static final int KEYCODE_FAC_TEXT = 3111;
    public static final int KEYCODE_FAC_EPG = 3115;
    public static final int KEYCODE_FAC_PVR = 3114;
    public static final int KEYCODE_FAC_JIAOZHENG_1 = 3113;
    public static final int KEYCODE_FAC_PINGCAN_1 = 3118;
    public static final int KEYCODE_FAC_PINGCAN_2 = 3119;
    public static final int KEYCODE_FAC_NICAM = 2027;

    /**
     * 按键码，如果是属于PC_VGA, POWER，ONE_KEY_BLACK，ONE_KEY_NOTE等预定义事件，
     * 则应该使用 {@link #KEYCODE_CVT_PC_VGA}, {@link #KEYCODE_CVT_POWER}, {@link #KEYCODE_CVT_ONEKEY_BLACK}, {@link #KEYCODE_CVT_ONEKEY_NOTE}
     * <p>其余的keycode为标准Android按键的透传，取值为{@linkplain android.view.KeyEvent#KEYCODE_POWER} 等</p>
     */
    private int mKeyCode;
    @SDKKeyEventType
    private int mKeyEventType;

    /**
     * Private, so code outside the class must give both values through the public constructor.
     */
    private SDKKeyEvent() {
    }

    public SDKKeyEvent(int keyCode, @SDKKeyEventType int eventType) {
        mKeyCode = keyCode;
        mKeyEventType = eventType;
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    public void setKeyCode(int keyCode) {
        mKeyCode = keyCode;
    }

    /**
     * Naming both getter and setter "type" keeps the JSON key the same on write and read; without
     * these annotations fastjson would use keyEventType.
     */
    @JSONField(name = "type")
    public int getKeyEventType() {
        return mKeyEventType;
    }

    @JSONField(name = "type")
    public void setKeyEventType(@SDKKeyEventType int keyEventType) {
        mKeyEventType = keyEventType;
    }
}

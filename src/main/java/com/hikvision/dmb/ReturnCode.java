/*
 * Integer result codes for device-info reads, password checks, network restart, display value
 * ranges, logo and command values, and package, process or class errors. Codes are grouped by
 * area: 1 to 10 for info, password and network, 21 to 23 for display, 41 and 42 for logo and
 * command, 61 to 63 for package-related errors, and -1 for SADP start.
 */
package com.hikvision.dmb;

public class ReturnCode {
	/** 读取开启SADP java服务错误 */
	public static final int START_SADP_ERROR = -1;
	/** 读取当前软件版本错误 */
	public static final int SOFT_VERSION_ERROR = 1;
	/** 读取设备型号错误 */
	public static final int DEVICE_MODEL_ERROR = 2;
	/** 读取设备产品序列号失败 */
	public static final int SERIAL_NUMBER_ERROR = 3;
	/** 读取设备IP地址失败 */
	public static final int IP_ADDRESS_ERROR = 4;
	/** 读取掩码（子网掩码）错误 */
	public static final int SUB_NETMASK_ERROR = 5;
	/** 读取默认网关地址错误 */
	public static final int ROUTE_ADDRESS_ERROR = 6;
	/** 读取DB侧设备密码错误或者DB取密码超时 */
	public static final int DB_PASSWORD_ERROR = 7;
	/** 用户输入的密码错误 */
	public static final int INPUT_PASSWORD_ERROR = 8;
	/** 密码校验结果不匹配 */
	public static final int PASSWORD_VERIFIERS_ERROR = 9;
	/** 重启网络错误 */
	public static final int NETWORK_ERROR = 10;
	/** 背光亮度值超出限定范围 */
	public static final int BACKLIGHT_VALUE_RANGE_ERROR = 21;
	/** logo值超出限定范围 */
	public static final int LOGO_VALUE_RANGE_ERROR = 41;
	/** 屏幕极性值超出限定范围 */
	public static final int SCREEN_POLAR_VALUE_RANGE_ERROR = 22;
	/** 屏幕类型超出限定范围 */
	public static final int SCREEN_TYPE_VALUE_RANGE_ERROR = 23;
	/*软件包*/
	public static final int PACKAGE_NAME_ERROR=61;

	/*进程名*/
	public static final int PROCESS_NAME_ERROR=62;
	/**
	 * Shares the 40s range with the logo code, not the 60s range of the codes declared around it.
	 */
	public static final int COMMAND_VALUE_EMPTY_ERROR=42;


	/*class or action error*/
	public static final int CLASS_OR_ACTION_ERROR=63;
}

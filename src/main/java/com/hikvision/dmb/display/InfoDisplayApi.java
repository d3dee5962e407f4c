/*
 * Static facade that forwards each display call (input source, backlight, screen type, polarity,
 * rotation, auto backlight, light sensor) to the InfoDisplayManager singleton, fetched afresh on
 * every call. It keeps no state of its own and performs no range checks, so results come back
 * unchanged from the manager.
 */
package com.hikvision.dmb.display;

import android.os.AutoBackLightConfig;

public class InfoDisplayApi
{
	public static int getInputSource()
	{
		return InfoDisplayManager.getInstance().getInputSource();
	}

	/**
	 * Returns nothing, so a rejected source value cannot be detected through this method.
	 */
	public static void setInputSource(int sourceEnum)
	{
		InfoDisplayManager.getInstance().setInputSource(sourceEnum);
	}

	public static int getBacklightValue()
	{
		return InfoDisplayManager.getInstance().getBacklightValue();
	}

	public static int setBacklightValue(int value)
	{
		return InfoDisplayManager.getInstance().setBacklightValue(value);
	}

	/**
	 * Has no return value; follow with getBacklightValue or enableBacklight to observe or undo the
	 * change.
	 */
	public static void disableBacklight()
	{
		InfoDisplayManager.getInstance().disableBacklight();
	}

	public static void enableBacklight()
	{
		InfoDisplayManager.getInstance().enableBacklight();
	}

	public static int getScreenType()
	{
		return InfoDisplayManager.getInstance().getScreenType();
	}

	public static int setScreenType(int type)
	{
		return InfoDisplayManager.getInstance().setScreenType(type);
	}

	public static int getScreenPolar()
	{
		return InfoDisplayManager.getInstance().getScreenPolar();
	}

	public static int setScreenPolar(int polar)
	{
		return InfoDisplayManager.getInstance().setScreenPolar(polar);
	}

	public static int getScreenRotate()
	{
		return InfoDisplayManager.getInstance().getScreenRotate();
	}

	public static int setScreenRotate(int rotate)
	{
		return InfoDisplayManager.getInstance().setScreenRotate(rotate);
	}

	/**
	 * Hands the config object to the manager as is and returns the manager's int result unchanged.
	 */
	public static int updateAutoBackLight(AutoBackLightConfig autoBL)
	{
		return InfoDisplayManager.getInstance().updateAutoBackLight(autoBL);
	}

	public static AutoBackLightConfig getAutoBackLight()
	{
		return InfoDisplayManager.getInstance().getAutoBackLight();
	}

	/**
	 * @return Sensor值
	 */
	public static int getLightSense()
	{
		// Forwards directly to the manager, with no scaling or caching here.
		return InfoDisplayManager.getInstance().getLightSense();
	}
}

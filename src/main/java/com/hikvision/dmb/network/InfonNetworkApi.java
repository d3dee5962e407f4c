/*
 * Static facade that forwards saved-Ethernet-config reads, config updates and optimal-IP lookups
 * to the InfoNetworkManager singleton, returning its results unchanged.
 */
package com.hikvision.dmb.network;

import android.os.EthernetConfig;

public class InfonNetworkApi
{
	public static EthernetConfig getSavedConfig()
	{	
		return InfoNetworkManager.getInstance().getSavedConfig();
	}
	
	public static int updateDevInfo(EthernetConfig config)
	{
		return InfoNetworkManager.getInstance().updateDevInfo(config);
	}
	
	public static String getOptimalIp()
	{
		return InfoNetworkManager.getInstance().getOptimalIp();
	}
	
}

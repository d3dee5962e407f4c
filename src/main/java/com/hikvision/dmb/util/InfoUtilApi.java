package com.hikvision.dmb.util;

import android.os.PackageInfo;
import android.os.SwingCardCallback;

/**
 * 定义一些没地方放的回调类.
 */
public class InfoUtilApi {

    /**
     * 直接添加
     * @param pkName
     * @param appName
     * @param isSystem
     * @param apkPath
     * @param isSelect
     * @return
     */
    public static int addProtection(String pkName, String appName,
    		boolean isSystem, String apkPath, String isSelect) {
        // Builds a new PackageInfo from the five arguments in the order given; isSelect stays a
        // String, not a boolean.
        return InfoUtilManager.getInstance().addProtection(new PackageInfo(pkName, appName, isSystem, apkPath, isSelect));
    }

    /**
     * 添加或删除卸载保护
     * @param pkgName 保护软件包名
     * @param isProtect 添加还是删除
     */
    public static void enableProtection(String pkgName, boolean isProtect) {
    	// One call covers both cases: true adds protection for the package, false removes it.
    	InfoUtilManager.getInstance().enableProtection(pkgName, isProtect);
    }

    /**
     * 开始界面
     * @param className
     * @param pkgName
     */
    public static void startUp(String className, String pkgName) {
        // Class name comes first and package name second, the reverse of the usual order.
        InfoUtilManager.getInstance().startUp(className, pkgName);
    }

    /**
     * 关闭
     * @param pkgName
     */
    public static void closeDown(String pkgName) {
        InfoUtilManager.getInstance().closeDown(pkgName);
    }

    /**
     * 是否启动
     * @return
     */
    public static boolean isStartup()
    {
        return InfoUtilManager.getInstance().isStartup();
    }
    
    /**
     * 是否是自动启动
     * @return
     */
    public static boolean isStartDMB()
    {
        return InfoUtilManager.getInstance().isStartDMB();
    }
    
    /**
     * 设置自启动标记
     * @return
     */
    public static boolean setStartDMBFlag()
    {
        return InfoUtilManager.getInstance().setStartDMBFlag();
    }
    
    /**
     * 注册回调函数
     * @param callback
     * @return
     */
    public static boolean swingCard(SwingCardCallback callback) {
    	// Returns the manager's boolean result for the registration.
    	return InfoUtilManager.getInstance().swingCard(callback);
    }
    
    /**
     * 取消注册回调函数
     * @param callback
     * @return
     */
    public static boolean unregisterSwingCard(SwingCardCallback callback){
    	// Returns the manager's boolean result for the removal.
    	return InfoUtilManager.getInstance().unregisterSwingCard(callback);
    }
}

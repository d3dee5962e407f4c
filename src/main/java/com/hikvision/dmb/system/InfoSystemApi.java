/*
 * Exposes system-level operations as static methods: logo, power, shell command, device info, adb,
 * temperature protection, storage paths and file replacement. Each method calls
 * InfoSystemManager.getInstance() on every call, forwards its arguments to the method of the same
 * name, and returns that result unchanged. The class holds no fields, does no validation and adds
 * no call-order rules of its own, so any checks, error codes or side effects come from the
 * manager.
 */
package com.hikvision.dmb.system;

import android.os.HighAndLowConfig;

import java.util.List;

/**
 * 系统相关类，提供上面应用部分的各种数据
 */
public class InfoSystemApi {

    /**
     * 设置logo是否显示
     * 
     * @param logoStatus logo状态
     * @return 操作结果
     */
    public static int setLogo(int logoStatus) {
        // logoStatus is passed through without a range check, and the returned int is whatever
        // code the manager produces.
        return InfoSystemManager.getInstance().setLogo(logoStatus);
    }

    /**
     * 获取logo的当前的状态
     * 
     * @return logo状态
     */
    public static int getLogoStatus() {
        return InfoSystemManager.getInstance().getLogoStatus();
    }

    /**
     * 关机
     */
    public static void shutdown() {
        InfoSystemManager.getInstance().shutdown();
    }

    /**
     * 重启
     */
    public static void reboot() {
        InfoSystemManager.getInstance().reboot();
    }

    /**
     * 执行命令
     * 
     * @param cmd 执行的命令
     * @return int执行结果
     */
    public static int execCommand(String cmd) {
        // The command string reaches the manager exactly as given, including null or empty values,
        // with no quoting or filtering here.
        return InfoSystemManager.getInstance().execCommand(cmd);
    }

    /**
     * 获取主板型号
     * @return 主板型号
     */
    public static String getMotherboardType() {
        return InfoSystemManager.getInstance().getMotherboardType();
    }

    /**
     * 获取硬件设置信息
     * @return 硬件信息
     */
    public static String getHardwareInfo() {
        return InfoSystemManager.getInstance().getHardwareInfo();

    }

    /**
     * 获取系统版本号
     * @return 系统版本号
     */
    public static String getSystemVersion() {
        return InfoSystemManager.getInstance().getSystemVersion();
    }

    /**
     * 获取设备类型
     * @return 设备类型
     */
    public static String getDeviceType() {
        return InfoSystemManager.getInstance().getDeviceType();
    }

    /**
     * 获取序列号
     * @return 序列号
     */
    public static String getSerialNumber() {
        return InfoSystemManager.getInstance().getSerialNumber();
    }

    /**
     * 获取编译描述
     * @return 描述
     */
    public static String getBuildDesc() {
        return InfoSystemManager.getInstance().getBuildDesc();
    }

    /**
     *  获取Android调试桥adb的连接状态
     * @return int类型的adb状态
     */
    public static int getAdbStatus() {
        return InfoSystemManager.getInstance().getAdbStatus();
    }

    /**
     * 打开Android调试桥
     */
    public static void openAdb() {
        InfoSystemManager.getInstance().openAdb();
    }

    /**
     * 关闭Android调试桥
     */
    public static void closeAdb() {
        InfoSystemManager.getInstance().closeAdb();
    }

    /**
     * 获取升级包路径信息
     * @return 升级包路径信息
     */
    public static String getUpgradeDirectory() {
        return InfoSystemManager.getInstance().getUpgradeDirectory();
    }

    /**
     * 获取系统温度
     * @return String的系统温度
     */
    public static String getTemperature() {
        return InfoSystemManager.getInstance().getTemperature();
    }

    /**
     * 获取MCU版本号
     * @return MCU版本号
     */
    public static String getMcuVersion() {
        return InfoSystemManager.getInstance().getMcuVersion();
    }

    /**
     * 是否存在Mcu
     * @return 存在标记标记
     */
    public static boolean isExistMcu() {
        return InfoSystemManager.getInstance().isExistMcu();
    }

    /**
     * Returns the manager's SD path directly, so a null or empty result goes to the caller
     * unchanged.
     */
    public static  String getSdPath(){
        return InfoSystemManager.getInstance().getSdPath();
    }
    /**
     * The list comes straight from the manager, so callers should check it for null or emptiness
     * before use.
     */
    public static  List<String> getUsbPath(){
        return InfoSystemManager.getInstance().getUsbPath();
    }
    
    /**
     * 获取广告机验证码
     * 
     * @return 返回广告机验证码
     */
    public static String getVerificationCode(){
        return InfoSystemManager.getInstance().getVerificationCode();
    }
    
    /**
     * Returns the manager's HighAndLowConfig object directly, and this facade makes no copy of it.
     */
    public static HighAndLowConfig getTemperatureProtect(){
        return InfoSystemManager.getInstance().getTemperatureProtect();
    }
    
    /**
     * The config object is handed over as is, with no null check here, and the int result comes
     * from the manager.
     */
    public static int updateTemperatureProtect(HighAndLowConfig config){
        return InfoSystemManager.getInstance().updateTemperatureProtect(config);
    }
    
    /**
     * replaceLogo, replaceConfigLvds and setSecAll each forward a file path unchanged, and the
     * file's existence or format is not checked at this level.
     */
    public static int replaceLogo(String path){
        return InfoSystemManager.getInstance().replaceLogo(path);
    }
    
    public static int replaceConfigLvds(String path){
        return InfoSystemManager.getInstance().replaceConfigLvds(path);
    }
    /**
     * 
     * @param path 文件路径
     * @return 操作结果
     */
    public static int setSecAll(String path){
    	return InfoSystemManager.getInstance().setSecAll(path);
    }
    /**
     * 是否正常关机
     */
    public static boolean isShutDown(){
    	// Returns the manager's flag directly; nothing is cached here, so each call asks the
    	// manager again.
    	return InfoSystemManager.getInstance().isShutDown();
    }
}

package com.hikvision.dmb.sadp;

/**
 * sadp的管理类
 */
public class InfoSadpApi {

    /**
     * 激活
     * 
     * @param password 激活密码
     * @return 操作结果
     */
    public static int startSadp(String password) {
        // Delegates to the shared manager instance and returns its int result unchanged.
        return InfoSadpManager.getInstance().startSadp(password);
    }

    /**
     * 关闭激活
     */
    public static void stopSadp() {
        // No result is returned, so callers cannot tell here whether stopping took effect.
        InfoSadpManager.getInstance().stopSadp();
    }

    /**
     * 验证密码
     * 
     * @param password 验证的密码
     * @return 验证的结果
     */
    public static int passwordVerifiers(String password) {
        return InfoSadpManager.getInstance().passwordVerifiers(password);
    }

    /**
     * 修改密码
     * 
     * @param password 修改后的密码
     * @return 修改的结果
     */
    public static int modifyPassword(String password) {
        return InfoSadpManager.getInstance().modifyPassword(password);
    }

    /**
     * 是否上线了
     * 
     * @return 返回是否上线了的标记，true为上线，false为没有上线
     */
    public static boolean isOnline() {
        // Reads state from the manager on every call; nothing is cached in this class.
        return InfoSadpManager.getInstance().isOnline();
    }

    /**
     * 是否激活了
     * 
     * @return 激活了么，true激活，false未激活
     */
    public static boolean isActivate() {
        return InfoSadpManager.getInstance().isActivate();
    }
    
    /**
     * 一键恢复
     * 
     * @return true恢复成功,false恢复失败
     */
  	public static boolean recovery(){
  		return InfoSadpManager.getInstance().recovery();
	}
    
    /**
     * 获取激活密码
     * @return 密码
     */
    public static String getPassword(){
    	// Returns whatever string the manager holds; this class adds no null check.
    	return InfoSadpManager.getInstance().getPassword();
    }

}

package selmelia.classbrand.android.readthread;

/**
 * Receives reader events. ReadICThread passes onSearchIcCard a 10-digit decimal card number.
 */
public interface SerialPortListener {
    /**
     * 刷卡
     * @param cardStr 卡号
     */
    void onSearchIcCard(String cardStr);

    /**
     * 连接状态
     * @param isConnected 是否连接
     * @param name 源
     */
    void connectStateChange(boolean isConnected,String name);
}

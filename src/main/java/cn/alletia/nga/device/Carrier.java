/*
 * Lists the carriers that DeviceInfo.getCarrier maps operator codes to.
 */
package cn.alletia.nga.device;

public enum Carrier {
    UNKNOWN(0),
    /**
     * 中国移动
     */
    CMCC(1),
    /**
     * 中国联通
     */
    UNICOM(2),
    /**
     * 中国电信
     */
    TELECOM(3);

    Carrier(int value) {
    }
}

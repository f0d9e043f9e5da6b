/*
 * Event carrying one boolean, fixed by the constructor and read back through getPermiss().
 */
package com.galrotix.Event;

/**
 * 扫描二维码权限事件
 */
public class ScanEWMEvent {

    private boolean bPermiss = false;

    public ScanEWMEvent(boolean bPermiss) {
        this.bPermiss = bPermiss;
    }

    public boolean getPermiss() {
        return bPermiss;
    }
}

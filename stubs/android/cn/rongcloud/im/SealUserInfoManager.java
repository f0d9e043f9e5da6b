// Plain stand-in for the IM vendor's demo user-info store (cn.rongcloud.im), which no registry serves.
package cn.rongcloud.im;

/** The stand-in keeps no user-info database; openDB only marks it open. */
public class SealUserInfoManager {

    private static final SealUserInfoManager instance = new SealUserInfoManager();
    private boolean dbOpen;

    public static SealUserInfoManager getInstance() {
        return instance;
    }

    public void openDB() {
        dbOpen = true;
    }
}

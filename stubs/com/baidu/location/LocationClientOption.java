// Stand-in for Baidu location SDK's request options (the fix is instant, so only the address flag matters).
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    public void setTimeOut(int ms) { }
    public void setOpenGps(boolean open) { }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
}

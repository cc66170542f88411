// Stand-in for the QQ SDK's request codes (not served).
package com.tencent.connect.common;

public final class Constants {
    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_QQ_SHARE = 1002;
    public static final int REQUEST_QZONE_SHARE = 1003;
}

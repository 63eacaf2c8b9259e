// Stand-in for Baidu Frontia's entry point (social share only).
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
    public static FrontiaSocialShare getSocialShare() {
        return new FrontiaSocialShare();
    }
}

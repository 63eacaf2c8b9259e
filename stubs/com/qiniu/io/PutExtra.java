// Stand-in for Qiniu's old SDK upload options.
package com.qiniu.io;

import java.util.HashMap;
import java.util.Map;

public class PutExtra {
    public int checkCrc;
    public Map<String, String> params = new HashMap<String, String>();
}

/*
 * Constants shared by the crash code: the folder name for saved crash files, the crash-file prefix
 * and suffix, and the default field keys. CrashHandler implements this interface to inherit them.
 */
package com.blueware.agent.android.crash;

public interface Config {
    /**
     * crash文件保存目录
     */
    static final String SAVE_PATH = "crashs";
    /**
     * 上一次crash文件前缀
     */
    static final String LAST_SAVE_CRASH_FILE_PREFIX = "last_save_crash_file_name";
    /**
     * crash保存路径前缀
     */
    static final String SAVE_CRASH_FILE_PATH_PREFIX = "";
    /**
     * crash文件后缀.
     */
    static final String SAVE_CRASH_SUFFIX = ".crash";
    /**
     * 默认保存crash文件中TIME的字段
     */
    static final String SAVE_DEFAULT_FIELD_TIME = "save_default_field_time";
    /**
     * 默认保存crash文件中DATA的字段
     */
    static final String SAVE_DEFAULT_FIELD_DATA = "save_default_field_data";
}

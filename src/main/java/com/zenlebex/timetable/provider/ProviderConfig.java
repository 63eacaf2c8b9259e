/*
 * Holds the package prefix that both providers use to build their authority strings.
 */
package com.zenlebex.timetable.provider;

public class ProviderConfig {
    public static String PACKAGE_NAME = "com.zenlebex.youjia";
}

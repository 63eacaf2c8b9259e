/*
 * Three notification styles; the constants carry no fields or behavior.
 */
package com.zenlebex.youjia.version;

public enum NotifyStyle {
    Broadcast, Dialog, Callback
}

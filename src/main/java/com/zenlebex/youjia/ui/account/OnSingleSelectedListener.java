/*
 * Declares no methods, so it serves only as a marker type.
 */
package com.zenlebex.youjia.ui.account;

public interface OnSingleSelectedListener {
}

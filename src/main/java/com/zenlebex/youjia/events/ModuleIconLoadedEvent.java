/*
 * Has no fields or behavior, so only its type carries meaning.
 */
package com.zenlebex.youjia.events;

public class ModuleIconLoadedEvent {
	public ModuleIconLoadedEvent(){}
}

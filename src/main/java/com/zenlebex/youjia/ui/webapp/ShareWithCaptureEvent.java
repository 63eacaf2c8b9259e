/*
 * Share request: title, description, and whether to capture the whole page or only the screen.
 */
package com.zenlebex.youjia.ui.webapp;

public class ShareWithCaptureEvent {
    String title;
    String description;
    boolean wholepage;

}

package com.zenlebex.youjia.ui.base;

/**
 * Base of the small settings screens; back and up close them (the swipe gesture is not kept).
 */
public class SwipeBackActionBarActivity extends BaseActivity {
}

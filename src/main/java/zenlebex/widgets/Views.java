/*
 * Returns a TextView's text trimmed, or null when the view or its text is null.
 */
package zenlebex.widgets;

import android.widget.TextView;

public class Views {
    public static String str(TextView view) {
        if (view != null) {
            CharSequence text = view.getText();
            if (text != null) {
                return text.toString().trim();
            }
        }
        return null;
    }
}

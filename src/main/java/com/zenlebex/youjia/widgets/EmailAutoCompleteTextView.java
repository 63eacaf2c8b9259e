/*
 * An AutoCompleteTextView that adds only a public array of mail domain suffixes and a constructor
 * that passes everything to its parent.
 */
package com.zenlebex.youjia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * E-mail field whose suggestions complete the address with common mail domains.
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
	/**
	 * Each entry already starts with '@', so it can be appended to a bare user name as it is.
	 */
	public static final String[] EMAIL_SUFFIXES = {"@qq.com", "@163.com", "@126.com", "@sina.com",
			"@sohu.com", "@foxmail.com", "@yeah.net", "@139.com", "@gmail.com", "@hotmail.com",
			"@outlook.com"};

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

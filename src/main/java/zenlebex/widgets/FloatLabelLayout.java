/*
 * A vertical LinearLayout that builds its own small label as its first child and binds it to the
 * first EditText added later. When that field arrives, the label takes the field's hint text and
 * current hint colour. A text watcher then shows the label only while the field holds text.
 */
package zenlebex.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.youjia.ui.util.TextWatcherAdapter;

/**
 * Holds an EditText and shows its hint as a small label above it once text has been typed.
 */
public class FloatLabelLayout extends LinearLayout {
    private final TextView mLabel;
    private EditText mEditText;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // INVISIBLE rather than GONE keeps the label's height reserved, so showing it later does
        // not push the field down.
        mLabel.setVisibility(INVISIBLE);
        addView(mLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The hint and its colour are copied once, here, so a hint changed afterwards does not
        // reach the label. Only the first EditText is bound; later ones are plain children.
        if (child instanceof EditText && mEditText == null) {
            mEditText = (EditText) child;
            mLabel.setText(mEditText.getHint());
            mLabel.setTextColor(mEditText.getCurrentHintTextColor());
            mEditText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    mLabel.setVisibility(TextUtils.isEmpty(s) ? INVISIBLE : VISIBLE);
                }
            });
        }
    }

    public TextView getLabel() {
        return mLabel;
    }
}

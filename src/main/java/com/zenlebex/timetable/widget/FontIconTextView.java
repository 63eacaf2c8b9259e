/*
 * Draws a single glyph from a bundled icon font at the left edge of a TextView and shifts the
 * normal text right to make room. init reads the icon choice, tint, size and spacing from XML
 * attributes, loads the font into a separate paint and measures the glyph. getCompoundPaddingLeft
 * adds that width plus the spacing to the left padding. onDraw paints the glyph after the normal
 * text, centred vertically in the padded area.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenlebex.youjia.R;

public class FontIconTextView extends TextView {

	/**
	 * 图标字体赋值逻辑对应此数组.
	 */
	private static final char[] ICON_CHARS = { 
		'g', 'h', 'i', 'j', 'k', 'l' 
	};
	
	private int mIconColor = Color.RED;
	
	private String mIconText;
	private int mIconTextSize;
	private int mIconPadding;
	
	private float mIconTextWidth;
	private float mIconTextHeight;
	
	private TextPaint mIconTextPaint;
	private Rect mTextBound = new Rect();
	
	public FontIconTextView(Context context) {
		super(context);
		init(null, 0);
	}

	public FontIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public FontIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	/**
	 * 解析属性.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.FontIconTextView, defStyle, 0);
		
		int iconTypeIndex = a.getInt(R.styleable.FontIconTextView_fontIcon, 0);
		// fontIcon is an index into ICON_CHARS, so it must be 0 to 5; any other value throws
		// ArrayIndexOutOfBoundsException.
		mIconText = String.valueOf(ICON_CHARS[iconTypeIndex]);
		
		// Each attribute falls back to the field's current value, so a missing tint gives red and
		// a missing size or spacing gives 0.
		mIconColor = a.getColor(R.styleable.FontIconTextView_fontIconTint, mIconColor);
		mIconTextSize = a.getDimensionPixelSize(R.styleable.FontIconTextView_fontIconSize, mIconTextSize);
		mIconPadding = a.getDimensionPixelSize(R.styleable.FontIconTextView_fontIconSpacing, mIconPadding);
		
		a.recycle();

		mIconTextPaint = new TextPaint();
		// The layout editor preview skips loading the asset font, so there the glyph is drawn in
		// the default typeface.
		if (!this.isInEditMode()) {
			Typeface font = Typeface.createFromAsset(getContext().getAssets(), "yann_4.ttf");
			mIconTextPaint.setTypeface(font);
		}
		
		mIconTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mIconTextPaint.setTextAlign(Paint.Align.LEFT);
		mIconTextPaint.setColor(mIconColor);

		// This must come after the size is read, because the width and height are measured at the
		// paint's current text size.
		invalidateTextPaintAndMeasurements();
	}

	private void invalidateTextPaintAndMeasurements() {
		mIconTextPaint.setTextSize(mIconTextSize);
		mIconTextWidth = mIconTextPaint.measureText(mIconText);
		
		mIconTextPaint.getTextBounds(mIconText, 0, 1, mTextBound);
		// The height comes from the glyph's tight bounds rather than the font metrics, so onDraw
		// centres the ink of this one character.
		mIconTextHeight = mTextBound.bottom - mTextBound.top;
	}

	@Override
	public int getCompoundPaddingLeft() {
		// Widening the compound padding makes TextView lay out its own text to the right of the
		// icon; for example, padding 10, icon width 24 and spacing 4 give 38.
		return (int) (super.getCompoundPaddingLeft() + mIconTextWidth + mIconPadding);
	}
	
	public int getIconColor() {
		return mIconColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int clientHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		
		int x = getPaddingLeft();
		// The baseline is placed so that the glyph's bounding height is centred: with top padding
		// 8, client height 40 and icon height 20, y = 8 + (40 + 20) / 2 = 38.
		float y = getPaddingTop() + (clientHeight + mIconTextHeight) / 2f;
		
		canvas.drawText(mIconText, x, (int)y, mIconTextPaint);
	}
	

	public void setIconColor(int iconColor) {
		this.mIconColor = iconColor;
		// Only the paint is updated, so the new colour appears when the view is next drawn.
		mIconTextPaint.setColor(iconColor);
	}
}

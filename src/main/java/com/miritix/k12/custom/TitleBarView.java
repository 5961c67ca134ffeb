/*
 * Title bar that inflates titlebar_layout into itself and configures a title text, a left icon and
 * a right button from XML attributes. The constructor reads the title string, icon and button-text
 * resources plus three visibility flags. It then applies them through the same public setters that
 * code can call later. Hiding uses INVISIBLE, so hidden parts keep their space in the layout.
 */
package com.miritix.k12.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.k12.R;

public class TitleBarView extends RelativeLayout {
	private TextView	mTvTitle;
	private ImageView	mLeftIcon;
	private Button		mRightIcon;
	private LinearLayout mLayout;
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout mView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_layout, this, true);
		mTvTitle = (TextView) mView.findViewById(R.id.tvTitle_titlebar_layout);
		mLeftIcon = (ImageView) mView.findViewById(R.id.ivBack_titlebar_layout_img);
		mRightIcon = (Button) mView.findViewById(R.id.ivMenu_titlebar_layout);
		mLayout=(LinearLayout) mView.findViewById(R.id.ivBack_titlebar_layout);
		// The TypedArray is recycled once the six values are read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
		// Indices 0 to 5 follow the order of the attributes in the TitleBarView styleable, so
		// reordering that declaration changes which value each line reads. A value of -1 marks an
		// attribute that was not given.
		int titleStringId = typedArray.getResourceId(0, -1);
		int leftIconresId = typedArray.getResourceId(1, -1);
		int rightIconresId = typedArray.getResourceId(2, -1);
		boolean showTitleText = typedArray.getBoolean(3, true);
		boolean showLeftIcon = typedArray.getBoolean(4, false);
		boolean showRightIcon = typedArray.getBoolean(5, false);
		typedArray.recycle();

		if (titleStringId != -1) {
			setTitle(titleStringId);
		}
		setTitleTextVisibility(showTitleText);
		// An icon is made visible when its flag is set or a resource is given. For example, a left
		// icon resource with the flag left at false still shows the icon. Otherwise the icon keeps
		// whatever visibility the layout gives it.
		if (showLeftIcon == true || leftIconresId != -1) {
			if (leftIconresId != -1) {
				setLeftIcon(leftIconresId);
			}
			setLeftIconVisibility(true);
		}

		if (showRightIcon == true || rightIconresId != -1) {
			if (rightIconresId != -1) {
				// The right resource is used as the button's text, not as an image.
				setRightIconText(rightIconresId);
			}
			setRightIconVisibility(true);
		}
	}

	public void setTitle(int resId) {
		mTvTitle.setText(resId);
	}

	public void setTitle(CharSequence text) {
		mTvTitle.setText(text);
	}

	public void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}

	public void setRightIconText(int resId) {
		mRightIcon.setText(resId);
	}

	/**
	 * The listener goes on the layout around the back image, so the whole area responds, not only
	 * the image.
	 */
	public void setLeftIconClickListener(OnClickListener listener) {
		mLayout.setOnClickListener(listener);
	}

	public void setRightIconClickListener(OnClickListener listener) {
		mRightIcon.setOnClickListener(listener);
	}

	public void setTitleTextVisibility(boolean visible) {
		if (visible == false) {
			mTvTitle.setVisibility(View.INVISIBLE);
		} else {
			mTvTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftIconVisibility(boolean visible) {
		if (visible == false) {
			mLeftIcon.setVisibility(View.INVISIBLE);
		} else {
			mLeftIcon.setVisibility(View.VISIBLE);
		}
	}

	public void setRightIconVisibility(boolean visible) {
		if (visible == false) {
			mRightIcon.setVisibility(View.INVISIBLE);
		} else {
			mRightIcon.setVisibility(View.VISIBLE);
		}
	}
}

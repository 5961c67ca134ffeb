/*
 * A RoundImageView subclass with only the layout-inflation constructor, so it draws exactly as
 * RoundImageView does.
 */
package com.miritix.k12.view;

import android.content.Context;
import android.util.AttributeSet;

import com.miritix.k12.custom.RoundImageView;

/**
 * 聊天头像，圆形，同 RoundImageView。
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

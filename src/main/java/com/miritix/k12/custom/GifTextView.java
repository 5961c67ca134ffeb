/*
 * Replaces each occurrence of a face name in chat text with that face's image, sized from the text
 * size, and sets the result as the view's text.
 */
package com.miritix.k12.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miritix.k12.AppManager;

/**
 * 聊天文本：把文中的表情名（如 f001，即 AppManager 表情表里图片的文件名）换成表情图片。
 */
public class GifTextView extends TextView {

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void insertGif(String text) {
        SpannableString span = new SpannableString(text);
        // Faces are 1.5 times the text size, e.g. 20px text gives 30px square images.
        int size = (int) (getTextSize() * 1.5f);
        for (Integer id : AppManager.getInstance().getFaceMap().values()) {
            // 图片资源的字符串值是它的路径，如 res/drawable/f001.gif
            String path = getResources().getString(id);
            String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
            // Searching resumes after the end of each match, so matches of one name never overlap,
            // and every match gets a fresh drawable from the resources.
            for (int i = text.indexOf(name); i >= 0; i = text.indexOf(name, i + name.length())) {
                Drawable face = getResources().getDrawable(id);
                face.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(face), i, i + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(span);
    }
}

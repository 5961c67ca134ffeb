/*
 * Looks up a drawable resource id by its name in the app's own package.
 */
package com.miritix.k12.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 图片工具类
 */
public class ImageUtils {

	public ImageUtils() {
	}

    public static int getIdByImageName(Context mContext,String imgName){
    	// A null context or name gives 0, the same value getIdentifier returns when no drawable
    	// matches.
    	if(mContext != null && imgName != null){
			Resources resources = mContext.getResources();
			return resources.getIdentifier(imgName, "drawable", mContext.getPackageName());
		}
		return 0;
    }

}

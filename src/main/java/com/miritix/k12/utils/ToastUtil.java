package com.miritix.k12.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 系统toast提示
 * 
 */
public class ToastUtil {
	
	/**
     * 提示短信
     * @param context
     * @param text
     */
    public static void showShortToast(Context context, String text){
   	    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 提示长短信
     * @param context
     * @param text
     */
    public static void showLongToast(Context context, String text){
    	Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}

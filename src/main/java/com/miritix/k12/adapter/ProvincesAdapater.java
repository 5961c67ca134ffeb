/*
 * Supplies a string array to an ArrayAdapter, each string shown in the given text view of the
 * given row layout.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ProvincesAdapater extends ArrayAdapter<Object>{
    public ProvincesAdapater(Context context,int resource,int textViewResourceId,String[] objects){
        super(context,resource,textViewResourceId,objects);
    }
}

/*
 * Lazily creates one shared Statistics instance; init keeps a Context in a static field, and both
 * init and Login only print markers to standard output.
 */
package com.melraria.zwq.kxwansdk.reflection;

import android.content.Context;

public class Statistics {
    
    public static Statistics mStatistics;
    public static Context mContext;
    
    public static Statistics getInstance(){
        if (mStatistics == null) {
            mStatistics = new Statistics();
        }
        return mStatistics;
    }
    
    public void init(Context context){
        mContext = context;
        System.out.println("--Statistics---init--");
    }
    
    public void Login(int i){
        System.out.println("--Statistics---"+i);
    
    }
}

/*
 * Counts retry attempts against a fixed maximum and logs each check and each attempt under a tag
 * built by StorageUtils.
 */
package com.eldanex.storage;

import android.util.Log;

import app.util.StringUtils2;

public class TryAgain {

    public int mMaxTryCount;
    public int mCurrentTryCount;
    public String TAG;

    public TryAgain(String TAG,int maxTryCount){
        this.TAG = StorageUtils.buildLogTAG(TAG);
        mCurrentTryCount = 0;
        mMaxTryCount = maxTryCount;
        Log.i(this.TAG, StringUtils2.newBuilder("MaxTryCount = ")
                .append(mMaxTryCount).toString());

    }
    /**
     * with the count of currentTryCount < maxTryCount
     */
    public boolean canTryAgain(){
        boolean result = false;
        // With a max of 3, checks pass at counts 0, 1 and 2, and fail once doTryAgain has run
        // three times. A max of 0 or less never allows a retry.
        if (mCurrentTryCount < mMaxTryCount){
            result = true;
        }
        Log.i(TAG,"can tryAgain = " + result);
        return result;
    }

    public void doTryAgain(){
        Log.i(TAG,"do tryAgain!");
        // This is the only place the count goes up, and nothing resets it, so callers must call
        // this after each retry.
        mCurrentTryCount ++ ;
    }

    public int getCurrentTryCount(){
        return mCurrentTryCount;
    }

}

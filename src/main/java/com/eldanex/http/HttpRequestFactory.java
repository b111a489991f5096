/*
 * Holds one process-wide set of HTTP request objects, grouped by timeout profile, and hands them
 * out through getters. getInstance returns the single instance, which is built when InstanceHolder
 * is first touched. Its constructor creates the async short, default, long and 1-second-connect
 * objects and the three sync ones. Because the fields are public, each async getter rebuilds its
 * field if it has been set to null, while the sync getters return the field as it is.
 * HttpSocketFactory and HttpUtils.isDebugSdk read the debugMode flag set here to decide whether to
 * log.
 */
package com.eldanex.http;

import android.util.Log;

public class HttpRequestFactory {
    public boolean debugMode;
    public final static String TAG=HttpUtils.buildLogTAG("HttpRequestFactory");

    public CustomizeHttpRequestImpl mWorkManagerHttpRequest;

    public HttpRequestProtocol mShortTimeoutHttpRequest, mDefaultTimeoutHttpRequest, mLongTimeoutHttpRequest, m1SecConnectTimeoutHttpRequest;

    public HttpSyncRequestProtocol mShortTimeoutHttpSyncRequest,mDefaultTimeoutHttpSyncRequest,mLongTimeoutHttpSyncRequest;

    private HttpRequestFactory() {
        mShortTimeoutHttpRequest = new ShortTimeoutHttpRequestImpl();
        mDefaultTimeoutHttpRequest = new DefaultTimeoutHttpRequestImpl();
        mLongTimeoutHttpRequest = new LongTimeoutHttpRequestImpl();
        m1SecConnectTimeoutHttpRequest = new Connect1SecTimeoutHttpRequestImpl();

        mShortTimeoutHttpSyncRequest=new ShortTimeoutHttpSyncRequestImpl();
        mDefaultTimeoutHttpSyncRequest=new DefaultTimeoutHttpSyncRequestImpl();
        mLongTimeoutHttpSyncRequest=new LongTimeoutHttpSyncRequestImpl();
        debugMode=false;
    }

    /**
     * The JVM loads this holder only on the first getInstance call, so the factory is created
     * lazily, and class initialization guards it against concurrent first calls.
     */
    public static class InstanceHolder {
        public final static HttpRequestFactory INSTANCE = new HttpRequestFactory();
    }

    public final static HttpRequestFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public HttpRequestProtocol get1SecTimeoutHttpRequest(){
        if(m1SecConnectTimeoutHttpRequest==null){
            m1SecConnectTimeoutHttpRequest=new Connect1SecTimeoutHttpRequestImpl();
        }
        return m1SecConnectTimeoutHttpRequest;
    }

    public HttpRequestProtocol getDefaultTimeoutHttpRequest() {
        if(mDefaultTimeoutHttpRequest==null){
            mDefaultTimeoutHttpRequest=new DefaultTimeoutHttpRequestImpl();
        }
        return mDefaultTimeoutHttpRequest;
    }

    public HttpSyncRequestProtocol getDefaultTimeoutHttpSyncRequest(){
        return mDefaultTimeoutHttpSyncRequest;
    }

    public HttpRequestProtocol getLongTimeoutHttpRequest() {
        if(mLongTimeoutHttpRequest==null){
            mLongTimeoutHttpRequest=new LongTimeoutHttpRequestImpl();
        }
        return mLongTimeoutHttpRequest;
    }

    public HttpSyncRequestProtocol getLongTimeoutHttpSyncRequest(){
        return mLongTimeoutHttpSyncRequest;
    }

    public HttpRequestProtocol getShortTimeoutHttpRequest() {
        if(mShortTimeoutHttpRequest==null){
            mShortTimeoutHttpRequest=new ShortTimeoutHttpRequestImpl();
        }
        return mShortTimeoutHttpRequest;
    }

    public  HttpSyncRequestProtocol getShortTimeoutHttpSyncRequest(){
        return mShortTimeoutHttpSyncRequest;
    }

    /**
     * Built on the first call rather than in the constructor, with retry on connection failure
     * turned off and the tag WorkManagerHttpRequest passed to the builder.
     */
    public  HttpRequestProtocol getWorkManagerHttpRequest(){
        if(mWorkManagerHttpRequest==null){
            mWorkManagerHttpRequest=new CustomizeHttpRequestImpl.Builder()
                    .retryOnConnectionFailure(false)
                    .setTag("WorkManagerHttpRequest")
                    .create();
        }
        return mWorkManagerHttpRequest;
    }

    public boolean isDebugMode(){return debugMode;}

    public void setDebugMode(boolean debugMode){
        this.debugMode=debugMode;
    }

    static {
        // Runs once, at class initialization. TAG is already set by then, because static
        // initializers run in textual order and TAG is declared above.
        Log.d(TAG,"httpVersion=1.0.1");
    }
}

package com.eldanex.bridge.listener;

import java.util.List;

/**
 * <pre>
 *     des    : 加载回调接口
 *     extend :
 * </pre>
 */
public interface OnLoadResultListener {
    /**
     * @param type 加载框架类型 {@link String}
     * @param <T>  加载器类型
     */
    <T> void onSuccess(String type, List<T> service);

    /**
     * @param code error code
     * @param msg  error message
     */
    void onFailure(int code, String msg);
}

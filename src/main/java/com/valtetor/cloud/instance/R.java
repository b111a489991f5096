package com.valtetor.cloud.instance;

/**
 * 资源管理类
 */
public final class R
{

    private R()
    {
    }
}

/*
 * Part of the aggregate pay SDK that is not in this tree: supplies the executor a pay channel runs
 * its blocking work on (null: the channel starts its own thread).
 */
package com.netease.nepaggregate.sdk.open;

import java.util.concurrent.Executor;

public interface ThreadPoolExecutorFactory {
    Executor supply();
}

/*
 * Declares two no-argument hooks, callGetNodeStart and callGetNodeEnd, for implementers to supply.
 */
package com.eldanex.bridge;

public interface IGetNode {

    void callGetNodeStart();

    void callGetNodeEnd();
}

// Stand-in for the uni-app runtime, which no registry serves: hands a module's result back to page JS.
package com.taobao.weex.bridge;

/**
 * Weex's JSCallback also has invokeAndKeepAlive; this one offers only invoke.
 */
public interface JSCallback {
    void invoke(Object data);
}

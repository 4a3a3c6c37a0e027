// Stand-in for the uni-app runtime, which no registry serves: a native module, handed its page by the host.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

public abstract class UniDestroyableModule {
    public WXSDKInstance mWXSDKInstance;

    public abstract void destroy();
}

// Stand-in for the WeChat SDK's API handle: only the type (the app declares a field of it, unused).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}

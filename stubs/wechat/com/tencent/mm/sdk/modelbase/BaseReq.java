/* WeChat SDK stand-in (README): only what the app calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}

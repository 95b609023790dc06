/* WeChat SDK stand-in (README): only what the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Plays the WeChat app: keeps what it is sent and answers through the app's wxapi activities.
 * The answer is "cancelled" (not signed in, unpaid) unless a test calls answer().
 */
public class WXAPIFactory {
	public static String registeredAppId;
	public static BaseReq sentReq;
	private static int answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	private static String answerCode;

	/** For tests only: how the next requests are answered. */
	public static void answer(int errCode, String code) {
		answerErrCode = errCode;
		answerCode = code;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return createWXAPI(context, appId);
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public void registerApp(String id) {
				registeredAppId = id;
			}

			@Override
			public void sendReq(BaseReq req) {
				sentReq = req;
				String pkg = context.getPackageName();
				Intent intent = new Intent().setClassName(pkg, pkg
						+ (req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
				intent.putExtra("wx_type", req.getType());
				intent.putExtra("wx_errcode", answerErrCode);
				intent.putExtra("wx_code", answerCode);
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

			@Override
			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("wx_code");
				BaseResp resp = intent.getIntExtra("wx_type", 0) == new SendAuth.Req().getType()
						? auth : new BaseResp();
				resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
			}
		};
	}
}

/*
 * Shares one text or image to a WeChat chat and closes at once, or, when started without content,
 * hands the intent to the WeChat SDK. The API object is created and registered on every start,
 * before either path. handleIntent reports to onReq or onResp, which do nothing, so the callback
 * path only closes the screen.
 */
package com.evlafen.movie.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.evlafen.movie.util.ConstantUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信: extras type "text" (content) or "image" (bitmap = JPEG bytes). Sends one message to
 * a WeChat chat through the WeChat SDK and closes; RESULT_OK when WeChat took the message. WeChat's
 * own answer after a share (no "content") is handed to the SDK and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ConstantUtil.WEIXIN_APP_ID, true);
		api.registerApp(ConstantUtil.WEIXIN_APP_ID);

		String content = getIntent().getStringExtra("content");
		if (content == null) {
			api.handleIntent(getIntent(), this);
			finish();
			return;
		}
		WXMediaMessage msg = new WXMediaMessage();
		if ("image".equals(getIntent().getStringExtra("type"))) {
			// Image shares carry the picture as bytes under bitmap; content still becomes the
			// description.
			msg.mediaObject = new WXImageObject(getIntent().getByteArrayExtra("bitmap"));
		} else {
			msg.mediaObject = new WXTextObject(content);
		}
		msg.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The send time serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The session scene sends to a chat rather than to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// sendReq answers false when WeChat is not installed or too old
		if (api.sendReq(req)) {
			setResult(RESULT_OK);
		} else {
			Toast.makeText(this, "微信未安装或版本过低，分享失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		// The result set above reaches the caller once the activity finishes.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}

/*
 * Runs one HTTP POST off the UI thread, as a file upload when a byte array is given and as a plain
 * form post otherwise, with a spinner dialog shown meanwhile. onPostExecute turns the outcome into
 * exactly one listener callback. onReqFailure gets a resource message for an upload exception, an
 * empty reply or unparseable JSON, or the server's "message" when "response" is "fail"; otherwise
 * onReqSuccess gets the parsed object. The listener must be set before execute() to receive
 * onReqBefore.
 */
package com.evlafen.movie.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evlafen.movie.R;
import com.evlafen.movie.exception.MyException;
import com.evlafen.movie.vo.ParameterVO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 处理获取服务器上的数据线程及图片文件上传文件功能
 * 
 */
public class CommonReqTask extends AsyncTask<Void, Void, String>{
	
	
	/**
	 * Set only by the upload path. A failed plain post leaves it false and is reported as "no
	 * data" instead.
	 */
	private boolean isException = false;
	private ProgressDialog progressDialog;
	private String fileName;
	private byte[] data;
	private OnReqResultListener onReqResultListener;
	private Context context;
	private List<ParameterVO> mParams;
	private String mUrl = "";

	/**
	 * 
	 * @param context
	 * @param url 接口地址
	 * @param params 接口请求参数
	 * @param fileName 后台参数名
	 * @param data 文件数据
	 */
	public CommonReqTask(Context context, String url,
			List<ParameterVO> params, String fileName, byte[] data){
		this.context = context;
		mUrl = url;
		mParams = params;
		this.fileName = fileName;
		this.data = data;
		
		// The dialog is built in the constructor, so the task must be created with a context that
		// can show dialogs.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("温馨提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在上传数据，请稍后。。。");
	}
	
	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		if(onReqResultListener != null){
			onReqResultListener.onReqBefore();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// A non-null data array selects the multipart upload, with fileName as the form field
		// name.
		if(data != null){
			try {
				return ImageHttpRequest.postFile(mUrl, mParams, fileName, data);
			} catch (Exception e) {
				isException = true;
			}
		}else{
			try {
				return HttpUrlConnUtil.post(mUrl, mParams, "utf-8");
			} catch (MyException e) {		
				
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (this.onReqResultListener != null) {
			if(isException){
				this.onReqResultListener.onReqFailure(context.getString(R.string.error_load));
			}else if(TextUtils.isEmpty(result)){				
				this.onReqResultListener.onReqFailure(context.getString(R.string.error_no_data));
			}else{
				try {
					JSONObject data = new JSONObject(result);
					// A reply without "response" throws here and is reported as a parse error.
					String response = data.getString("response");
					// Any value other than "fail", including "success", goes to onReqSuccess.
					if ("fail".equals(response)) {
						this.onReqResultListener.onReqFailure(data.getString("message"));
						return;
					}
					
					this.onReqResultListener.onReqSuccess(data);
				} catch (JSONException e) {
					this.onReqResultListener.onReqFailure(context.getString(R.string.error_parse));
				}
			}
		}
		
	}
	
	public void setOnReqResultListener(OnReqResultListener onReqResultListener){
		this.onReqResultListener = onReqResultListener;
	}
	public interface OnReqResultListener{
		public void onReqBefore();
		public void onReqSuccess(JSONObject data);
		public void onReqFailure(String errorMsg);
	}
}

/*
 * Lets a menu screen ask the user for a picture, from the gallery or the camera, and writes it to
 * a fresh file in external storage. The result arrives in the subclass's onActivityResult under
 * the request codes below. Both public entries share showSelectDialog and differ only in crop
 * ratio and output size.
 */
package com.evlafen.movie.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.vo.ParameterVO;

import java.io.File;
import java.util.ArrayList;

/**
 * Menu screen that picks a photo to upload. SELECT_PICTURE returns a gallery picture already
 * cropped into tempFile; TOKEN_PICTURE returns a camera shot in tempFile, which the subclass then
 * crops (CROP_PICTURE). The subclass fills mData and mParams and uploads them.
 */
public class BaseImageActivity extends BaseMenuActivity {

	public static final int SELECT_PICTURE = 1;// 相册选择(已裁剪)

	public static final int TOKEN_PICTURE = 2;// 拍照

	public static final int CROP_PICTURE = 3;// 裁剪

	protected File tempFile;// 图片临时文件

	protected boolean hasSelectedPic = false;

	protected byte[] mData;// 上传的图片数据(JPEG)

	protected ArrayList<ParameterVO> mParams;// 上传参数

	/**
	 * 选择头像: a square picture, 200 x 200
	 */
	protected void selectPicture() {
		showSelectDialog(1, 1, 200, 200);
	}

	/**
	 * 选择主页背景: a wide picture, 640 x 320
	 */
	protected void selectPicture2() {
		showSelectDialog(2, 1, 640, 320);
	}

	private void showSelectDialog(final int aspectX, final int aspectY, final int outputX,
			final int outputY) {
		PopDialog popDialog = new PopDialog();
		Dialog dialog = popDialog.popDialogForSelectPhone(context, display, new String[] {
				"从相册选择", "拍照" }, "选择图片");
		popDialog.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {
			@Override
			public void onItemClick(int postion) {
				// Each tap makes a new name, temp followed by the current milliseconds and .jpg,
				// so an earlier picture is not overwritten. The field is replaced every time, so
				// only the latest choice is tracked.
				tempFile = new File(Environment.getExternalStorageDirectory(), "temp"
						+ System.currentTimeMillis() + ".jpg");
				// Position 0 is the first dialog entry (gallery); every other position takes a
				// photo.
				if (postion == 0) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// The crop, aspect and output extras ask the picker to crop before returning.
					// With return-data false, the picture is written to tempFile through
					// EXTRA_OUTPUT rather than being carried back in the result intent.
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
					intent.putExtra("outputX", outputX);
					intent.putExtra("outputY", outputY);
					intent.putExtra("return-data", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, SELECT_PICTURE);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, TOKEN_PICTURE);
				}
			}
		});
		dialog.show();
	}
}

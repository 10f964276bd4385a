package com.auto.fabestexpress.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class APPUtil {

	/**
	 * The argument is a local file path handed to decodeFile. The image is subsampled while
	 * decoding, then scaled to 480 px wide with its aspect ratio kept. A file that is gone or
	 * cannot be decoded gives null.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options ();

		opts.inTempStorage = new byte[1024 * 1000];//设置缓存
		opts.inPreferredConfig = Bitmap.Config.RGB_565;//设置16位模式
		opts.inPurgeable = true;
		// Subsampling during decode means the full-size image is never held in memory.
		opts.inSampleSize = 10;//设置缩放比例(设置图片的大小)
		//加载到内存图片
		bitmap = BitmapFactory.decodeFile (url, opts);
		if (bitmap == null) {
			return null;
		}
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		double width = 480;
		// Keeps the aspect ratio. A 300x400 decode gives 400/(300/480.0) = 640, so the result is
		// 480x640.
		double height = mHeight/(mWidth/width);
		Matrix matrix = new Matrix();
		float sx,sy;
		if(mWidth<=mHeight){
			sx = (float) (width/mWidth);
			sy = (float) (height/mHeight);

		}else{
			sx =(float) (width/mWidth);
			sy = (float) (height/mHeight);
		}

		matrix.postScale(sx,sy);
		//执行拉伸缩放操作
		return Bitmap.createBitmap( bitmap, 0, 0, mWidth, mHeight,matrix, true);
	}

	/**
	 * Writes a quality-100 JPEG named by the current millis. The path is returned even if the file
	 * could not be opened.
	 */
	public static String saveScalePhoto(Bitmap bitmap) {

		String pathUrl = Environment.getExternalStorageDirectory().getPath()+
				File.separator + "KaoMiImgCache" + File.separator + "scale"+File.separator;

		String imageName= System.currentTimeMillis()+ ".jpg";
		FileOutputStream fos = null;
		File file = new File(pathUrl);
		if (!file.exists()) {
			file.mkdirs();
		}

		try {
			fos = new FileOutputStream(pathUrl+imageName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				// The caller's bitmap is recycled here, so it must not be drawn or reused after
				// this call.
				bitmap.recycle();
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return pathUrl+imageName;
	}
}

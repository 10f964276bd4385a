/*
 * Shows one photo in a zoomable PhotoView, with the "type" extra choosing the title, whether the
 * confirm button shows and how "photo_path" becomes an image URI. "preview" and any other value
 * read a local file. "preview2" takes the path as a full URI. Back finishes without a result,
 * while confirm returns RESULT_OK to a caller that started this screen for a result.
 */
package com.auto.fabestexpress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewActivity extends Activity implements View.OnClickListener
{
	private String photo_path;
	private String type;
	private LinearLayout title_ll;
	private PhotoView photo_proview;
	private TextView title_tv,sure_btn;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_proview);
		// Both extras are read before initView, because initView branches on type and the bind
		// methods read photo_path.
		photo_path = getIntent().getStringExtra("photo_path");
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView()
	{
		photo_proview = (PhotoView) findViewById(R.id.photo_proview);
		title_tv = (TextView) findViewById(R.id.title_name);
		sure_btn = (TextView) findViewById(R.id.save);
		title_ll = (LinearLayout) findViewById(R.id.lin_back);
		title_ll.setVisibility(View.VISIBLE);
		// A null or unrecognised type falls through to the last branch, which is upload-preview
		// mode with the confirm button visible and the path loaded as a local file.
		if ("preview".equals(type))
		{
			title_tv.setText("查看");
			sure_btn.setVisibility(View.GONE);
			bindData();
		}
		else if ("preview2".equals(type))
		{
			title_tv.setText("查看");
			sure_btn.setVisibility(View.GONE);
			bindData2();
		}
		else
		{
			title_tv.setText("上传预览");
			sure_btn.setVisibility(View.VISIBLE);
			bindData();
		}
		
		title_ll.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
	}
	
	private void bindData()
	{
		ImageLoader.getInstance().displayImage("file://"+photo_path, photo_proview, new SimpleImageLoadingListener()
        {
        	@Override
        	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
        	{

        	}
		});
	}
	
	private void bindData2()
	{
		// The path is passed unchanged, so the caller must supply a complete URI such as an http
		// address.
		ImageLoader.getInstance().displayImage(photo_path, photo_proview, new SimpleImageLoadingListener()
        {
        	@Override
        	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
        	{

        	}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.lin_back:
			finish();
			break;
			
		case R.id.save:
			// Back leaves the default RESULT_CANCELED, so only this button tells a result-waiting
			// caller that the photo was accepted.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
}

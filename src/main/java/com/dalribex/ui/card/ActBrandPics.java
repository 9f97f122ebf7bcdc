/*
 * Shows a grid of pictures for a brand or a card. The brandType intent extra picks the request
 * sent in onCreateAct. The tsGetBrandPics reply is parsed into a list of image URLs, which feeds
 * the grid adapter and is also put in the static Advert.Urllist. Tapping a cell stores its index
 * in the static Advert.position before ActPicListItemBrowse is opened, so the list and the index
 * travel through static fields of Advert rather than intent extras.
 */
package com.dalribex.ui.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalribex.adapter.AdapBrandPics;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Advert;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageApp;
import com.dalribex.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家图片
 *
 */
public class ActBrandPics extends BaseAct {

	@InjectView(R.id.gv_brand_pics)
	private GridView gv_brand_pics;
	
	private ArrayList<String> list ;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.brand_pics);
		viewGone(R.id.title_ib_right);
		
		// filePath is kept in a field because the handler built below joins it to fileName to find
		// the file it opens.
		filePath  = ManageApp.getImageFileDir(this);
		String brandId = getIntent().getStringExtra(IntentExtraType.brandId.name());
		// getIntExtra returns 0 when the extra is missing, so a missing brandType means brand
		// pictures and any nonzero value means card pictures.
		if(getIntent().getIntExtra(IntentExtraType.brandType.name(), 0)==0){
			setTitle(getString(R.string.brand_detail_picture));
			// This activity is passed as the receiver of the reply to the request.
			new CardAPI(getContext()).getBrandPics(brandId, this);
		}else {
			setTitle(getString(R.string.brand_detail_picture_card));
			new CardAPI(getContext()).getCardPics(brandId, this);
		}
		
		gv_brand_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The index goes into a static field, not the Intent, so it must be set before
				// openAct runs.
				Advert.position = position;
				openAct(ActPicListItemBrowse.class);
			}
		});
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				intent.setDataAndType(Uri.fromFile(new File(filePath+fileName)),"image/*");  
				startActivity(intent);  
			}
		};
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View view) {
		closeAct();
	}
	
	/**
	 * This method is bound to the picture task by the annotation's TaskType, whatever the method
	 * is named.
	 */
	@HttpMethod(TaskType.tsGetBrandPics)
	protected void tsGetBrandText(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			// When backResult is false nothing changes: list keeps its old value (null before the
			// first reply) and the grid keeps its old adapter.
			if (backResult(jo)) {
				list = new ArrayList<String>();
				// A reply without "img_url" makes getJSONArray throw JSONException, which goes to
				// exception(e). For "img_url":["a","b"], list holds two URLs and the grid gets two
				// cells.
				JSONArray array = jo.getJSONArray("img_url");
				for(int i=0 ; i <array.length() ;i++){
					list.add(array.getString(i));
				}
				// Advert.Urllist and the adapter are given the same list object, and the browse
				// screen reads the positions stored in Advert.position against it.
				Advert.Urllist = list;
				// The anonymous adapter supplies the application context through getContext, not
				// this activity.
				gv_brand_pics.setAdapter(new AdapBrandPics(list) {
					@Override
					public Context getContext() {
						return getApplicationContext();
					}
				});
			}
		} catch (JSONException e) {
			exception(e);
		}
	}
	
	private String filePath ;
	private String fileName ;
	private Handler handler ;
	
	/**
	 * 下载文件
	 */
	private void downFile(final String url){
		ad = getAlertDialog();
		ad.show();
		Thread thread = new Thread(){
			@Override
			public void run() {
				FileOutputStream fileOutputStream = null;
				InputStream is = null;
				try {
					try {
						is = HttpConnection(url);
					} catch (Exception e) {
						e.printStackTrace();		
					}
					long length = URL_length;
					if (is != null) {
						log("length: " + length);
						if (length < 0) {
							length = 1700 * 1024;
						}
						File file = new File(filePath + fileName);
						log("file_path: " + filePath + fileName);
						
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024 * 4];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					if(length>0){
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();		
				}
				ad.cancel();
			}
		};thread.start();
	}
	
	private AlertDialog ad;
	/**
	 * 计算器文件大小
	 */
	private long URL_length = -1;
	private InputStream HttpConnection(String Url) throws Exception {
		URL_length = -1;
		InputStream in = null;
		HttpClient httpCilent = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(Url);
			HttpResponse response = httpCilent.execute(httpGet);
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
			URL_length = entity.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}
	
}

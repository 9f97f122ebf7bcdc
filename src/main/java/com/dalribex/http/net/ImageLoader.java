/*
 * Loads a remote image as a Drawable from three places in turn: an in-memory map of soft
 * references keyed by URL, then a file under the app image folder built from the image's path and
 * name, then a network download. loadDrawable returns at once with a hit from memory or disk;
 * otherwise it queues loadImageFromUrl on a thread pool and returns null. The worker hands its
 * result to a Handler on the caller's thread, which stores it in the map and calls the
 * ImageCallback. Downloads write to a ".tmp" file that is renamed when complete.
 */
package com.dalribex.http.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.dalribex.manage.ManageApp;
import com.dalribex.utils.LogUtils;
import com.dalribex.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片下载类<br>
 * 
 * <pre>
 * 1.提供缓存加载(优先加载)
 * 2.提供本地存储(其次加载)(根据ManageApp.getImageFileDir获取指定文件夹下的文件)
 * 3.提供异步下载(最后加载)(需要在Manifest.xml添加权限  <uses-permission android:name="android.permission.INTERNET"/>)
 * </pre>
 */
public class ImageLoader {

	/**
	 * Static, so across every ImageLoader instance only one download or file decode in
	 * loadImageFromUrl runs at a time.
	 */
	private static byte lock[] = new byte[0]; //下载锁
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>(); //缓存
	private BlockingQueue queue = new LinkedBlockingQueue(); //队列
	/**
	 * The queue is unbounded and so never fills, which means the pool never grows past its 5 core
	 * threads.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 8, 180, TimeUnit.SECONDS, queue); //线程池
	/**
	 * Shared by every call: the worker reads it when it runs, so it decodes with whatever size the
	 * latest loadDrawable call stored.
	 */
	private int size; //图片压缩倍数
	
	/**
	 * 清空load对象
	 */
	public void clear(){
		Set<String> keys = imageCache.keySet();
		SoftReference<Drawable> softReference;
		Drawable drable;
		for(String key : new HashSet<String>(keys)){
			softReference = imageCache.remove(key);
			drable = softReference.get();
		}
		// After these fields are nulled, loadDrawable can no longer be used on this instance. The
		// handler tests imageCache for null before storing into it.
		imageCache = null;
		queue = null;
		executor = null;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param context 上下文对象
	 * @param image 图片对象
	 * @param imageCallback 回调接口(允许null参数)
	 * @return 缓存或本地存在则返回当前获取的drawable，否则异步下载并返回null
	 */
	public Drawable loadDrawable(final Context context, final Image image, final ImageCallback imageCallback){
		return loadDrawable(context, image, 0, imageCallback); //不压缩为0
	}

	/**
	 * 加载图片
	 * 
	 * @param context 上下文对象
	 * @param image 图片对象
	 * @param size 图片压缩倍数, 不压缩为0
	 * @param imageCallback 回调接口(允许null参数)
	 * @return 缓存或本地存在则返回当前获取的drawable，否则异步下载并返回null
	 */
	public Drawable loadDrawable(final Context context, final Image image, int size, final ImageCallback imageCallback){
		final String imageUrl = image.getUrl();//获取imageUrl
		// Read later by loadImageFromUrl on a pool thread, so it must be stored before that task
		// is queued.
		this.size = size;
		/**
		 * 二：从缓存中获取图片
		 */
		if(imageCache.containsKey(imageUrl)){
			// The garbage collector may clear soft references under memory pressure. An emptied
			// entry is removed so the lookup falls through to disk.
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if(softReference != null){
				Drawable drawable = softReference.get();
				if(drawable != null){
					return drawable;
				}else{
					imageCache.remove(imageUrl);
				}
			}else{
				imageCache.remove(imageUrl);
			}
		}
		/**
		 * 三：判断url是否为空
		 */
		if(StringUtils.isEmpty(imageUrl)){
			return null;
		}
		/**
		 * 四：获取文件属性
		 */
		final String imageName = image.getName();//获取文件名
		final String imagePath = image.getPath();//获取文件路径
		
		/**
		 * 五：从文件系统中获取图片
		 */
		// 判断本地图片是否存在
		File file = new File(ManageApp.getImageFileDir(context) + imagePath);
		// 若不存在需要创建
		if(!file.exists()){
			// Creates the folder in advance so a later download can open its temp file inside it.
			file.mkdirs();//创建文件夹
		}
		File imageFile = new File(file, imageName == null ? "" : imageName);
		if(imageFile.exists()){//存在本地
			BitmapFactory.Options options = new BitmapFactory.Options();  
	        // BitmapFactory treats 0 or 1 as full size. With 2, a 400x300 image decodes to
	        // 200x150, a quarter of the pixels.
	        options.inSampleSize = size;// 图片大小Size倍
			Bitmap mBitmap = BitmapFactory.decodeFile(imageFile.toString(), options);
			Drawable drawable = new BitmapDrawable(mBitmap);
			return drawable;
		}
		/**
		 * 六：本地没有缓存图片,那么开启另外一个线程，从网络下载图片
		 */
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message){
				Drawable drawable = (Drawable)message.obj;
				//刷新缓存
				if(drawable != null && imageCache != null){ imageCache.put(imageUrl, new SoftReference<Drawable>(drawable)); }
				if(imageCallback != null){
					// Also called with null when the download fails, so callbacks must accept a
					// null drawable.
					imageCallback.imageLoaded(drawable, imageUrl);
				}
			}
		};
		executor.execute(new Runnable(){
			@Override
			public void run(){
				Drawable drawable = loadImageFromUrl(context, image);
				//图片加载完成后，使用Handler刷新缓存并更新UI
				Message message = handler.obtainMessage(0, drawable); //第一个参数为消息类型, 区别消息类型
				handler.sendMessage(message);
			}
		});
		//第一次为null
		return null;
	}

	/**
	 * 从网络上获取图片并保存到本地
	 * 
	 * @param context 上下文对象
	 * @param image 图片对象
	 * @return 获取的drawable，失败返回null
	 */
	private Drawable loadImageFromUrl(Context context, Image image){
		// A task may have waited here while another task fetched the same URL, so the file check
		// below can find the image already saved.
		synchronized(lock){ //下载锁
			/**
			 * 一：获取图片的网络URL路径
			 */
			String imageUrl = image.getUrl();
			/**
			 * 二：判断url是否为空
			 */
			if(StringUtils.isEmpty(imageUrl)){
				return null;
			}
			/**
			 * 三：获取文件属性
			 */
			String imageName = image.getName();
			String imagePath = image.getPath();
			
			/**
			 * 四：创建文件夹
			 */
			File file = new File(ManageApp.getImageFileDir(context) + imagePath);
			// 若不存在需要创建
			if(!file.exists()){ file.mkdirs(); }
			File imageFile = new File(file, imageName == null ? "" : imageName);
			File tempFile; //下载临时文件
			/**
			 * 五：检测文件,文件存在则读取图片, 文件不存在则重新下载
			 */
			if(!imageFile.exists() && !imageFile.isDirectory()){ //文件不存在则重新下载
				// The download goes to a ".tmp" sibling so a half-written file never passes the
				// exists() check that treats the image as saved.
				tempFile = new File(file, (imageName == null ? "" : imageName) + ".tmp"); //下载临时文件
				/**
				 * 六：获取图片
				 */
				FileOutputStream os = null;
				InputStream is= null;
				HttpURLConnection conn = null; //网络连接
				try{
					os = new FileOutputStream(tempFile);
					/**
					 * 七：网络连接
					 */
					URL url=new URL(imageUrl);
					conn = (HttpURLConnection)url.openConnection();
					// 60 * 10 * 1000 ms is ten minutes, for both connecting and reading.
					conn.setConnectTimeout(60 * 10 * 1000); //连接超时
					conn.setReadTimeout(60 * 10 * 1000); //读取超时
					conn.setRequestProperty("Connection", "keep-alive");
					conn.setRequestProperty("Referer", image.getHost());//加上防盗链
					/**
					 * 八：获取远程输入流
					 */
					is= new BufferedInputStream(conn.getInputStream());
					// HttpURLConnection already throws an IOException from getInputStream for
					// error codes. Any other non-200 code returns null without writing data.
					int code = conn.getResponseCode();
					if(code == HttpURLConnection.HTTP_OK){
						/**
						 * 九：输出流写图片
						 */
						byte[] by = new byte[500];//每次读取的缓冲区大小
						int n = is.read(by); //读图片的输入流
						while(n != -1){ //读取
							os.write(by, 0, n);
							n = is.read(by);
						}
						/**
						 * 十：获取本地图片
						 */
						BitmapFactory.Options options = new BitmapFactory.Options();  
				        options.inSampleSize = size;// 图片大小Size倍
						Bitmap mBitmap = BitmapFactory.decodeFile(tempFile.toString(), options);
						Drawable drawable = new BitmapDrawable(mBitmap);
						/**
						 * 十一：下载完成
						 */
						tempFile.renameTo(imageFile);//文件重命名到正式文件
						return drawable;
					}else{
						return null;
					}
				} catch (IOException e) {
					exception(e);
					return null;
				} catch (OutOfMemoryError e) {
					// This catch does not return, so control reaches the null return after the
					// finally block.
					LogUtils.exception(e);
				}finally{
					try{
						if(is != null) { is.close(); }
					}catch(IOException e){
						exception(e);
					}
					try{
						if(os != null) { os.close(); }
					}catch(IOException e){
						exception(e);
					}
					if(conn != null){ conn.disconnect(); }
				}
				return null;
			}else{
				/**
				 * 读取本地图片
				 */
				BitmapFactory.Options options = new BitmapFactory.Options();  
		        options.inSampleSize = size;// 图片大小Size倍
				Bitmap mBitmap = BitmapFactory.decodeFile(imageFile.toString(), options);
				Drawable drawable = new BitmapDrawable(mBitmap);
				return drawable;
			}
		}
	}

	/**
	 * 加载图片接口回调方法
	 */
	public interface ImageCallback{
		/**
		 * Runs on the thread that called loadDrawable, after the drawable has been cached.
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	//异常处理
	private void exception(Exception e){ LogUtils.exception(e); }
	
}

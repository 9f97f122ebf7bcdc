/*
 * Stores objects as Java-serialized files, one object per file named by a folder path and a file
 * name, and reads them back. Each save or load has overloads that turn an Object name into text
 * with String.valueOf, and ByMd5 forms that first pass the name through Md5Utils.MD5, so data
 * saved through one form must be read through the matching form. JSON text is saved wrapped in a
 * JsonCache, and the bean readers unwrap it and hand the text to BeanUtils. Failures are logged
 * and give null, or no file, rather than an exception.
 */
package com.dalribex.utils;

import android.content.Context;

import com.dalribex.cache.bean.JsonCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class CacheUtils {

	//-----------------jsonCache 数据-----------------
		public static void jsonCacheByMd5(Context context, String json, String path, Object fName){
			// String.valueOf turns a null name into the text "null".
			jsonCacheByMd5(context, json, path, String.valueOf(fName));
		}
		
		public static void jsonCacheByMd5(Context context, String json, String path, String fName){
			jsonCache(context, json, path, Md5Utils.MD5(fName));
		}

		public static void jsonCache(Context context, String json, String path, Object fName){
			jsonCache(context, json, path, String.valueOf(fName));
		}

		public static void jsonCache(Context context, String json, String path, String fName){
			// The JsonCache wrapper, not the raw string, is what gets serialized.
			cacheObj(new JsonCache(context, json), path, fName);
		}
			
	//-----------------统一 数据-----------------
		public static void cacheObjByMd5(Object object, String path, Object fName){
			cacheObjByMd5(object, path, String.valueOf(fName));
		}
		
		public static void cacheObjByMd5(Object object, String path, String fName){
			cacheObj(object, path, Md5Utils.MD5(fName));
		}
		
		public static void cacheObj(Object object, String path, Object fName){
			cacheObj(object, path, String.valueOf(fName));
		}
		
		/**
		 * Missing folders are created first, and an existing file with the same name is
		 * overwritten.
		 */
		public static void cacheObj(Object object, String path, String fName) {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;

			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, fName);
				// The file is opened and truncated before writing. The object must be
				// Serializable, or writeObject throws; that failure is only logged, and the file
				// already opened stays on disk.
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);

				// 写对象
				oos.writeObject(object);

				oos.flush();
				fos.flush();
			} catch (Exception e) {
				LogUtils.exception(e);
			}finally{
				// The object stream is closed before the file stream it wraps.
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						LogUtils.exception(e);
					}
				}
				
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						LogUtils.exception(e);
					}
				}
			}
		}
		
	//-----------------bean 数据-----------------
		public static <T> ArrayList<T> getBeanArrayByMd5(Context context, Class<T> clazz, String path, Object fName){
			return getBeanArrayByMd5(context, clazz, path, String.valueOf(fName));
		}
		
		/**
		 * The hashed name must match the one used by jsonCacheByMd5 when the data was saved.
		 */
		public static <T> ArrayList<T> getBeanArrayByMd5(Context context, Class<T> clazz, String path, String fName){
			return getBeanArray(context, clazz, path, Md5Utils.MD5(fName));
		}
		
		public static <T> ArrayList<T> getBeanArray(Context context, Class<T> clazz, String path, Object fName){
			return getBeanArray(context, clazz, path, String.valueOf(fName));
		}
		
		/**
		 * Returns null when nothing is stored. Otherwise isNowBean on the cached entry picks
		 * NowJson or OldJson key names for BeanUtils.
		 */
		public static <T> ArrayList<T> getBeanArray(Context context, Class<T> clazz, String path, String fName){
			JsonCache jsonCache = getJsonCache(path, fName);
			
			if (jsonCache != null) {
				String json = jsonCache.getData();
				return jsonCache.isNowBean(context) ? BeanUtils.getNowBeanArray(clazz, json) : BeanUtils.getOldBeanArray(clazz, json) ;
			}
			
			return null;
		}
		
		
		public static <T> T getBeanByMd5(Context context, Class<T> clazz, String path, Object fName){
			return getBeanByMd5(context, clazz, path, String.valueOf(fName));
		}
		
		public static <T> T getBeanByMd5(Context context, Class<T> clazz, String path, String fName){
			return getBean(context, clazz, path, Md5Utils.MD5(fName));
		}
		
		public static <T> T getBean(Context context, Class<T> clazz, String path, Object fName){
			return getBean(context, clazz, path, String.valueOf(fName));
		}
		
		public static <T> T getBean(Context context, Class<T> clazz, String path, String fName){
			JsonCache jsonCache = getJsonCache(path, fName);
			
			T obj = null;
			try {
				// When nothing is stored, jsonCache is null and the call on it throws inside this
				// try, so the failure is logged and null is returned.
				obj = jsonCache.isNowBean(context) ? BeanUtils.nowBean(clazz, new JSONObject(jsonCache.getData())) : BeanUtils.oldBean(clazz, new JSONObject(jsonCache.getData())) ;
			} catch (Exception e) {
				LogUtils.exception(e);
			}
			return obj;
		}
		
		
	//-----------------jsonCache 数据-----------------
		public static JsonCache getJsonCacheByMd5(String path, Object fName){
			return getJsonCacheByMd5(path, String.valueOf(fName));
		}
		
		public static JsonCache getJsonCacheByMd5(String path, String fName){
			return getJsonCache(path, Md5Utils.MD5(fName));
		}
		
		public static JsonCache getJsonCache(String path, Object fName){
			return getJsonCache(path, String.valueOf(fName));
		}
		
		public static JsonCache getJsonCache(String path, String fName){
			// A stored file of any other type makes this cast throw a ClassCastException to the
			// caller, since the cast lies outside the catch in getObj.
			return (JsonCache)getObj(path, fName);
		}
			
	//-----------------统一 数据-----------------
		public static Object getObjByMd5(String path, Object fName){
			return getObjByMd5(path, String.valueOf(fName));
		}
		
		public static Object getObjByMd5(String path, String fName){
			return getObj(path, Md5Utils.MD5(fName));
		}
		
		public static Object getObj(String path, Object fName) {
			return getObj(path, String.valueOf(fName));
		}
		/**
		 * Returns null, after logging, when the file is missing or unreadable, or when it holds a
		 * class that cannot be loaded.
		 */
		public static Object getObj(String path, String fName) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try { 
				// Path and name are joined as in cacheObj, so the path may or may not end with "/".
				fis = new FileInputStream(new File(new File(path), fName));
				ois = new ObjectInputStream(fis);
				
				// 读对象
				Object object = ois.readObject();
				fis.close();
				ois.close();
				
				return object;
			} catch (Exception e) {
				LogUtils.exception(e);
			} finally { 
				if (fis != null) { 
					try {
						fis.close();
					} catch (Exception e) {
						LogUtils.exception(e);
					} 
				}
				
				if (ois != null) { 
					try {
						ois.close();
					} catch (Exception e) {
						LogUtils.exception(e);
					} 
				}
			}
			
			return null; 
		}
		
		
}

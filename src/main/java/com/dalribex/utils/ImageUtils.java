/*
 * Writes bitmaps to PNG files, keeps a copy of the app logo in internal storage, and reads the
 * bitmap returned by a pick or crop Intent.
 */
package com.dalribex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dalribex.ui.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils
{
	/**
	 * The bitmap is written as a lossless PNG. On any failure the method returns null instead of
	 * the file, and the stream is closed in both cases.
	 */
	public static File bitmap2File(File logoFile, Bitmap logoBitmap)
	{
		FileOutputStream fops = null;
		try
		{
			fops = new FileOutputStream(logoFile);
			logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fops);
		}
		catch(Exception e)
		{
			logoFile = null;
		}
		finally
		{
			if(fops != null)
			{
				try
				{
					fops.close();
				}
				catch(Exception e)
				{}
			}
		}
		return logoFile;
	}
	
	/**
	 * The logo is decoded from its resource and written out only when logo.png is missing, so
	 * later calls reuse the file. The result is null if that write fails.
	 */
	public static File getLogoFile(Context context)
	{
		File logoFile = new File(context.getFilesDir().getAbsolutePath() + "/logo.png");
		if(!logoFile.exists())
		{
			Resources resources = context.getResources();
			Bitmap logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo);
			logoFile = bitmap2File(logoFile, logoBitmap);
		}
		return logoFile;
	}
	
	/**
	 * This throws if getLogoFile returns null after a failed write.
	 */
	public static String getLogoFilePath(Context context)
	{
		return getLogoFile(context).getAbsolutePath();
	}

	/**
	 * The picture that a pick or crop returns: its "data" extra, else the image at the returned
	 * URI. Returns null if neither can be read.
	 */
	public static Bitmap getPickedBitmap(Context context, Intent data)
	{
		Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
		if(bitmap == null && data.getData() != null)
		{
			try
			{
				bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
			}
			catch(Exception e)
			{
				LogUtils.exception(e);
			}
		}
		return bitmap;
	}
}

/*
 * Decodes images from a file path, a raw resource or a caller-given stream into Bitmaps,
 * optionally downsampled so the pixel count stays near a limit. The limited loaders run two
 * passes: getSize decodes only the bounds to fill outWidth and outHeight, then computeSampleSize
 * turns those and pixelsMax into a sample size, and the same Options object is reused for the
 * pixel decode. Loaders default to RGB_565, and failures, including OutOfMemoryError, end in a
 * null result rather than a thrown error. Bitmaps can also be released here, and pixels converted
 * to density-independent units.
 */
package com.selnolix.market.v5.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapTools
{
	////////////////////////////////////////////////////////////////////////////////////
	// 回收图片
	////////////////////////////////////////////////////////////////////////////////////
	public static void free(Bitmap bp)
	{
		// A null bitmap throws inside the try and is ignored, and an already recycled one is
		// skipped, so a second call on the same bitmap does nothing.
		try
		{
			if (!bp.isRecycled())
				bp.recycle();
		} catch (Exception ex)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过文件获取图片属性
	////////////////////////////////////////////////////////////////////////////////////
	public static Options getSize(String path)
	{
		// Opens its own stream and closes it in finally; if the file cannot be opened, is stays
		// null, the close throws and is ignored, and null is returned.
		InputStream is = null;

		Options op = null;

		try
		{
			is = new FileInputStream(path);
			op = new BitmapFactory.Options(); // 获取图像的宽、高 类型
			op.inJustDecodeBounds = true; // 只解码图像边框, 不获取图像像素
			// With bounds-only decoding the call returns no bitmap but writes outWidth, outHeight
			// and outMimeType into op, which is the only result kept.
			BitmapFactory.decodeStream(is, null, op);
		} catch (Exception e)
		{
			op = null;
		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}

		return op;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过资源ID获取图片属性
	////////////////////////////////////////////////////////////////////////////////////
	public static Options getSize(Context c, int resID)
	{
		InputStream is = null;

		Options op = null;

		// Same bounds-only pass as the file overload, reading the raw resource instead; an unknown
		// resID throws and gives null.
		try
		{
			is = c.getResources().openRawResource(resID);
			op = new BitmapFactory.Options(); // 获取图像的宽、高 类型
			op.inJustDecodeBounds = true; // 只解码图像边框, 不获取图像像素
			BitmapFactory.decodeStream(is, null, op);
		} catch (Exception e)
		{
			op = null;
		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}

		return op;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过流获取图片属性
	////////////////////////////////////////////////////////////////////////////////////
	public static Options getSize(InputStream is)
	{
		// Reads from the caller's stream without closing it; the caller owns the stream, and
		// because bytes are consumed here, a pixel decode afterwards needs a fresh or reset
		// stream.
		Options op = null;

		try
		{
			op = new BitmapFactory.Options(); // 获取图像的宽、高 类型
			op.inJustDecodeBounds = true; // 只解码图像边框, 不获取图像像素
			BitmapFactory.decodeStream(is, null, op);
		} catch (Exception e)
		{
			op = null;
		}

		return op;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过文件获取图片,图像像素数最大为pixelsMax
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmap(String path, int pixelsMax)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		try
		{
			// If getSize returned null, the next line throws, the Exception catch swallows it and
			// null comes back.
			Options op = getSize(path);

			op.inPreferredConfig = Bitmap.Config.RGB_565; // 设置解码器存放图片的格式
			op.inPurgeable = true;
			op.inInputShareable = true;

			// The bounds pass left inJustDecodeBounds true; without clearing it, the decode below
			// would again return only sizes and no bitmap.
			op.inJustDecodeBounds = false; // 解码像素
			// -1 means no minimum side length, so only pixelsMax limits the size; a 4000x3000 file
			// with pixelsMax 1000000 gets sample size 4 and decodes to 1000x750.
			op.inSampleSize = computeSampleSize(op, -1, pixelsMax);

			is = new FileInputStream(path);

			// A second stream is opened because getSize read through and closed the first one.
			bitmap = BitmapFactory.decodeStream(is, null, op);

		} catch (OutOfMemoryError e)
		{

		} catch (Exception eCache)
		{

		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}

		// Null when the file is missing, cannot be decoded, or the decode runs out of memory.
		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过资源ID获取图片,图像像素数最大为pixelsMax
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmap(Context c, int resID, int pixelsMax)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		try
		{
			// Same two-pass flow as the file overload, so the resource is opened twice: once
			// inside getSize for sizes and once below for pixels.
			Options op = getSize(c, resID);

			op.inPreferredConfig = Bitmap.Config.RGB_565; // 设置解码器存放图片的格式
			op.inPurgeable = true;
			op.inInputShareable = true;

			op.inJustDecodeBounds = false; // 解码像素
			op.inSampleSize = computeSampleSize(op, -1, pixelsMax);

			is = c.getResources().openRawResource(resID);
			bitmap = BitmapFactory.decodeStream(is, null, op);

		} catch (OutOfMemoryError e)
		{

		} catch (Exception eCache)
		{

		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}

		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过流获取图片,图像像素数最大为pixelsMax
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmap(InputStream is, Options op, int pixelsMax)
	{
		Bitmap bitmap = null;

		try
		{
			// op must already carry outWidth and outHeight, for example from getSize(InputStream)
			// on an earlier stream; it is changed in place, and this stream is neither reset nor
			// closed here.
			op.inPreferredConfig = Bitmap.Config.RGB_565; // 设置解码器存放图片的格式
			op.inPurgeable = true;
			op.inInputShareable = true;

			op.inJustDecodeBounds = false; // 解码像素
			op.inSampleSize = computeSampleSize(op, -1, pixelsMax);

			bitmap = BitmapFactory.decodeStream(is, null, op);

		} catch (OutOfMemoryError e)
		{

		} catch (Exception eCache)
		{

		}

		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过文件获取图片
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmap(String path)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		try
		{
			// No sample size is set, so the image decodes at full size at two bytes per pixel in
			// RGB_565, and running out of memory yields null.
			BitmapFactory.Options op = new BitmapFactory.Options();

			op.inPreferredConfig = Bitmap.Config.RGB_565; // 设置解码器存放图片的格式
			op.inPurgeable = true;
			op.inInputShareable = true;

			is = new FileInputStream(path);

			bitmap = BitmapFactory.decodeStream(is, null, op);

		} catch (OutOfMemoryError e)
		{
		} catch (Exception eCache)
		{
		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}

		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过资源ID获取图片
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmap(Context c, int resID)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		try
		{
			BitmapFactory.Options op = new BitmapFactory.Options();

			op.inPreferredConfig = Bitmap.Config.RGB_565; // 设置解码器存放图片的格式
			op.inPurgeable = true;
			op.inInputShareable = true;

			is = c.getResources().openRawResource(resID);

			bitmap = BitmapFactory.decodeStream(is, null, op);

		} catch (OutOfMemoryError e)
		{
		} catch (Exception eCache)
		{
		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}

		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过资源ID获取图片
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmap(Context c, int resID,
			Bitmap.Config configBitmap)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		try
		{
			BitmapFactory.Options op = new BitmapFactory.Options();

			// The caller picks the pixel format, for example ARGB_8888 to keep the alpha that
			// RGB_565 in the other loaders drops.
			op.inPreferredConfig = configBitmap; // 设置解码器存放图片的格式
			op.inPurgeable = true;
			op.inInputShareable = true;

			is = c.getResources().openRawResource(resID);

			bitmap = BitmapFactory.decodeStream(is, null, op);

		} catch (OutOfMemoryError e)
		{
		} catch (Exception eCache)
		{
		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}

		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 通过流获取图片
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmap(InputStream is)
	{
		Bitmap bitmap = null;

		try
		{
			// Full-size decode of the caller's stream, which is left open for the caller to close.
			BitmapFactory.Options op = new BitmapFactory.Options();

			op.inPreferredConfig = Bitmap.Config.RGB_565; // 设置解码器存放图片的格式
			op.inPurgeable = true;
			op.inInputShareable = true;

			op.inJustDecodeBounds = false; // 解码像素

			bitmap = BitmapFactory.decodeStream(is, null, op);

		} catch (OutOfMemoryError e)
		{

		} catch (Exception eCache)
		{

		}

		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 计算图片的初始采样率
	////////////////////////////////////////////////////////////////////////////////////
	private static int computeInitialSampleSize(Options options,
			int minSideLength,
			int maxPixels)
	{
		// As doubles, w*h cannot overflow int for large images, and the division below keeps its
		// fraction.
		double w = options.outWidth;

		double h = options.outHeight;

		// Smallest factor whose square brings the pixel count down to maxPixels: 4000x3000 with
		// maxPixels 1000000 gives ceil(sqrt(12)) = 4; -1 means no limit and gives 1.
		int lowerBound = (maxPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w
				* h
				/ maxPixels));

		// With minSideLength -1, as every caller here passes, the cap is 128 and only comes into
		// play when lowerBound exceeds it.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));

		// When the two bounds conflict, the pixel limit wins over the side-length cap.
		if (upperBound < lowerBound)
		{
			return lowerBound;
		}

		if ((maxPixels == -1) && (minSideLength == -1))
		{
			return 1;

		} else if (minSideLength == -1)
		{
			return lowerBound;

		} else
		{
			return upperBound;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 计算图片的采样率
	////////////////////////////////////////////////////////////////////////////////////
	private static int computeSampleSize(Options options, int minSideLength,
			int maxPixels)
	{
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxPixels);

		int roundedSize;

		// Small factors round up to a power of two, so 3 becomes 4 and 5 becomes 8; larger ones
		// round up to a multiple of 8, so 9 or 13 become 16.
		if (initialSize <= 8)
		{
			roundedSize = 1;

			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}

		} else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 像素转换为dip
	////////////////////////////////////////////////////////////////////////////////////
	public static int px2dip(Context c, float px)
	{
		// density is the screen's dp-to-px scale, such as 2.0; adding 0.5 before the int cast
		// rounds non-negative values to nearest, so 45 px gives 23.
		float scale = c.getResources().getDisplayMetrics().density;

		return (int) (px / scale + 0.5f);
	}

}

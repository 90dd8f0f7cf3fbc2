/*
 * Static helpers that decode Android bitmaps from streams, files, assets, URLs and content URIs,
 * then scale, crop, recolor, gray out, measure and save them. The decoders share one pattern: a
 * catchException flag decides whether OutOfMemoryError and other exceptions are logged and turned
 * into null, or left to reach the caller. scaleBitmap, changeBitmapColor and toGrayImage recycle
 * their input, when asked, only after a distinct new bitmap exists, so a failed call hands back
 * the original still usable. Fitting an image to a target size runs handleCutBitmap, then
 * zoomBitmap, processCutWork, getSuitBitmap and finally corpBitmap, which paints the chosen region
 * onto a fresh RGB_565 bitmap.
 */
package com.iflytek.util.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.iflytek.util.io.HttpUtils;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * All members are static and the only fields are constants, so no call depends on an earlier one
 * having run.
 */
public class BitmapUtils{
	
	/**
	 * Tag for the debug-only logging in the catch blocks; nothing is logged unless
	 * Logging.isDebugLogging() is true.
	 */
	private static final String TAG=BitmapUtils.class.getSimpleName();
	
	//dalvik默认最大内存
	private static final long DALVIK_MAX_MEMORY=8192l;
	//加载网络图片超时时间
	private static final int LOAD_NET_IMAGE_TIMEOUT=20000;

	/*下列密度(dpi)参照DisplayMetrics常量定义*/
	public static final int DENSITY_DEFAULT=DisplayMetrics.DENSITY_DEFAULT;

	/**
	 * These density values mirror the platform constants for callers; none of the methods below
	 * read them.
	 */
	public static final int DENSITY_LOW=DisplayMetrics.DENSITY_LOW;

	public static final int DENSITY_MEDIUM=DisplayMetrics.DENSITY_MEDIUM;

	public static final int DENSITY_HIGH=DisplayMetrics.DENSITY_HIGH;

	/**菜单图片默认分辨率*/
	public static final String MENU_IMAGE_DEF_RESOLUTION="800x480";	

	/**
	 * Uses the recycling form, so the caller's bitmap is recycled whenever a distinct scaled copy
	 * is made.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,float ratio){
		return scaleBitmap(bitmap, ratio,true);
	}
	
  /**
     * Try to scale the bitmap by the specified ratio.
     * @param bitmap The bitmap to scale.
     * @param ratio The scale ratio.
     * @param isRecycleOldBitmap Whether to recycle the original bitmap after a new one is created.
     * @return The bitmap which scale success or no change.
     */
	public static Bitmap scaleBitmap(Bitmap bitmap,float ratio,boolean isRecycleOldBitmap){
		// Kept as the input so a null bitmap or a negative ratio returns the argument untouched
		// and unrecycled.
		Bitmap newBitmap=bitmap;
		if(bitmap!=null&&!(ratio<0)){
			// Adding 0.5 before the int cast rounds to nearest: a 101 px side at ratio 0.5 gives
			// (int)(50.5 + 0.5) = 51. A ratio of 0 gives a 0 size, which the platform rejects;
			// that exception is caught below and the original comes back.
			int width=(int)(bitmap.getWidth()*ratio+0.5);
			int height=(int)(bitmap.getHeight()*ratio+0.5);
			Bitmap tempBM=null;
			try{
                 // For an immutable source at ratio 1 the platform can return the same instance,
                 // which is why the recycle test below compares references.
                 tempBM=Bitmap.createScaledBitmap(bitmap,width, height, true);
            }catch(OutOfMemoryError oom){
                if(Logging.isDebugLogging()){
                    Logging.d(TAG, "scaleBitmap OutOfMemoryError",oom);
                }
			}catch (Exception e) {
                if(Logging.isDebugLogging()){
                    Logging.d(TAG, "scaleBitmap Exception",e);
                }
            }
			//新bitmap创建成功且与原图不同时才回收原图
			if(isRecycleOldBitmap && tempBM != null && tempBM != bitmap){
				recycleBitmap(bitmap);
			}
			// Any failure falls back to the unrecycled source, so a caller cannot tell a failed
			// scale from a no-op by the result alone.
			if(tempBM == null){
				tempBM=bitmap;
			}
			return tempBM;
		}
		return newBitmap;
	}
	
	/**
	 * 从网络加载一张图片
	 * @param url 图片的网络地址(http地址)
	 * @return 网络图片, null: 加载失败
	 */
	public static Bitmap loadBitmapFromUrl(String url) {
		Bitmap bm = null;
		if (!TextUtils.isEmpty(url)) {
			// Both timeout arguments get the same LOAD_NET_IMAGE_TIMEOUT value; a null stream
			// means the request produced nothing and the method returns null.
			InputStream is = HttpUtils.simpleReadHttpInputStream(url, LOAD_NET_IMAGE_TIMEOUT, LOAD_NET_IMAGE_TIMEOUT);
			if(is!=null){
				// Decoding with catchException true turns an out-of-memory or decode failure into
				// null instead of throwing, so the close below still runs.
				bm = createBitmapFromIs(is, null, true);
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bm;
	}

	/**
	 * 将图片保存到本地文件系统中
	 * @param bm 需要保存的bitmap
	 * @param absolutePath 绝对路径
	 * @param picName 图片名
	 * @param isHighDefinition true:用PNG保存; false:用JPEG保存
	 */
	public static void saveBitmapToFile(Bitmap bm, String absolutePath, 
			String picName, boolean isHighDefinition){
		// Delegates with recycling on, so bm must not be used after this call once a write was
		// attempted.
		saveBitmapToFile(bm, absolutePath, picName, isHighDefinition,true);
	}
	
	/**
	 * 将图片保存到本地文件系统中
	 * @param bm 需要保存的bitmap
	 * @param absolutePath 绝对路径
	 * @param picName 图片名
	 * @param isHighDefinition true:用PNG保存; false:用JPEG保存
	 */
	public static void saveBitmapToFile(Bitmap bm, String absolutePath, 
			String picName, boolean isHighDefinition,boolean isRecycleOldBitmap){
		// PNG is lossless and ignores the quality hint, so 100 only matters for symmetry; the JPEG
		// path gets 50.
		int quality = isHighDefinition?100:50;
		saveBitmapToFile(bm, absolutePath, picName, isHighDefinition, quality,isRecycleOldBitmap);
	}
	
	/**
	 * 将图片保存到本地文件系统中
	 * @param bm 需要保存的bitmap
	 * @param absolutePath 绝对路径
	 * @param picName 图片名
	 * @param isHighDefinition true:用PNG保存; false:用JPEG保存
	 * @param quality 质量
	 */
	public static void saveBitmapToFile(Bitmap bm, String absolutePath, 
			String picName, boolean isHighDefinition, int quality, boolean recycle){
		// A null bitmap or an empty directory or file name makes the whole call a no-op, and the
		// bitmap is then not recycled either.
		if(bm!=null&&!TextUtils.isEmpty(absolutePath)&&!TextUtils.isEmpty(picName)){
			File directory = new File(absolutePath);
			if(!directory.exists()){
				// If the directory cannot be made, opening the stream below throws
				// FileNotFoundException, which is swallowed; recycling still happens in the
				// finally.
				directory.mkdirs();
			}
			File picFile= new File(directory, picName);
			// An existing file is never overwritten: the method returns without writing and
			// without recycling bm, even when recycle is true.
			if(!picFile.exists()){
				FileOutputStream fos = null;
				try {
					picFile.createNewFile();
					fos = new FileOutputStream(picFile);
					if (isHighDefinition) {
						bm.compress(Bitmap.CompressFormat.PNG, quality, fos);
					} else {
						bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					}
					fos.flush();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}finally{
					// The finally runs after success and failure alike, so with recycle true the
					// bitmap is gone after any attempted write, including one that failed.
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					if(recycle){
						recycleBitmap(bm);
					}
				}
			}
		}
	}
	
	/**
	 * 创建一个BitmapDrawable
	 * @param inputStream 图片流数据
	 * @return 返回一个BitmapDrawable
	 */
	public static BitmapDrawable getBitmapDrawable(Context context,InputStream inputStream){
		// Decode failure gives a null bitmap and so a null drawable; a null context also yields
		// null through createBitmapDrawable.
		Bitmap bm = createBitmapFromIs(inputStream, null, true);
  		BitmapDrawable bd = bm!=null?createBitmapDrawable(context, bm):null;
  		return bd;
	}
	
	/**
	 * 从输入流中创建一个bitmap(原画质)
	 * @param is 输入流
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createBitmapFromIs(InputStream is){
		// Passes catchException false, so an OutOfMemoryError reaches the caller; data the decoder
		// cannot read still returns null rather than throwing.
		return createBitmapFromIs(is,false);
	}
	
	/**
	 * 从输入流中创建一个bitmap(原画质)
	 * @param is 输入流
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createBitmapFromIs(InputStream is,boolean catchException){
		Bitmap bitmap=null;
		// With catchException true both OutOfMemoryError and Exception are swallowed and null is
		// returned; with false, nothing is caught here.
		if(catchException){
            try {
				bitmap = BitmapFactory.decodeStream(is);
			} catch (OutOfMemoryError oom) {
				if(Logging.isDebugLogging()){
					Logging.d(TAG, "createBitmapFromIs OutOfMemoryError",oom);
				}
			} catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(TAG, "createBitmapFromIs Exception",e);
				}
			}
		}else {
			bitmap = BitmapFactory.decodeStream(is);
		}
		return bitmap;
	}
	
	/**
	 * 从输入流中创建一个bitmap(low画质 4444)
	 * @param is 输入流
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createLowBitmapFromIs(InputStream is,boolean catchException){
		Bitmap bitmap=null;
		if(catchException){
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888; it is only a
				// preference the decoder may not honor for every image.
				options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
				bitmap = BitmapFactory.decodeStream(is,null,options);
			} catch (OutOfMemoryError oom) {
				if(Logging.isDebugLogging()){
					Logging.d(TAG, "createLowBitmapFromIs OutOfMemoryError",oom);
				}
			} catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(TAG, "createLowBitmapFromIs Exception",e);
				}
			}
		}else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
			bitmap = BitmapFactory.decodeStream(is,null,options);
			
		}
		return bitmap;
	}
	
	/**
	 * 从输入流中创建一个bitmap(原画质)
	 * @param is 输入流
	 * @param options bitmap参数
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createBitmapFromIs(InputStream is,BitmapFactory.Options options,boolean catchException){
		Bitmap bitmap=null;
		if(catchException){
            try {
        		// A null options falls back to the default decode, so this form covers both plain
        		// and tuned decoding.
        		bitmap = options!=null?BitmapFactory.decodeStream(is,null,options):BitmapFactory.decodeStream(is);
        	} catch (OutOfMemoryError oom) {
        		if(Logging.isDebugLogging()){
                    Logging.d(TAG, "createBitmapFromIs OutOfMemoryError",oom);
                }
        	} catch (Exception e) {
                if(Logging.isDebugLogging()){
                    Logging.d(TAG, "createBitmapFromIs Exception",e);
                }
        	}
		}else {
			bitmap = options!=null?BitmapFactory.decodeStream(is,null,options):BitmapFactory.decodeStream(is);
		}
		return bitmap;
	}
	
	/**
	 * 从本地文件系统中创建一个bitmap(原画质)
	 * @param picPath 图片的绝对路径
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createBitmapFromFile(String picPath){
		return createBitmapFromFile(picPath,false);
	}
	
	/**
	 * 从本地文件系统中创建一个bitmap(原画质)
	 * @param picPath 图片的绝对路径
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createBitmapFromFile(String picPath, boolean catchException){
		Bitmap bitmap=null;
		// An empty or null path returns null without touching the file system, whatever
		// catchException says.
		if(!TextUtils.isEmpty(picPath)){
			if(catchException){
				try {
					bitmap = BitmapFactory.decodeFile(picPath);
				} catch (OutOfMemoryError oom) {
					if(Logging.isDebugLogging()){
						Logging.d(TAG, "createBitmapFromFile OutOfMemoryError", oom);
					}
				} catch (Exception e) {
					if(Logging.isDebugLogging()){
						Logging.d(TAG, "createBitmapFromFile Exception", e);
					}
				}
			} else{
				bitmap = BitmapFactory.decodeFile(picPath);
			}
		}
		return bitmap;
	}
	
	/**
	 * 从本地文件系统中创建一个bitmap(low画质 4444)
	 * @param picPath 图片的绝对路径
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createLowBitmapFromFile(String picPath){
		// Uses catchException false, so an OutOfMemoryError propagates to the caller.
		return createLowBitmapFromFile(picPath,false);
	}
	
	/**
	 * 从本地文件系统中创建一个bitmap(low画质 4444)
	 * @param picPath 图片的绝对路径
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createLowBitmapFromFile(String picPath, boolean catchException){
		Bitmap bitmap=null;
		if(!TextUtils.isEmpty(picPath)){
			// Same options setup in both branches; only whether errors are caught differs.
			if(catchException){
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					bitmap = BitmapFactory.decodeFile(picPath,options);
				} catch (OutOfMemoryError oom) {
					if(Logging.isDebugLogging()){
						Logging.d(TAG, "createLowBitmapFromFile OutOfMemoryError", oom);
					}
				} catch (Exception e) {
					if(Logging.isDebugLogging()){
						Logging.d(TAG, "createLowBitmapFromFile Exception", e);
					}
				}
			} else{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				bitmap = BitmapFactory.decodeFile(picPath,options);
			}
		}
		return bitmap;
	}
	
	/**
	 * 从本地文件系统中创建一个bitmap(原画质)
	 * @param picPath 图片的绝对路径
	 * @param options bitmap参数
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createBitmapFromFile(String picPath,BitmapFactory.Options options,boolean catchException){
		Bitmap bitmap=null;
		// Null options decodes with defaults, as in the stream variant.
		if(!TextUtils.isEmpty(picPath)){
			if(catchException){
				try {
					bitmap = options!=null?BitmapFactory.decodeFile(picPath,options):
						BitmapFactory.decodeFile(picPath);
				} catch (OutOfMemoryError oom) {
					if(Logging.isDebugLogging()){
						Logging.d(TAG, "createBitmapFromFile OutOfMemoryError", oom);
					}
				} catch (Exception e) {
					if(Logging.isDebugLogging()){
						Logging.d(TAG, "createBitmapFromFile Exception", e);
					}
				}
			} else{
				bitmap = options!=null?BitmapFactory.decodeFile(picPath,options):
					BitmapFactory.decodeFile(picPath);
			}
		}
		return bitmap;
	}

	/**
	 * 复制一个drawable,原drawable会被回收
	 * @param drawable
	 * @return 新的drawable, null: 复制失败
	 */
	public static Drawable cloneDrawable(Drawable drawable){
		// Passes true, so the original may be recycled once the copy no longer shares its bitmap.
		return cloneDrawable(drawable, true);
	}
	
	/**
	 * 复制一个drawable
	 * @param drawable
	 * @param isRecycleOldBitmap 是否回收原drawable
	 * @return 新的drawable, null: 复制失败
	 */
	public static Drawable cloneDrawable(Drawable drawable, boolean isRecycleOldBitmap){
		Drawable newDrawable = null;
		if(drawable != null){
			// Drawables that expose no ConstantState cannot be cloned this way; the result is then
			// null and the original is untouched.
			Drawable.ConstantState constantState = drawable.getConstantState();
			if(constantState != null){
				// mutate() gives the copy its own state, so later changes such as alpha or color
				// filters on it do not show through on the original.
				newDrawable = constantState.newDrawable().mutate();
				// 新drawable不再引用原bitmap时才回收原drawable
				if(!hasSameBitmap(newDrawable, drawable) && isRecycleOldBitmap){
					recycleDrawable(drawable);
				}
			}
		}
		return newDrawable;
	}

	/**
	 * 根据一个bitmap创建一个bitmapDrawable
	 * 
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static BitmapDrawable createBitmapDrawable(Context context,
			Bitmap bitmap) {
		// Null bitmap or null context gives null instead of a drawable.
		return (bitmap==null||context == null)?null:new BitmapDrawable(context.getResources(),
				bitmap);
	}
	
	/**
	 * 根据一个bitmap创建一个NinePatchDrawable
	 * 
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static NinePatchDrawable createNinePatchDrawable(Context context,
			Bitmap bitmap,byte[] chunks,Rect padding,String srcName) {
		// Only bitmap is checked; chunks, padding and srcName go straight into the
		// NinePatchDrawable constructor.
		return (bitmap!=null)?new NinePatchDrawable(context.getResources(),
				bitmap,chunks,padding,srcName):null;
	}

	/**
	 * 从assets或本地文件系统中创建一个bitmap
	 * @param context 从assets读取时必须非空
	 * @param path 图片路径
	 * @param isInAssets true:从assets读取; false:从文件读取
	 * @param argb8888 true:原画质; false:low画质 4444
	 * @return null:加载bitmap失败
	 */
	public static Bitmap createBitmapForPath(Context context, String path, boolean isInAssets, boolean argb8888){
		Bitmap bitmap = null;
		// Reading from assets needs a Context; an empty path, or isInAssets with a null context,
		// returns null without opening anything.
		if(!TextUtils.isEmpty(path) && (!isInAssets || context != null)){
			InputStream is = null;
			try {
				if(isInAssets){
					is = context.getAssets().open(path);
				}else {
					is = new FileInputStream(path);
				}
				// Decoding uses catchException false, so an OutOfMemoryError passes the
				// IOException handler and reaches the caller, while the finally still closes the
				// stream.
				if(argb8888){
					bitmap = createBitmapFromIs(is, false);
				}else {
					bitmap = createLowBitmapFromIs(is, false);
				}
			} catch (IOException e) {
			} finally {
				// The stream is closed here in every case, because neither decoder closes what it
				// is given.
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}
    
    /**
     * Create a new instance of a BitmapFactory.
     * 
     * @param picturePath The pic path to save pos information.
     * @param option The Bitmap create option.
     * @return A bitmap object,if create fail then return null.
     */
	public static Bitmap createBitmapFromFile(String picturePath, BitmapFactory.Options option) {
		// Unlike the three-argument form there is no empty-path check, and a null option decodes
		// with defaults; any failure, including out of memory, yields null.
		try {
			return BitmapFactory.decodeFile(picturePath, option);
		}catch(OutOfMemoryError oom){
		    if(Logging.isDebugLogging()){
		        Logging.d(TAG, "createBitmapFromFile OutOfMemoryError",oom);
		    }
		}catch (Exception e) {
	        if(Logging.isDebugLogging()){
	            Logging.d(TAG, "createBitmapFromFile Exception",e);
	        }
		}
		return null;
	}
    
	/**
	  * 求压缩倍数 保证手机解析图片不OOM，快速压缩取得bitmap 
	  * 
	  * @param options
	  * @param minSideLength
	  * @param maxNumOfPixels
	  * @return
	  */	
	 public static int computeSampleSize(BitmapFactory.Options options,
	   int minSideLength, int maxNumOfPixels) {
	  // The estimate is rounded up to a power of two while it is at most 8, and to a multiple of 8
	  // above that: 3 gives 4, 5 gives 8, 9 gives 16, 17 gives 24. An estimate of 0 from null
	  // options becomes 1.
	  int initialSize = computeInitialSampleSize(options, minSideLength,
	    maxNumOfPixels);
	  int roundedSize;
	  // Powers of two match how the decoder applies inSampleSize, so the value asked for is the
	  // one actually used.
	  if (initialSize <= 8) {
	   roundedSize = 1;
	   while (roundedSize < initialSize) {
	    roundedSize <<= 1;
	   }
	  } else {
	   // Adding 7 before the integer division rounds up to the next multiple of 8: 13 gives (20 /
	   // 8) * 8 = 16.
	   roundedSize = (initialSize + 7) / 8 * 8;
	  }
	  return roundedSize;
	 }

	/**
	  * @param options 用来存放该位图的相关像素信息
	  * @param minSideLength 自定义的规定的最小的边长
	  * @param maxNumOfPixels 自定义的像素规定最大值，前者和后者表现的都是压缩系数
	  * @return 返回需要系数
	  * */
	 private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){		 
		 int ret = 0;
		 // Null options yields 0, which computeSampleSize turns into a sample size of 1.
		 if (options == null) {
			 return 0;
		 }else {
			 // outWidth and outHeight must already hold the source size, as a bounds-only decode
			 // fills them; -1 for either limit means that limit is off.
			 double w = options.outWidth;
			 double h = options.outHeight;
			 // Smallest factor that keeps the pixel count under the cap: 4000x3000 with a cap of
			 // 1,000,000 gives ceil(sqrt(12)) = 4.
			 int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h/maxNumOfPixels));
			 // Largest factor that keeps both sides at least minSideLength: 4000x3000 with 500
			 // gives min(8, 6) = 6; with the limit off the cap is 128.
			 int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h /minSideLength));
			 // When the two bounds conflict, the pixel cap wins and lowerBound is returned.
			 if (upperBound < lowerBound) {
				 return lowerBound;
			 }else { 
				 // With the numbers above (lower 4, upper 6) a set minSideLength wins and 6 is
				 // returned, which computeSampleSize rounds to 8.
				 if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
					 ret = 1;
				 }else if (minSideLength != -1) {
					 ret = upperBound;
				 }else {
					 ret = lowerBound;
				 }
			 }
		 }
		 return ret;

	 }

	/**
	 * 获取一个合适的drawable
	 * 
	 * @param context
	 * @param corearea
	 *            Rect 需要裁剪的所占内容路径
	 * @param drawable
	 *            Drawable 需要裁剪的drawable
	 * @param corewidth
	 *            int 最终需要的宽
	 * @param coreheight
	 *            int 最终需要的高
	 * @return Drawable 合适的且结尾居中裁剪的图片
	 */
	public static Drawable getSuitDrawable(final Context context, Rect corearea,
			Drawable drawable, int corewidth, int coreheight) {
		// corearea must be non-null and only its left and top are used; the crop size comes from
		// corewidth and coreheight, and the drawable's bitmap is recycled once the crop succeeds.
		return drawableCrop(context, drawable, corearea.left, corearea.top, corewidth, coreheight);
	}
	
	/**
	 * 获取一个合适的drawable
	 * 
	 * @param context
	 * @param leftx
	 *            int 需要裁剪的左边位置
	 * @param topy
	 *            int 需要裁剪的上边位置
	 * @param drawable
	 *            Drawable 需要裁剪的drawable
	 * @param corewidth
	 *            int 最终需要的宽
	 * @param coreheight
	 *            int 最终需要的高
	 * @return Drawable 合适的且结尾居中裁剪的图片
	 */
	public static Drawable getSuitDrawable(final Context context, int leftx,
			int topy, Drawable drawable, int corewidth, int coreheight) {
		// A null drawable comes back as null; a drawable that is not a BitmapDrawable also ends as
		// null because drawableCrop finds no bitmap.
		if (drawable != null) {
			Drawable temp = drawable;
			drawable.setBounds(0, 0, corewidth, coreheight);
			drawable = drawableCrop(context, temp, leftx, topy, corewidth, coreheight);
		}
		return drawable;
	}
	
	/**
	 * 获取一个合适的bitmap
	 * 
	 * @param leftx
	 *            int 需要裁剪的左边位置
	 * @param topy
	 *            int 需要裁剪的上边位置
	 * @param bitmap
	 *            Bitmap 需要裁剪的bitmap
	 * @param corewidth
	 *            int 最终需要的宽
	 * @param coreheight
	 *            int 最终需要的高
	 * @return Bitmap 合适的裁剪的图片
	 */
	public static Bitmap getSuitBitmap(int leftx, int topy, Bitmap bitmap,
			int corewidth, int coreheight,boolean isRecycle) {
		// isRecycle is passed down to corpBitmap, which recycles the source only after a
		// successful crop.
		return bitmapCrop(bitmap, leftx, topy, corewidth, coreheight,isRecycle);
	}
	
	public static Bitmap getSuitBitmap(int leftx, int topy, Bitmap bitmap,
			int corewidth, int coreheight) {
		// Defaults to recycling the source bitmap.
		return getSuitBitmap(leftx, topy, bitmap,
			corewidth, coreheight,true);
	}

	/**
	 * 缩放一个Drawable并返回一个newdrawable
	 * 
	 * @param context
	 * @param drawable
	 * @param ratio
	 * @return
	 */
	public static Drawable zoomDrawable(Context context, Drawable drawable,
			float ratio) {
		// A non-bitmap drawable gives a null bitmap, zoomBitmap returns that same null, and the
		// original drawable is returned. On success the original bitmap is not recycled, so both
		// stay in memory.
		Bitmap orgBm = drawableToBitmap(drawable);
		Bitmap bm = zoomBitmap(orgBm, ratio);
		return (bm != orgBm) ? createBitmapDrawable(context, bm) : drawable;
	}

	/**
	 * 缩放一个bitmap,内存不足时返回原bitmap
	 * 
	 * @param bitmap
	 * @param ratio
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float ratio) {
		// Null in gives null out; every other case returns either a new bitmap or the original.
		if (bitmap == null) {
			return null;
		}
		Bitmap bmpOrg = bitmap;
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// Both axes use the same factor, so the aspect ratio is kept: 300x200 at 0.5 becomes
			// 150x100.
			float scaleWidth = 1;
			float scaleHeight = 1;
			scaleWidth = scaleWidth * ratio;
			scaleHeight = scaleHeight * ratio;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// Only OutOfMemoryError is caught, and then the original is returned; any other
			// exception from createBitmap reaches the caller. For an immutable source at ratio 1
			// the same instance can come back.
			bmpOrg = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		} catch (OutOfMemoryError e) {

		}
		return bmpOrg;
	}

	/**
	 * 截取drawable,内部回收原drawable的bitmap
	 * 
	 * @param context
	 * @param drawable
	 * @param leftx
	 * @param topy
	 * @param width
	 * @param height
	 * @return
	 */
	public static Drawable drawableCrop(final Context context,
			Drawable drawable, int leftx, int topy, int width, int height) {
		// The crop recycles the drawable's bitmap through corpBitmap's default, so the input
		// drawable should not be drawn afterwards.
		Bitmap orImg = drawableToBitmap(drawable);
		Bitmap desImg = corpBitmap(orImg, leftx, topy, width, height);
		return createBitmapDrawable(context, desImg);
	}

	/**
	 * 截取Bitmap,内部回收
	 * 
	 * @param context
	 * @param orbitmap
	 * @param leftx
	 * @param topy
	 * @param width
	 * @param height
	 * @return
	 */
	public static Drawable drawableCrop(final Context context,
			Bitmap orbitmap, int leftx, int topy, int width, int height) {
		// Same as above but takes the bitmap directly; it is recycled once the crop succeeds.
		Bitmap desImg = corpBitmap(orbitmap, leftx, topy, width, height);
		return createBitmapDrawable(context, desImg);
	}
	
	/**
	 * 截取bitmap,内部回收原bitmap
	 * 
	 * @param bitmap
	 * @param initx
	 * @param inity
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap bitmapCrop(Bitmap bitmap, int initx, int inity,
			int width, int height) {
		// Defaults to recycling the source.
		return bitmapCrop(bitmap,initx,inity,width,height,true);
	}
	
	/**
	 * 截取bitmap
	 * 
	 * @param bitmap
	 * @param initx
	 * @param inity
	 * @param width
	 * @param height
	 * @param isRecycle 是否回收原bitmap
	 * @return
	 */
	public static Bitmap bitmapCrop(Bitmap bitmap, int initx, int inity,
			int width, int height,boolean isRecycle) {
		// Forwards unchanged, so the cropped bitmap is always RGB_565 whatever the source config.
		return corpBitmap(bitmap, initx, inity, width, height,isRecycle);
	}

	/**
	 * 裁剪bitmap
	 * 
	 * @param bitmap
	 * @param srcLeft
	 * @param srcTop
	 * @param corpWith
	 * @param corpHeight
	 * @return
	 */
	public static Bitmap corpBitmap(Bitmap bitmap, int srcLeft, int srcTop,
			int corpWith, int corpHeight) {
		// Defaults to recycling the source after drawing.
		return corpBitmap(bitmap, srcLeft, srcTop,corpWith, corpHeight,true);
	} 
	
	/**
	 * 裁剪bitmap
	 * 创建一个RGB_565的空白bitmap，再将原图对应区域画上去
	 * @param bitmap
	 * @param srcLeft
	 * @param srcTop
	 * @param corpWith
	 * @param corpHeight
	 * @return
	 */
	public static Bitmap corpBitmap(Bitmap bitmap, int srcLeft, int srcTop,
			int corpWith, int corpHeight,boolean isRecycle) {
	    // Null in gives null out, before any allocation.
	    if(bitmap==null){
	        return null;
	    }
		int dstLeft = 0;
		int dstTop = 0;
		Bitmap corpBitmap = null;
		try {
			// A width or height of 0 or less makes createBitmap throw IllegalArgumentException,
			// caught below, so the source is returned unchanged.
			corpBitmap = Bitmap.createBitmap(corpWith, corpHeight,
					Bitmap.Config.RGB_565);// 使用RGB_565降低内存占用
		}catch (OutOfMemoryError oom) {
			if(Logging.isDebugLogging()){
				Logging.d(TAG, "corpBitmap OutOfMemoryError",oom);
			}
			// On any allocation failure the source comes back unrecycled, whatever isRecycle says.
			return bitmap;
		}catch(Exception e){
			if(Logging.isDebugLogging()){
				Logging.d(TAG, "corpBitmap Exception", e);
			}
			return bitmap;
		}
		Canvas canvas = new Canvas(corpBitmap);
		Paint paint = new Paint();
		// Destination and source rectangles have the same size, so pixels are copied 1:1 from the
		// area starting at (srcLeft, srcTop).
		Rect dstRect = new Rect(dstLeft, dstTop, dstLeft + corpWith, dstTop
				+ corpHeight);
		Rect srcRect = new Rect(srcLeft, srcTop, srcLeft + corpWith, srcTop
				+ corpHeight);
		// 设置数据的边界
		RectF rectF = new RectF(dstRect);
		// 当矩形四个角为0时画一个普通的矩形
		int roundPX = 0;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// With radius 0 this fills the whole destination with the paint color; SRC_IN then keeps
		// the bitmap's pixels only where that shape was drawn, which here is the entire area, so
		// the result is a plain rectangular copy.
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		// Recycling comes only after drawBitmap, because the canvas reads the source pixels during
		// that call.
		if(isRecycle){
			recycleBitmap(bitmap);
		}
		return corpBitmap;
	}

	/**
	 * 将一个drawable转化成bitmap 不能根据bitmap是否相等判断是否回收
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The returned Bitmap is the one the drawable itself draws, so recycling it leaves the
		// drawable unusable; any non-BitmapDrawable gives null.
		if (drawable == null || !(drawable instanceof BitmapDrawable)) {
			return null;
		}
		return ((BitmapDrawable)drawable).getBitmap();
	}

	/**
	 * 回收drawable的bitmap
	 *
	 * @param drawable
	 */
	public static void recycleDrawable(Drawable drawable) {
		// setCallback(null) detaches the drawable from whatever was listening for redraws after
		// its bitmap is freed; other drawable types are left alone.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			recycleBitmap(bitmap);
			drawable.setCallback(null);
		}
	}

	/**
	 * 对比两个drawable对象是否是引用同一个bitmap来着
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean hasSameBitmap(Drawable d1, Drawable d2) {
		boolean b = false;
		// The same reference, including both null, counts as true; one null or any drawable that
		// is not a BitmapDrawable counts as false; otherwise the two Bitmap references are
		// compared.
		if (d1 != d2) {
			if (d1 != null && d2 != null) {
				if (d1 instanceof BitmapDrawable
						&& d2 instanceof BitmapDrawable) {

					b = ((BitmapDrawable) d1).getBitmap() == ((BitmapDrawable) d2)
							.getBitmap();
				} else {
					b = false;
				}
			} else {
				b = false;
			}
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * 截取或拉伸得到目标图片需要的适合比率
	 * 
	 * @param picwidth
	 * @param picheight
	 * @param imewidth
	 * @param imeheight
	 * @param full
	 * @return
	 */
	public static float getSuitRatio(int picwidth, int picheight,
			float imewidth, float imeheight, boolean full) {
		// Picture 1000x500 into 480x320 gives 0.48 and 0.64; full picks 0.64 so the scaled image
		// covers the target and is then cropped, otherwise 0.48 so it fits inside.
		float widthratio = (float) imewidth / picwidth;
		float heightratio = (float) imeheight / picheight;
		return full ? Math.max(widthratio, heightratio) : Math.min(
				widthratio, heightratio);
	}

	/**
	 * 从Uri中获取bitmap
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		// A null context throws NullPointerException here, which the Exception handler turns into
		// null, as it does for unreadable content and out-of-memory errors.
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					context.getContentResolver(), uri);
		}catch(OutOfMemoryError oom){
			if(Logging.isDebugLogging()){
				Logging.d(TAG, "getBitmapFromUri OutOfMemoryError",oom);
			}
		}catch(Exception e){
			if(Logging.isDebugLogging()){
				Logging.d(TAG, "getBitmapFromUri Exception",e);
			}
		}
		return bitmap;
	}

	/**
	 *(按每像素16位固定计算 bitmap当前所占内存大小)
	 * @param bitmapwidth
	 * @param bitmapheight
	 * @return
	 */
	private static long getBitmapBytes(int bitmapwidth, int bitmapheight) {
		// Always counts 2 bytes per pixel, whatever the bitmap's real config: 100x50 gives
		// 100*50*16/8 = 10,000. Casting to long first keeps large sizes from overflowing int.
		return ((long) bitmapwidth * bitmapheight * 16l) / 8l;
	}
	
	/**
	 * 计算bitmap当前所占内存大小
	 * @param bitmap
	 * @return 返回占的字节数
	 */
	public static long getBitmapBytes(Bitmap bitmap){
		// A null bitmap counts as 0 bytes.
		return bitmap==null ? 0 : getBitmapBytes(bitmap.getWidth(),bitmap.getHeight());
	}
	
	/**
	 * 检查是否可能OOM
	 * @param bytes
	 * @return
	 */
	public static boolean checkBytesOOM(long bytes) {
		// This returns true only when bytes is strictly above DALVIK_MAX_MEMORY (8192). A 64x64
		// bitmap counts as 8192 bytes and returns false.
		return bytes > DALVIK_MAX_MEMORY;
	}

	public static Bitmap changeBitmapColor(Bitmap bitmap, int desColor){
		// Defaults to recycling the source when a new bitmap is made.
		return changeBitmapColor(bitmap, desColor, true);
	}
	
	/**
	 * 将bitmap中非透明的像素转为指定颜色
	 *
	 *@param bitmap
	 *@param desColor
	 *@return bitmap
	 */
	public static Bitmap changeBitmapColor(Bitmap bitmap, int desColor, boolean isRecycleOldBitmap) {
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// One int per pixel in row-major order, matching the stride w passed to createBitmap
			// below.
			int[] array = new int[w * h];
			int n = 0;
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					// getPixel takes (x, y), so j is the column and i the row, and n advances row
					// by row.
					int color = bitmap.getPixel(j, i);
					// Only pixels exactly 0 keep their value; every other pixel, even a partly
					// transparent one, becomes desColor with desColor's own alpha, so 0x80FF0000
					// and 0x00FFFFFF are both replaced.
					if (color != 0x00000000) {
						color = desColor;
					}
					array[n] = color;
					n++;
				}
			}
			Bitmap tempBM=null;
			try{
                 // The result is always ARGB_8888, whatever the source config.
                 tempBM=Bitmap.createBitmap(array, w, h, Bitmap.Config.ARGB_8888);
            }catch(OutOfMemoryError oom){
                if(Logging.isDebugLogging()){
                    Logging.d(TAG, "changeBitmapColor OutOfMemoryError",oom);
                }
            }catch (Exception e) {
                if(Logging.isDebugLogging()){
                    Logging.d(TAG, "changeBitmapColor Exception",e);
                }
            }
            // As in scaleBitmap, the source is recycled only when a distinct new bitmap exists.
            if(isRecycleOldBitmap && tempBM != null && tempBM != bitmap){
                recycleBitmap(bitmap);
            }
            // On failure the original comes back unrecycled.
            if(tempBM == null){
                tempBM=bitmap;
            }
            return tempBM;
		}
		return null;
	}

	/**
	 * 从drawable中获取当前正中心的颜色 drawable为null时返回0
	 * @param drawable
	 * @return
	 */
	public static int getCenterColorFromDrawable(Drawable drawable){
		int colorint = 0;
		if(drawable == null){
			return colorint;
		}
		// A BitmapDrawable is sampled directly at the integer center of its bitmap: a 5x4 bitmap
		// is read at (2, 2).
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			int pot = bitmap.getPixel(bitmap.getWidth()/2, bitmap.getHeight()/2);
			colorint =  pot; 
		} else {
			// Any other drawable is rendered into a 4x4 bitmap and sampled at (2, 2), so gradients
			// and shapes give their color near the middle.
			int bitmapWidth = 4;
			int bitmapHeight = 4;
			// -1 is PixelFormat.OPAQUE, so opaque drawables use RGB_565 and all others keep alpha
			// with ARGB_8888.
			Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
			drawable.draw(canvas);
			int pot = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			colorint = pot;
			// The color has already been read into an int, so the scratch bitmap can be freed
			// before returning.
			recycleBitmap(bitmap);
		}
		return colorint;
	}

	/**
	 * 转换原图为灰度图, 由于原图色彩太多,所以使用ARGB_4444格式 
	 * 
	 * @param bitmap
	 * @return 
	 */
	public static Bitmap toGrayImage(Bitmap bitmap) {
		// Defaults to recycling the source once the gray copy exists.
		return toGrayImage(bitmap,true);
	}
	
	/**
	 * 转换原图为灰度图, 由于原图色彩太多,所以使用ARGB_4444格式 
	 * 
	 * @param bitmap
	 * @return 
	 */
	public static Bitmap toGrayImage(Bitmap bitmap,boolean isRecycleOldBitmap) {
		if(bitmap == null){
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap grayImg=null;
		try{
	        // 创建一个同样大小的位图, 由于原图色彩太多,所以使用ARGB_4444格式
			grayImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
	        // Drawing onto a canvas writes into grayImg, so no extra copy is needed.
	        Canvas canvas = new Canvas(grayImg);
	        Paint paint = new Paint();
	        ColorMatrix colorMatrix = new ColorMatrix();
	        // 设置饱合度为0, 是灰色, 1=原图
	        colorMatrix.setSaturation(0);
	        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
	        // A zero-saturation ColorMatrix maps each pixel to a weighted gray of its RGB and
	        // leaves alpha as it was.
	        paint.setColorFilter(colorMatrixFilter);
	        // Drawing at (0, 0) onto a same-size bitmap copies the whole image through the filter.
	        canvas.drawBitmap(bitmap, 0, 0, paint);
		}catch(OutOfMemoryError oom){
			if(Logging.isDebugLogging()){
				Logging.d(TAG, "toGrayImage OutOfMemoryError",oom);
			}
		}catch (Exception e) {
			if(Logging.isDebugLogging()){
				Logging.d(TAG, "toGrayImage Exception",e);
			}
		}
		// The source is freed only after a distinct gray bitmap exists; on failure the original is
		// returned as is.
		if(isRecycleOldBitmap && grayImg != null && grayImg != bitmap){
			recycleBitmap(bitmap);
		}
		if(grayImg == null){
			grayImg = bitmap;
		}
        return grayImg;
	}

	public static void recycleBitmap(Bitmap bitmap){
		// The isRecycled check makes a second call on the same bitmap harmless, and null is
		// ignored.
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	/**
	 * 按指定宽高缩放图片.原始图片将会被回收
	 * @param bitmapOrg
	 * @param mwidth
	 * @param mheight
	 * @return
	 */
	public static Bitmap resizeImage(Bitmap bitmapOrg,int mwidth,int mheight){
		if(bitmapOrg==null){
			return null;
		}
		// A non-positive target size returns the input unchanged and unrecycled.
		if(mwidth<=0||mheight<=0){
			return bitmapOrg;
		}
		int width = bitmapOrg.getWidth();  
        int height = bitmapOrg.getHeight();  
        // Each axis scales on its own, so the aspect ratio can change: 200x100 to 100x100 uses 0.5
        // and 1.0.
        float scaleWidth = ((float)mwidth) / width;  
        float scaleHeight = ((float)mheight) / height;  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        // Nothing is caught here, so an OutOfMemoryError propagates and the original is left
        // unrecycled.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,  
                          width, height, matrix, true);
        // For an immutable source already at the target size createBitmap can return the same
        // instance; this check keeps the result from being recycled.
        if(resizedBitmap != bitmapOrg){
        	bitmapOrg.recycle();
        }
        return resizedBitmap;
	}
	
	/**
	 * png转jpg,在原路径后追加.jpg保存
	 * 
	 * @param src
	 * @return
	 */
	public static String changePngToJpg(String src){
		// Starts as src so an empty path or an undecodable file returns the input path.
		String destFilePngName=src;
		if(!TextUtils.isEmpty(src)){
			// catchException is false, so an OutOfMemoryError while decoding reaches the caller.
			Bitmap bitmap = createBitmapFromFile(src, false);
			if(bitmap != null){
	    		// Once src decodes, src + ".jpg" is returned even when that file already existed,
	    		// in which case it is left as it was.
	    		destFilePngName = src+".jpg";
	    		File tfile = new File(destFilePngName);
				if(!tfile.exists()){
                    //创建空文件
				    try {
						tfile.createNewFile();
					} catch (IOException e1) {

					}
	    			//创建文件写入流
					FileOutputStream fOut = null;
	    			try {
	    				fOut = new FileOutputStream(tfile);
					} catch (FileNotFoundException e) {
						
					}
	    			
	    			// createBitmap(bitmap) can return the same immutable instance; copy(ARGB_8888,
	    			// true) yields a mutable bitmap the Canvas can draw on.
	    			Bitmap newBitmap = Bitmap.createBitmap(bitmap)
	    					                 .copy(Bitmap.Config.ARGB_8888, true);
	    			Canvas background = new Canvas(newBitmap);
				    
				    Paint proceing = new Paint();  
					// Filling white first and then drawing the source over it turns transparent
					// PNG areas white, since JPEG has no alpha.
					background.drawColor(Color.WHITE);
					background.drawBitmap(bitmap, new Matrix(), proceing);
					background.save(Canvas.ALL_SAVE_FLAG);
					background.restore();
	    			// If the stream could not be opened, nothing is written but the .jpg path is
	    			// still returned.
	    			if(fOut!=null){
	    				newBitmap.compress(Bitmap.CompressFormat.JPEG,
							100, fOut);
	    				try {
	    					fOut.flush();
						} catch (IOException e) {
							
						}
	    				try {
	    					fOut.close();
	    				} catch (IOException e) {
	    					
	    				}
	    			}
				}
			}
		}
		return destFilePngName;
	}
	
	
	/**
	 * 将bitmap为需要的图片大小
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param corearea
	 * @param isRecycleOldBitmap
	 * @return
	 */
	public static Bitmap handleCutBitmap(Bitmap bitmap,int width,int height,Rect corearea,boolean isRecycleOldBitmap){
		// bitmap and corearea must be non-null; both are dereferenced without checks.
		boolean recycleLater=false;
		int picwidth = bitmap.getWidth();
		int picheight = bitmap.getHeight();
		// Example: 1000x500 into 480x320 picks 0.64 and scales the image to 640x320.
		float ratio = getSuitRatio(picwidth, picheight, width, height,true);// 取较大的缩放比例,保证缩放后能覆盖目标尺寸,再截取
		Bitmap temp = zoomBitmap(bitmap, ratio);
		// The caller's bitmap is freed here only when asked and only if zoomBitmap produced a
		// distinct bitmap.
		if(isRecycleOldBitmap && temp != null && temp != bitmap){
			recycleBitmap(bitmap);
		}
		// 缩放生成的新bitmap在裁剪后可以回收
		if(temp != null && temp != bitmap){
			// The scaled copy is owned by this method, so recycleLater lets the crop free it once
			// the final piece is cut.
			bitmap = temp;
			recycleLater=true;
		}
		Rect rationcore = new Rect(); // 放大之后对角线所对应的边框
		// The core rectangle is scaled into the zoomed bitmap's coordinates: (100, 50, 600, 450)
		// at 0.64 becomes (64, 32, 384, 288), so corewidth is 320 and coreheight 256.
		rationcore.left = (int) (corearea.left * ratio);
		rationcore.top = (int) (corearea.top * ratio);
		rationcore.right = (int) (corearea.right * ratio);
		rationcore.bottom = (int) (corearea.bottom * ratio);
		int corewidth = rationcore.right - rationcore.left;
		int coreheight = rationcore.bottom - rationcore.top;
		// 初始化计算参数
		boolean islength;// 判断是按照长方向还是短方向来截取
		int notcoreone, notcoretwo, cropcoreduration;// 左边，右边，和需要裁剪的长度
		// If the target width equals the scaled width, width was the binding side and the excess
		// is vertical; otherwise it is horizontal. In the example 480 is not 640, so the
		// horizontal branch gives 101, 401 and 640 - 480 = 160.
		if (width == bitmap.getWidth()) {// 这里认为是长方向裁剪
			islength = true;//
			notcoreone = corearea.top + 1;
			notcoretwo = picheight - corearea.bottom + 1;
			cropcoreduration = bitmap.getHeight() - height;
		} else {
			islength = false;// 短方向
			notcoreone = corearea.left + 1;
			notcoretwo = picwidth - corearea.right + 1;
			cropcoreduration = bitmap.getWidth() - width;
		}
		// When the scaled bitmap already matches the target on the cropping axis it is returned
		// whole, without any crop.
		if (cropcoreduration == 0) {// 比例系数刚刚好,不用裁剪内容
			return bitmap;
		}
		// Continuing the example, processCutWork places the 480-wide window at 101 * 160 / (101 +
		// 401) = 32.
		return processCutWork(bitmap, width, height, rationcore,
				corewidth, coreheight, notcoreone, notcoretwo,
				cropcoreduration, islength,recycleLater);

	}
	
	/**处理所有的裁剪情况
	 * 
	 * @param bitmap
	 * @param imewidth
	 * @param imeheight
	 * @param rationcore
	 * @param corewidth
	 * @param coreheight
	 * @param notcoreleft
	 * @param notcoreright
	 * @param cropduration
	 * @return
	 */
	public static Bitmap processCutWork(Bitmap bitmap,float imewidth,float imeheight,
			Rect rationcore, int corewidth, int coreheight, int notcoreleft,
			int notcoreright, int cropduration, boolean islength) {
		// Defaults to recycling the bitmap passed in once the crop succeeds.
		return processCutWork(bitmap,imewidth,imeheight,rationcore,corewidth,coreheight,
				notcoreleft,notcoreright,cropduration,islength,true);
	}
	/**处理所有的裁剪情况
	 * 
	 * @param bitmap
	 * @param imewidth
	 * @param imeheight
	 * @param rationcore
	 * @param corewidth
	 * @param coreheight
	 * @param notcoreleft
	 * @param notcoreright
	 * @param cropduration
	 * @return
	 */
	public static Bitmap processCutWork(Bitmap bitmap,float imewidth,float imeheight,
			Rect rationcore, int corewidth, int coreheight, int notcoreleft,
			int notcoreright, int cropduration, boolean islength,boolean isRecycleOldBitmap) {
	Bitmap newbitmap;
	int cutleft = 0;
	int cuttop = 0;
	// Only the core width is compared with the target width, in both cropping directions.
	if (corewidth < imewidth) {// 核心区域比目标宽度窄
		// With no margin before the core, the window starts at the origin.
		if (notcoreleft == 0) {// 没有左边预留区
			cutleft = 0;
			cuttop = 0;
			newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
					(int)imewidth, (int)imeheight,isRecycleOldBitmap);
		} else if (notcoreright == 0) {
			if (!islength) {// 短方向没有右边预留
				// With no margin after the core, the window sits flush against the far edge by
				// offsetting the whole excess.
				cutleft = cropduration;
				cuttop = 0;
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			} else {// 长方向没有右边预留
				cutleft = 0;
				cuttop = cropduration;
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			}
		} else {// 多余量需要计算比例
			if (!islength) {
				// The excess is split in proportion to the two margins: 101 and 401 with 160 to
				// remove gives 16160 / 502 = 32 after integer division.
				cutleft = notcoreleft * cropduration
						/ (notcoreleft + notcoreright);
				cuttop = 0;
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			} else {
				cutleft = 0;
				cuttop = notcoreleft * cropduration
						/ (notcoreleft + notcoreright);
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			}
		}
	} else if (corewidth > imewidth) {// 核心区域比目标宽度宽,需要截取
		if (notcoreleft == 0) {// 没有左边预留区
			cutleft = 0;
			cuttop = 0;
			newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
					(int)imewidth, (int)imeheight,isRecycleOldBitmap);
		} else if (notcoreright == 0) {
			if (!islength) {// 短方向没有右边预留
				cutleft = cropduration;
				cuttop = 0;
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			} else {// 长方向没有右边预留
				cutleft = 0;
				cuttop = cropduration;
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			}
		} else {// 多余量需要计算比例
			// Here the margins are first taken out of the excess: margins 40 and 60 with 200 to
			// remove give croptotal 100 and an offset of 40 + 40 * 100 / 100 = 80.
			int croptotal = cropduration - notcoreleft - notcoreright;
			if (!islength) {
				cutleft = notcoreleft + notcoreleft * croptotal
						/ (notcoreleft + notcoreright);
				cuttop = 0;
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			} else {
				cutleft = 0;
				cuttop = notcoreleft + notcoreleft * croptotal
						/ (notcoreleft + notcoreright);
				newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
						(int)imewidth, (int)imeheight,isRecycleOldBitmap);
			}
		}
	} else {// 核心区域宽度与目标宽度相同,从核心区域的起始位置截取
		// The window starts at the scaled core's left edge; in the vertical case its top edge is
		// used as well.
		if (!islength) {
			cutleft = rationcore.left;
			cuttop = 0;
			newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
					(int)imewidth, (int)imeheight,isRecycleOldBitmap);
		} else {
			cutleft = rationcore.left;
			cuttop = rationcore.top;
			newbitmap = getSuitBitmap(cutleft, cuttop, bitmap,
					(int)imewidth, (int)imeheight,isRecycleOldBitmap);
		}
	}
	return newbitmap;
}

	/**
	 * Judge whether the bitmap, scaled proportionally to fit the target size, leaves a blank margin
	 * smaller than the given ratio in both directions.
	 * @param bitmapOrg
	 * @param width
	 * @param height
	 * @param mwidth
	 * @param mheight
	 * @param ratio 
	 * @return
	 */
	public static boolean isBitmapShowWithRatio(Bitmap bitmapOrg,int width,int height,int mwidth,int mheight, float ratio){
		// Uses the smaller of the two factors, so the image fits inside mwidth x mheight: 400x300
		// into 800x450 gives min(2.0, 1.5) = 1.5, so 600x450.
		float scaleWidth = ((float)mwidth) / width;  
        float scaleHeight = ((float)mheight) / height;
        scaleWidth=scaleWidth<scaleHeight?scaleWidth:scaleHeight;
        int destWidth=(int) (scaleWidth*width);
        int destheight=(int) (scaleWidth*height);
        // Each margin is measured against the scaled size and both must be strictly below ratio:
        // the example gives 200/600 = 0.33 and 0, so ratio must exceed about 0.33. The fitted side
        // always gives 0, so a ratio of 0 or less always returns false.
        return (((float)(mwidth-destWidth)/destWidth)<ratio)&&(((float)(mheight-destheight)/destheight)<ratio);
	}

	/**
	 * 本函数用来把View转为Bitmap对象
	 * @param v
	 * @return
	 */
	public static  Bitmap convertViewToBitmap(View v){
		Bitmap bitmap = null;
		try{
			// A view that has not been laid out has a zero size, which makes createBitmap throw
			// IllegalArgumentException; that is caught and null returned, but an OutOfMemoryError
			// is not caught.
			bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);
		}catch(Exception e){
		}
		return bitmap;
	}
	
}

/*
 * Static checks on external storage. A card counts as present when its state is MEDIA_MOUNTED,
 * StatFs reports at least one block, and a temporary file can be created in its root. A size check
 * compares an app's size plus ten percent with the free bytes.
 */
package com.selnolix.market.v5.manage.move;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Date;

@SuppressLint("SdCardPath")
public class SDCardCheck
{
	private static String SDCARD_PATH_MSTAR = "/mnt/sdcard";
	private static String SDCARD_PATH_REALTEK = "/sdcard";
	
	// 判断SD卡是否存在并可用
	public static boolean isExist()
    {
        boolean bExist = false;
        
        // Any exception, including from StatFs, makes the result false.
        if (ExistSDCard())
        {
        	try
        	{
            	StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            	long nTotalBlock = fs.getBlockCount();
            	if(nTotalBlock>0 && detectSDCardAvailability())
            		bExist = true;
        	}catch(Exception e)
        	{	
        	}
        }
        
        return bExist;
    }
	
	// 判断SD卡是否有充足的内存空间
    public static boolean isSufficient(long appSize)
    {
    	boolean bResult= false;
    	try
    	{
    		 // 取得SDCard文件路径
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // 获取SDCard上 每个block的SIZE
            int nBlockSize = fs.getBlockSize();
            // 获取可供程序使用的Block的数量
            int nAvailBlock = fs.getAvailableBlocks();
            
            // The product is taken as long so large cards do not overflow int. For example, 100 MB
            // (104,857,600 bytes) needs more than 115,343,360 bytes; 30,000 free blocks of 4096
            // bytes give 122,880,000, so the result is true.
            if(appSize + appSize * 0.1 < (long) nBlockSize * nAvailBlock)
            	bResult= true;           
    	}catch(Exception e)
    	{    		
    	}    	
    	
    	return bResult;
    	
    }
    
    // 判断是否存在mstar的SD卡
    private static boolean isExistMstar()
    {
        boolean bExist = false;
        
        if (ExistSDCard())
        {
        	try
        	{
            	// Only the block count is read from this fixed path; the write test still uses the
            	// external storage directory.
            	StatFs fs = new StatFs(SDCARD_PATH_MSTAR);
            	long nTotalBlock = fs.getBlockCount();
            	if(nTotalBlock>0 && detectSDCardAvailability())
            		bExist = true;
        	}catch(Exception e)
        	{	
        	}
        }
        
        return bExist;
    }
    
    private static boolean isExistRealtek()
    {
    	boolean bExist = false;
        
        if (ExistSDCard())
        {
        	try
        	{
            	StatFs fs = new StatFs(SDCARD_PATH_REALTEK);
            	long nTotalBlock = fs.getBlockCount();
            	if(nTotalBlock>0 && detectSDCardAvailability())
            		bExist = true;
        	}catch(Exception e)
        	{	
        	}
        }
        
        return bExist;
    }
    
    // 尝试在SD卡上创建临时文件以检测是否可写
    private static boolean detectSDCardAvailability()
    {
    	boolean bAvailability = false;
    	
    	try
    	{
			Date date=new Date();
	    	long nTime = date.getTime();
	    	String strLastPath=Environment.getExternalStorageDirectory().getPath();
	    	// The file name comes from the current time in milliseconds, so repeated checks use
	    	// different names.
	    	strLastPath=strLastPath + "/" +nTime + ".test";
	    	File sdcardFile=new File(strLastPath);
	    	// createNewFile returns false if the file already exists or cannot be made, and the
	    	// file is deleted whatever the result.
	    	bAvailability =sdcardFile.createNewFile();
	    	sdcardFile.delete();
		}catch(Exception e)
		{    		
		}
    	return bAvailability;
    }
	
	private static boolean ExistSDCard()
    {
        try
        {
        	// A card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and is treated as absent.
        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        		return true;
        }catch(Exception e)
        {
        	
        }
        
        return false;
    }
}

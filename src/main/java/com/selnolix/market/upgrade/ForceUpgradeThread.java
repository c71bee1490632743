/*
 * A background thread takes a list of forced upgrades and handles each entry in turn. For each one
 * it downloads the package into a "download" folder beside the app's files directory, checks it by
 * MD5, and broadcasts a silent-install request. Before each download, run writes a per-package
 * marker file that holds the post-install command; the static helpers let other code test, read
 * and delete that marker. doDownload resumes into a ".temp" file with an HTTP Range request that
 * starts at the temp file's current length, renames the file once the MD5 matches, and returns the
 * final path or null.
 */
package com.selnolix.market.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnolix.market.umeng.UMeng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.List;

public class ForceUpgradeThread extends Thread {

	/**
	 * Set when run starts and cleared when it ends, so other code can see whether a pass is in
	 * progress; being static, it is shared by every instance.
	 */
	public  static boolean bRun  = false;
	/**
	 * Controls whether the print helpers write progress to the console.
	 */
	private boolean        bTestPrint   = true; 
	private Context        mContext;
	private String         mDownPath;
	private List<UpgradeInfo> mForceUpgradeList;

	public ForceUpgradeThread(Context con,List<UpgradeInfo> uilist) {

		mContext  = con;
		mForceUpgradeList = uilist; 
		
		mDownPath = mContext.getApplicationContext().getFilesDir().getParent();
		// mDownPath ends with "/", so doDownload and the marker helpers append file names to it
		// directly.
		mDownPath += "/download/";

		File savePathFile = new File(mDownPath);
	
		if(savePathFile.exists() == false)
		{
			
			// Other processes can traverse and read this folder, but only the owner can write to
			// it.
			savePathFile.mkdir();
			
			savePathFile.setExecutable(true,false);
			savePathFile.setReadable(true,false);
			savePathFile.setWritable(true,true);
		}
	}

	public void run() {

		super.run();

		bRun = true;
		
		try {

			printForceUpgradeMember(mForceUpgradeList);
			
			// An exception from one item leaves the loop, so later items are skipped; the finish
			// message and the bRun reset still run after the catch.
			for (int j=0; j < mForceUpgradeList.size(); j++) {
				
				UpgradeInfo ui = mForceUpgradeList.get(j);
				
				printForceUpgradeDownload(ui);
				// The marker is written before the download, so it exists even if the download
				// fails.
				saveForceTempFile(mDownPath, ui);
				
				// A null result means the file failed, or its size could not be learned; install
				// is requested only for a file whose MD5 matched.
				String stFile = doDownload(ui);
	
				if(stFile != null)
				{	
					UMeng.Download_Success(
							mContext, ui.mPackageName, ui.mVersionCode);
					printForceUpgradeInstall(ui);
					doInstall(stFile, mContext);				
				}
			}
		} catch (Exception e) {
		}
		
		printForceUpgradeFinish();

		bRun = false;
	}

	
	/**
	 * Returns the path of a verified file, or null on any failure, and reports each failure
	 * through UMeng.
	 */
	private String doDownload(UpgradeInfo ui)
	  {  
	    int BUFFER_SIZE = 8192;
	    InputStream       input        = null;  
		RandomAccessFile  output       = null;  
		HttpURLConnection conn         = null; 
		boolean           finished    = false; 
		String downfile;  
	    long downsize;
	  
	    try { 

	    	// The name is the text after the last "/"; isInDownPath rejects an empty name and any
	    	// name whose canonical path leaves mDownPath, such as "../x.apk".
	    	String fileName = getFileName(ui.mDownloadURL);
	    	if (!isInDownPath(fileName)) {
	    		throw new IOException("invalid file name: " + fileName);
	    	}
	    	downfile = mDownPath + fileName;
			File  out = new File(downfile);

			// A finished file from an earlier run is reused when its MD5 matches ui.mMD5;
			// otherwise it is deleted and fetched again.
			if (out.exists()) {
	  
				if(ui.mMD5.equalsIgnoreCase(getMD5(downfile)))			
				{
					return downfile;
				}
				out.delete();
			}
	
			downfile += ".temp";
			out = new File(downfile);
			
			if(out.exists() == false) {
				out.createNewFile();
				out.setExecutable(true,false);
				out.setReadable(true,false);
				out.setWritable(true,true);
				UMeng.Start_Download_Task(
						mContext, ui.mPackageName, ui.mVersionCode);
			}

			output = new RandomAccessFile(out, "rw");
			// Writing from the temp file's current length resumes a partial download; downsize
			// becomes the byte offset for the Range header.
			output.seek(out.length());
			downsize = out.length(); 

			// a failure while checking the size or an existing temp file still continues the download
			try {
		        // getHttpFileSize returns 0 or a negative response code when the size is unknown,
		        // and in that case no download is attempted.
		        long size = getHttpFileSize(ui.mDownloadURL);

		        if(size > 0)
		        {
		        	ui.mSize = size;	
		        }
		        else
		        {
		        	if (input != null) {
		            	input.close();
		            }
		            if (output != null) {
						output.close();
					}
		            return null;
		        }  
			
				// If the temp file is already as large as expected, it is verified and renamed; if
				// the MD5 fails, it is emptied and the download restarts from byte 0.
				if ( downsize >= ui.mSize) {
					
					if(ui.mMD5.equalsIgnoreCase(getMD5(downfile)))			
					{
						String otFile = stripFileSuffix(downfile, "temp"); 
						File outFile = new File(otFile);
						out.renameTo(outFile);
				         
						return otFile;
					}
					else
					{		
						// setLength(0) also moves the write pointer back to 0.
						output.setLength(0);
						downsize = 0; 
					}
				}
			} catch (Exception e) {
			}
		
			try {
				
		        String newStr = getUTF8Name(ui.mDownloadURL);
		        URL url = new  URL(newStr);  
		        conn = (HttpURLConnection) url.openConnection();   
		        conn.setAllowUserInteraction(true);  /* 设置是否允许交互*/  
		        // For example, with 4096 bytes already on disk the header is "bytes=4096-".
		        conn.setRequestProperty("RANGE", 
		          new StringBuilder("bytes=").append(downsize).append("-").toString());  
		        int ret = conn.getResponseCode();
	
		        if (ret == HttpURLConnection.HTTP_OK || ret == HttpURLConnection.HTTP_PARTIAL) {
		        	
		        	byte[] buffer = new byte[BUFFER_SIZE]; 
		        	input = conn.getInputStream();  
		            // The loop stops at the end of the stream or once downsize reaches ui.mSize.
		            do {  
		            
		               if (finished) {  
		              	 break;  
		               }  
		                
		               int readCount = input.read(buffer);  
		               if (readCount == -1) {  
		            	   break;  
		               }  
		                
		               output.write(buffer, 0, readCount);  
		               downsize += readCount;  
		            } while (downsize < ui.mSize);

		            // The hash covers the whole temp file, including bytes kept from earlier
		            // attempts.
		            if(ui.mMD5.equalsIgnoreCase(getMD5(downfile)))			
		            {
		            	String otFile = stripFileSuffix(downfile, "temp"); 
		    			File outFile = new File(otFile);
		    			out.renameTo(outFile);
	                    
		    			return otFile;
		            }
		            else
		            {
		            	// A mismatching temp file is deleted so that the next attempt starts from
		            	// zero.
		            	out.delete();
					
		            	UMeng.Download_Fail(
		            			mContext, "md5 error", ui.mPackageName, ui.mVersionCode);
					
				        if (input != null) {
				            input.close();
				        }
				        if (output != null) {
							output.close();
						}
				        if (conn != null) {
				        	conn.disconnect();
						}
				        
				        return null;
				    }
		        }
		        else {
					
		        	UMeng.Download_Fail(
		        			mContext,
				    		"httpURLConnection.getResponseCode() = "+ret,
				    		ui.mPackageName, ui.mVersionCode);
			
			        if (input != null) {
			            input.close();
			        }
			        if (output != null) {
						output.close();
					}
			        if (conn != null) {
			        	conn.disconnect();
					}
			        
			        return null;
		        }
			} catch (NullPointerException e) {
				   
				UMeng.Download_Fail(
		    			mContext, e.getMessage(), ui.mPackageName, ui.mVersionCode);
				
		        if (input != null) {
		            input.close();
		        }
		        if (output != null) {
					output.close();
				}
		        if (conn != null) {
		        	conn.disconnect();
				}
				
			} catch (Exception e) {
				
				UMeng.Download_Fail(
		    			mContext, e.getMessage(), ui.mPackageName, ui.mVersionCode);
				
		        if (input != null) {
		            input.close();
		        }
		        if (output != null) {
					output.close();
				}
		        if (conn != null) {
		        	conn.disconnect();
				}

	            return null;
	        }  
	    } catch (Exception e) {
	    	      	
			UMeng.Download_Fail(
	    			mContext, e.getMessage(), ui.mPackageName, ui.mVersionCode);
	        
	    } finally {
	        
	    	try {
		        if (input != null) {
		        	input.close();
		        }
		        if (output != null) {
		        	output.close();
		        }
		        if (conn != null) {
		        	conn.disconnect();
		        }
	    	} catch (Exception e) {
		    	
	    	}
	    }
	    return null;  
	}	
	
	/**
	 * Hands the file to a broadcast receiver, asking it to install silently and then remove the
	 * APK; any exception is swallowed so the caller's loop goes on.
	 */
	private void doInstall(String file, Context con) {

		try {
			Intent intent = new Intent();
			intent.setAction("com.selnolix.ACTION.SILENT_INSTALL");
			intent.putExtra("FILE_NAME", file);
			intent.putExtra("REMOVE_APK_AFTER_INSTALL", true);
			intent.putExtra("NEED_HINT_INSTALL_RESULT ", false);
			intent.putExtra("INSTALL_LOCATION", 1);
			con.sendBroadcast(intent);
		} catch (Exception e) {
			return;
		}
	}	
	
	/**
	 * A null URL throws, and that is caught and turned into null; a URL with no slash yields the
	 * whole string, because lastIndexOf returns -1.
	 */
	private String getFileName(String strURL) {
		String fileName = null;

		try {
			fileName = strURL.substring(strURL.lastIndexOf("/") + 1);
		} catch (Exception e) {
			fileName = null;
		}

		return fileName;
	}

	private boolean isInDownPath(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		try {
			String base = new File(mDownPath).getCanonicalPath();
			String target = new File(mDownPath, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private String getUTF8Name(String oldURL) {
		String newName = null;
		String oName = null;
		String uri = null;

		
	    int lastSlashIndex = oldURL.lastIndexOf("/");
	    if (lastSlashIndex > 0) {

	        oName = oldURL.substring(lastSlashIndex + 1);
	        newName = oldURL.substring(0, lastSlashIndex);
	        uri = oName;
	        oName = Uri.encode(uri);
	    
	    }
		
		if ((oName != null) && (newName != null)) {
			oName = newName + "/" + oName;
		} else {
			oName = null;
		}

		return oName;
	}

	private String byteArrayToHex(byte[] byteArray) {
		String hex = null;
		
		try {
		
			char[] hexDigits = {
					'0', '1', '2', '3', '4', '5', '6', '7', '8', 
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };
			
			char[] resultCharArray = new char[byteArray.length * 2];
			
			int index = 0;
			for (byte b : byteArray) {
				// The byte is sign-extended to an int before the shift, and the mask keeps only
				// the high nibble, so -1 (0xFF) gives "FF". Each byte yields two uppercase digits,
				// and callers compare with equalsIgnoreCase.
				resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
				resultCharArray[index++] = hexDigits[b & 0xf];
			}
			
			hex = new String(resultCharArray);
		
		} catch (Exception e) {
		}

		return hex;
	}
	
	/**
	 * Reads the whole file through a DigestInputStream. Returns null on any error, such as a
	 * missing file, and equalsIgnoreCase(null) is false, so callers treat null as a mismatch.
	 */
	private String getMD5(String inputFile) {

		DigestInputStream dis = null;
		FileInputStream fis   = null;
		
		try {
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(inputFile);
			dis = new DigestInputStream(fis, md);
			
			byte[] buffer = new byte[64 * 1024];
			
			while (dis.read(buffer) > 0);
			
			md = dis.getMessageDigest();
			byte[] resultByteArray = md.digest();
			return byteArrayToHex(resultByteArray);
		} catch (Exception e) {
		} finally {
		
			try {
				
				if (dis != null) {
					dis.close();
					dis = null;
				}
				
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (Exception e) {
				
			}
		}
		return null;
	}

	/**
	 * Uses a separate request to learn the length. Returns the length, the negated response code
	 * when it is neither 200 nor 206 (404 gives -404), or 0 when the length is unknown or the
	 * request throws.
	 */
	private long getHttpFileSize(String strURL) {
		
        URL url;  
        int nFileLength = 0;  
  
        try {
        	
            String newStr = getUTF8Name(strURL);
            url = new URL(newStr);  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
            conn.setAllowUserInteraction(true);  /* 设置是否允许交互*/ 
  
            int ret = conn.getResponseCode();
  
            if (ret != HttpURLConnection.HTTP_OK && ret != HttpURLConnection.HTTP_PARTIAL) {
                return - conn.getResponseCode();  
            }  

            nFileLength = conn.getContentLength();  
            if (nFileLength > 0) {
                return nFileLength;
            }
        } catch (Exception e) {
            e.printStackTrace();  
        }

        return 0;  
	}
	
	/**
	 * Cuts at the last dot, so "x.apk.temp" becomes "x.apk"; a name with no dot makes substring
	 * throw, and the result is null.
	 */
	private String stripFileSuffix(String oldName, String suffix) {
		String newName = null;

		try {
			newName = oldName.substring(0, oldName.lastIndexOf("."));
		} catch (Exception e) {
			newName = null;
		}

		return newName;

	}	
	
	private void printForceUpgradeMember(List<UpgradeInfo> list)
	{
		if(bTestPrint)
		{
			try {
		
				System.out.println("-------------------------------------");
				System.out.println("Force Upgrade Size = " + list.size());
			
				for(int i=0; i<list.size(); i++)
				{
					UpgradeInfo ui = list.get(i);
					System.out.println("(" + (i+1) + ") : " + ui.mName);
				}
				System.out.println("-------------------------------------");
			
			} catch (Exception e) {
				
			}
		}
	}

	private void printForceUpgradeDownload(UpgradeInfo ui)
	{	
		if(bTestPrint)
		{
			try {
				System.out.println("-------------------------------------");
				System.out.println("Force Upgrade Name = "+ui.mName+" is downloading.");
				System.out.println("-------------------------------------");
			} catch (Exception e) {	
				
			}
		}
	}	
	
	private void printForceUpgradeInstall(UpgradeInfo ui)
	{	
		if(bTestPrint)
		{
			try {
				System.out.println("-------------------------------------");
				System.out.println("Force Upgrade Name = "+ui.mName+" is installing.");
				System.out.println("-------------------------------------");
			} catch (Exception e) {	
				
			}
		}
	}	
	
	private void printForceUpgradeFinish()
	{		
		if(bTestPrint)
		{
			try {
		
				System.out.println("-------------------------------------");
				System.out.println("Force Upgrade All Finish");
				System.out.println("-------------------------------------");
			
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Writes the marker "<dir><package>.temp.laqi" with ui.mPostCommand as one line, or an empty
	 * line when there is none; any old marker is deleted first. dir must end with a separator, as
	 * mDownPath does.
	 */
	public static  void saveForceTempFile(String dir, UpgradeInfo ui) {

		if (dir == null || ui == null) {
			return;
		}

		String stPath = dir + ui.mPackageName + ".temp.laqi";
		File file = new File(stPath);
		file.delete();
		
		try {
			FileOutputStream fos = new FileOutputStream(stPath);
			PrintStream ps = new PrintStream(fos);
			
			if(ui.mPostCommand != null && !ui.mPostCommand.isEmpty())
			{
				ps.println(ui.mPostCommand);
			}
			else
			{
				ps.println("");
			}
			
			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Checks the same marker path that saveForceTempFile builds.
	 */
	public static  boolean existForceTempFile(String dir, String packName) {

		boolean rt = false;

		if (dir == null || packName == null) {
			return rt;
		}

		String stPath = dir + packName + ".temp.laqi";
		File file = new File(stPath);

		if (file.exists()) {
			
			rt = true;
		}
		
		return rt;
	}

	/**
	 * Returns the marker's first line, or null if the file is missing or cannot be read; an empty
	 * command reads back as "".
	 */
	public static  String readForceTempFileCommand(String dir, String packName) {

		if (dir == null || packName == null) {
			return null;
		}

		String stPath = dir + packName + ".temp.laqi";

		String command = null;
		
		try {
			BufferedReader br = new BufferedReader(
					new InputStreamReader(new FileInputStream(stPath)));

			command = br.readLine();

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return command;
	}	
	
	/**
	 * Deletes the marker; if no marker exists, nothing changes.
	 */
	public static   void clearForceTempFile(String dir, String packName) {
		
		if (dir == null || packName == null) {
			return;
		}
		
		String stPath = dir + packName + ".temp.laqi";
		File file = new File(stPath); 
		file.delete();
	}	
}

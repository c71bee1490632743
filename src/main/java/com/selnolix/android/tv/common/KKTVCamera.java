/*
 * Camera picture callback for the TV that receives captured picture data through onPictureTaken,
 * and declares a nested TakePictureCallback through which a finished Bitmap can be delivered.
 */
package com.selnolix.android.tv.common;

import android.graphics.Bitmap;
import android.hardware.Camera;

/** 电视摄像头
 */
 public class KKTVCamera implements Camera.PictureCallback{
       public KKTVCamera(){
               throw new RuntimeException("stub");
       }
	
       @Override
       /**
        * 拍照回调
        */
       public void onPictureTaken(byte[] data, Camera camera){
               throw new RuntimeException("stub");
       }
	
       public interface TakePictureCallback{
               void onPictureTaken(Bitmap bitmap);
       }
}

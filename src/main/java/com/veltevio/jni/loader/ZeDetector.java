package com.veltevio.jni.loader;

import android.util.Log;

public class ZeDetector {

    // Loads the 'detector' native library when the class is initialized.
    static {
     Log.e("cocos2d-x debug", "Locating our super-sleuth detective");
     // If libdetector.so is missing this throws at class initialization, and the class cannot be
     // used at all.
     System.loadLibrary("detector");
    }

   /**
    * A native method that is implemented by the 'detector' native library.
    */
      private native boolean DeviceHasNeon();

      /**
       * Public wrapper over the private native check.
       */
      public final boolean DeviceSupportsNeon() {
        return DeviceHasNeon();
      }
};

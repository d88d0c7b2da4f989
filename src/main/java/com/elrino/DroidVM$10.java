package com.elrino;

import android.media.ImageReader;

class DroidVM$10
  implements ImageReader.OnImageAvailableListener
{
  final DroidVM this$0;
  
  DroidVM$10(DroidVM vm)
  {
    this.this$0 = vm;
  }
  
  /**
   * Passes every available frame, with the same reader, to onVirtualDisplayFrameAvailable.
   */
  @Override
  public void onImageAvailable(ImageReader reader)
  {
    this.this$0.onVirtualDisplayFrameAvailable(reader);
  }
}

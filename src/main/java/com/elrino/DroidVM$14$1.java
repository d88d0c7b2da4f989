package com.elrino;

import android.media.ImageReader;

class DroidVM$14$1
  implements ImageReader.OnImageAvailableListener
{
  final DroidVM$14 this$1;
  
  DroidVM$14$1(DroidVM$14 outer)
  {
    this.this$1 = outer;
  }
  
  /**
   * Passes every available frame, with the same reader, to onVirtualDisplayFrameAvailable.
   */
  @Override
  public void onImageAvailable(ImageReader reader)
  {
    this.this$1.this$0.onVirtualDisplayFrameAvailable(reader);
  }
}

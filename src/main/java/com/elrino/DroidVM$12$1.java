package com.elrino;

import android.media.ImageReader;

class DroidVM$12$1
  implements ImageReader.OnImageAvailableListener
{
  final DroidVM$12 this$1;
  
  DroidVM$12$1(DroidVM$12 outer)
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

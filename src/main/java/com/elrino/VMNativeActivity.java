package com.elrino;

import android.app.NativeActivity;

// 定义一个活动VMNativeActivity，继承自NativeActivity
public class VMNativeActivity extends NativeActivity {
}

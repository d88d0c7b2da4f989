/*
 * Builds a test screen in code: a blue RelativeLayout holding a centered button with a 200dp-wide
 * text box placed above it. Clicking the button switches its width back and forth between 800
 * pixels and its wrap-content width, then asks for a new layout. Key presses and touches that
 * reach the activity are logged under the "droidvm" tag and then given to the default handling.
 */
package com.elrino;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class VirtActivity extends Activity {

    private Button myButton;
    private EditText myEditText;
    /**
     * Tracks which width the button has, flipped on every click.
     */
    private boolean clicked = false;
     private final DroidVM.VMDesktopView desktop_view = null;
    private final boolean bool_log_input_event = true;
    /**
     * Set in onCreate, before the key and touch callbacks below log with it.
     */
    private String TAG = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "droidvm";
        
        myButton = new Button(this);
        myButton.setText("测试");

        myEditText = new EditText(this);
        myEditText.setHint("虚拟电脑");

        // 设置组件的id号
        myButton.setId(1);
        // The button's id is what the RelativeLayout.ABOVE rule below refers to, so the text box
        // can sit above the button.
        myEditText.setId(2);

        // 创建相对布局
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // 设置背景
        relativeLayout.setBackgroundColor(Color.parseColor("#038fe3"));

        // 布局参数，子元素设置为包裹内容
        RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);


        // 在父布局中水平居中
        buttonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 在父布局中垂直居中
        buttonParam.addRule(RelativeLayout.CENTER_VERTICAL);

        // 创建布局参数
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // 放在按钮上方
        param.addRule(RelativeLayout.ABOVE,myButton.getId());
        // 布局水平居中
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 底部外边距
        param.setMargins(0,0,0,80);


        // 200dp 换算为像素
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, this.getResources().getDisplayMetrics());
        // 设置宽度
        myEditText.setWidth(width);


        // 把按钮组件放到布局中,此时是组件加布局参数
        relativeLayout.addView(myButton, buttonParam);
        // 把输入框组件放入布局中，此时是组件加布局参数
        relativeLayout.addView(myEditText, param);
        // 把布局设为当前界面的内容
        this.setContentView(relativeLayout);




        // 拿到初始宽度
        final int wrapWidth = myButton.getLayoutParams().width;


        // wrapWidth holds WRAP_CONTENT, which buttonParam was built with, rather than a measured
        // size. So the first click sets the width to 800, the second sets it back to wrap content,
        // and so on.
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clicked){
                    // This is a raw pixel count, unlike the text box width, which is converted
                    // from 200dp.
                    myButton.getLayoutParams().width=800;
                }
                else{
                    myButton.getLayoutParams().width = wrapWidth;
                }
                clicked = !clicked;
                // Changing the width field of the existing LayoutParams does not trigger a layout
                // by itself, so this call is needed for the new width to show.
                myButton.requestLayout();
            }
         });

     }
    /**
     * Logs every key-down at error level, then still returns the default result, so keys such as
     * back keep working.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "键盘按键被按下: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Only touches that no child view consumes reach this method. Coordinates are cut to whole
     * pixels, and the masked action drops the pointer index, so a second finger is logged as a
     * pointer-down.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        final int x = (int) motionEvent.getX();
        final int y = (int) motionEvent.getY();
        final int action = motionEvent.getActionMasked();

        Log.i(TAG,
            "onTouchEvent\t" + MotionEvent.actionToString(action) + ";action=" + action
                + ", " + x + "," + y);
        return super.onTouchEvent(motionEvent);
    }

}

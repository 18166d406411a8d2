/*
 * A text view that blinks by toggling between VISIBLE and INVISIBLE every 500 ms. A single
 * Runnable re-posts itself on a main-looper Handler. startBlinking posts it only when not already
 * blinking, so repeated calls do not stack callbacks. stopBlinking clears the flag, removes
 * pending posts and forces the view visible. Detaching from the window calls stopBlinking, so no
 * callback keeps toggling a removed view.
 */
package com.solmerex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FlashingTextView extends AppCompatTextView {
    private Handler handler;
    private Runnable blinkRunnable;
    private boolean isBlinking = false;

    public FlashingTextView(Context context) {
        super(context);
        init();
    }

    public FlashingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper()); // 初始化Handler
        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag check lets a run already taken from the queue end the loop without
                // rescheduling. INVISIBLE keeps the layout space, so neighbours do not shift. A
                // view that was GONE becomes VISIBLE on the first tick.
                if (isBlinking) {
                    if (getVisibility() == VISIBLE) {
                        setVisibility(INVISIBLE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                    handler.postDelayed(this, 500); // 每500毫秒切换一次
                }
            }
        };
    }

    public void startBlinking() {
        if (!isBlinking) {
            isBlinking = true;
            handler.post(blinkRunnable); // 开始闪烁
        }
    }

    public void stopBlinking() {
        isBlinking = false;
        handler.removeCallbacks(blinkRunnable); // 停止闪烁
        setVisibility(VISIBLE); // 确保文本可见
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBlinking(); // 在视图脱离窗口时停止闪烁
    }
}

/*
 * Static helpers for an Android UI. One pair decides from a touch whether it landed outside an
 * EditText and, if so, hides the soft keyboard through a window token. Another set rounds doubles
 * half-up to one, two or three decimals, and a third reads numbers from text widgets, falling back
 * to 0. The last builds the app's external files path under "wemacro".
 */
package com.solmerex;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;

public class Common {

    // return whether the keyboard should be hidden (touch outside the EditText).
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // A null view or any view that is not an EditText never asks for hiding. The bounds test
        // uses strict comparisons, so a touch exactly on an edge counts as outside and returns
        // true.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static void hideKeyboard(IBinder token, Activity activity) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static double formatValue1(double value) {
        // BigDecimal.valueOf works from the double's shortest decimal string, so 0.25 rounds to
        // 0.3 and -0.25 to -0.3 (half-up rounds away from zero), not from the inexact binary
        // value.
        BigDecimal b = BigDecimal.valueOf(value);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入
    }

    public static double formatValue2(double value) {
        BigDecimal b = BigDecimal.valueOf(value);
        // Example: 2.675 becomes the decimal 2.675 and rounds to 2.68.
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入
    }

    public static double formatValue3(double value) {
        BigDecimal b = BigDecimal.valueOf(value);
        return b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入
    }

    public static int value_of(EditText x) {
        String text = x.getText().toString();
        try {
            // Any parse failure yields 0: empty text, "1.5", or a value beyond int range. A caller
            // therefore cannot tell a typed "0" from bad input.
            return Integer.parseInt(text);
        } catch (Exception e) {
        }
        return 0;
    }

    public static double value_of_Double(TextView x) {
        String text = x.getText().toString();
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3";
            // anything unparsable returns 0.
            return Double.parseDouble(text);
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getHomePath(Context context) {
        // The trailing File.separator lets callers append a file name directly.
        return context.getExternalFilesDir("wemacro").getAbsolutePath() + File.separator;
    }

}

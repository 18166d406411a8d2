/*
 * Holds the device parameters as public fields and converts them to and from an 11-field
 * comma-separated string. toString and set(String) share the same field order. set(String) assigns
 * every field and then runs check(), which shows a toast for the first out-of-range value and
 * returns false. Step length, pulses, step counts, duration and distance are recomputed from the
 * fields on each call, and Controler reads them when building frames.
 */
package com.solmerex;

import android.util.Log;

import com.hjq.toast.ToastUtils;

import java.math.BigDecimal;

import myutils.codec;

public class Settings {

    /**
     * 快门等待时间
     */
    public int shutter_waiting_time = 1;

    /**
     * 每步快门次数
     */
    public int shutters_per_step = 1;

    /**
     * 快门间隔
     */
    public int shutter_interval = 1;


    /**
     * check() accepts 5 to 220.
     */
    public int backlash = 180;

    /**
     * 蜂鸣器
     */
    public boolean beep = false;

    /**
     * 倒转
     */
    public boolean back = false;

    /**
     * 热电分离
     */
    public boolean hcbc = false;

    /**
     * 0:设置步长
     * 1:运动模式
     */
    public int mode = 0;

    /**
     * 步长单位
     * 0:固定步长正整数，单位微米
     * 1:1/2,1/4,1/8,1/16,1/32,1/64,1/128,1/256,1/512,1/1024,1/1600
     */
    public int step_unit = 0;

    /**
     * 步长，与step_unit联用
     */
    public double step_length = 1;//单位mm

    /**
     * 步数
     */
    public int steps = 1;

    public void set(final Settings other) {
        set(other.toString());
    }

    public boolean set(final String str) {
        String data_array[] = str.split(",");
        // With fewer than 11 fields nothing is changed and false is returned; fields beyond the
        // eleventh are ignored.
        if (data_array.length < 11) {
            return false;
        }
        shutter_waiting_time = codec.toInt(data_array[0], 1);
        shutters_per_step = codec.toInt(data_array[1], 1);
        shutter_interval = codec.toInt(data_array[2], 1);
        backlash = codec.toInt(data_array[3], 180);
        beep = codec.toBool(data_array[4]);
        back = codec.toBool(data_array[5]);
        mode = codec.toInt(data_array[6], 0);
        step_unit = codec.toInt(data_array[7], 1);
        step_length = codec.toDouble(data_array[8], 1);
        steps = codec.toInt(data_array[9], 1);
        hcbc = codec.toBool(data_array[10]);
        // The fields are already assigned even when check() then returns false.
        return check();
    }

    public boolean check() {
        // Checks run in this order, and only the first failure is toasted. steps is checked only
        // in mode 0.
        if (shutter_waiting_time < 0 || shutter_waiting_time > 100) {
            ToastUtils.show(R.string.alert1);
            return false;
        }
        if (shutters_per_step <= 0 || shutters_per_step > 10) {
            ToastUtils.show(R.string.alert2);
            return false;
        }
        if (shutter_interval <= 0 || shutter_interval > 100) {
            ToastUtils.show(R.string.alert3);
            return false;
        }
        if (backlash < 5 || backlash > 220) {
            ToastUtils.show(R.string.alert4);
            return false;
        }if (step_length <= 0) {
            ToastUtils.show(R.string.alert5);
            return false;
        }
        if (mode == 0) {
            if (steps <= 0 || steps > 2000) {
                ToastUtils.show(R.string.alert6);
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return
                "" + shutter_waiting_time
                        + "," + shutters_per_step
                        + "," + shutter_interval
                        + "," + backlash
                        + "," + beep
                        + "," + back
                        + "," + mode
                        + "," + step_unit
                        + "," + step_length
                        + "," + steps
                        + "," + hcbc
                ;
    }

    public double getStepLength() {
        if (step_unit == 0) {
            // step_unit 0 returns step_length unchanged. Any other unit divides by 1000, with 1
            // first mapped to 0.9375: step_length 4 gives 0.004, and 1 gives 0.0009375.
            return step_length;
        } else {
            return (step_length == 1 ? 0.9375 : step_length) / 1000;
        }
    }

    public int getSteps() {
        return steps;
    }

    /**
     * 步数
     *
     * @param distance 距离
     * @return 步数
     */
    public int getSteps(final double distance) {
        // The quotient keeps the scale of distance and rounds up, then Math.ceil rounds to a whole
        // step. Example: distance 1.0, length 0.3 gives 3.4, then 4; distance 1.2, length 0.5
        // gives 2.4, then 3. A zero length would make divide throw, but check() rejects
        // step_length <= 0.
        final BigDecimal length = BigDecimal.valueOf(getStepLength());
        final BigDecimal total = BigDecimal.valueOf(distance);
        final double val = total.divide(length, BigDecimal.ROUND_CEILING).doubleValue();
        return (int) Math.ceil(val);
    }

    public int getPulses(final double step_length) {
        // Any fraction rounds up: 0.5 gives 3200, and 0.0001 gives 0.64, then 1.
        return (int) Math.ceil(step_length * 6400);
    }

    /**
     * 耗时
     *
     * @return 耗时（秒）
     */
    public double getDuration() {
        double seconds;
        // Each step costs the shutter time plus a move term chosen by step_unit. One more shutter
        // time is added after the loop. Example: step_unit 0, step_length 1, waiting 1, shutters
        // 1, interval 1, steps 10: the move term is ceil(0.282) = 1, each step costs 3, and the
        // total is 30 + 2 = 32.
        if (step_unit == 1) {
            seconds = step_length <= 14 ? 0 : Math.ceil(step_length / 211);
            seconds = shutter_waiting_time + (shutters_per_step * shutter_interval) + seconds;
        } else if (step_length >= 0.01 && step_length <= 0.19) {
            seconds = step_length * 0.282;
            seconds = shutter_waiting_time + (shutters_per_step * shutter_interval) + seconds;
        } else {
            seconds = Math.ceil(step_length * 0.282);
            seconds = shutter_waiting_time + (shutters_per_step * shutter_interval) + seconds;
        }
        seconds = (steps * seconds) + shutter_waiting_time + (shutters_per_step * shutter_interval);

        return seconds;
    }

    public static void main(String args[]) {
        // Prints formatValue3(300.0), i.e. 300.0.
        System.out.println(Common.formatValue3(0.3 * 1000));
    }

    /**
     * 总距离
     */
    public double getDistance() {
        // Example: 10 steps of 0.5 give 5.0.
        return steps * getStepLength();
    }

    /**
     * 距离
     *
     * @param duration 耗时
     * @param steps    步数
     */
    public double getDistance(final double duration, final int steps) {
        final BigDecimal time = BigDecimal.valueOf(duration);
        final BigDecimal count = BigDecimal.valueOf(steps);
        final BigDecimal length = BigDecimal.valueOf(getStepLength());
        // Mode 0 ignores duration. Otherwise duration times a rate chosen by step_unit is added,
        // e.g. step_unit 0, duration 2, 10 steps of 0.5: 2 × 3.546 + 5 = 12.092. The Log.e call
        // fires on every non-zero-mode call.
        if (mode == 0) {//轨道
            return count.multiply(length).doubleValue();
        } else {//运动
            Log.e("=====================", "" + duration + "//" + steps);
            double val;
            if (step_unit == 0) {
                val = time.multiply(BigDecimal.valueOf(3.546)).add(count.multiply(length)).doubleValue();
            } else {
                val = time.multiply(BigDecimal.valueOf(0.211)).add(count.multiply(length)).doubleValue();
            }
            return val;
        }
    }
}

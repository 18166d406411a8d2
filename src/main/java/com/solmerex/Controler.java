/*
 * Builds fixed 12-byte command frames from the shared Settings and sends them through Connect.
 * Each public command returns -1 without sending when the connection is not open. Otherwise it
 * fills a frame whose last two bytes are zero placeholders, and write() stamps a CRC16 into them
 * before sending and returns conn.write's result. Settings fields are read at send time, so a
 * change to cfg affects the next command. go, back and shutter share frame(); set_config, run and
 * stop build their own layouts.
 */
package com.solmerex;

import com.solmerex.device.Connect;

import myutils.codec;

public class Controler {

    private Connect conn;

    private Settings cfg;


    public Controler(Settings cfg, Connect conn) {
        this.cfg = cfg;
        this.conn = conn;
    }

    private int write(byte data[]) {
        // The value from codec.crc16(data, 10) is stored low byte first, e.g. 0x1234 gives 0x34 at
        // index 10 and 0x12 at index 11. It overwrites the placeholders, so the payload bytes must
        // be final before this call.
        final int crc = codec.crc16(data, 10);
        data[10] = (byte) (crc & 0xff);
        data[11] = (byte) (crc >> 8 & 0xff);
        return conn.write(data);
    }

    public int set_config() {
        if (!conn.opened()) {
            return -1;
        }
        // Only the low 24 bits of the pulse count are sent, high byte first. Example: step_unit 0
        // and step_length 0.5 give getPulses(0.5) = 3200 = 0x000C80, sent as 0x00, 0x0C, 0x80. The
        // attribute byte adds 2 for beep and 8 for back, e.g. 0x80 + 2 + 8 = 0x8A.
        final int value = cfg.getPulses(cfg.getStepLength());
        return write(new byte[]{
                (byte) 0xa5,//同步标识符
                (byte) 0x5a,//主标识符
                (byte) ((cfg.beep ? 0x82 : 0x80) + (cfg.back ? 8 : 0)),//属性字节
                (byte) (cfg.step_unit == 0 ? 0xff : 0),//步长类型
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) (value >> 16 & 0xff),//最高字节数值
                (byte) (value >> 8 & 0xff),
                (byte) (value & 0xff),
                0,//CRC低字节
                0,//CRC高字节
        });
    }

    public int go(double length, boolean no_shutters) {
        if (!conn.opened()) {
            return -1;
        }
        // Lengths at or above Integer.MAX_VALUE skip conversion and send 0x7FFFFFFF. Large finite
        // lengths also saturate, because the int cast in getPulses clamps to Integer.MAX_VALUE.
        int val = Integer.MAX_VALUE;
        if (length < Integer.MAX_VALUE) {
            val = cfg.getPulses(length);
        }
        // no_shutters puts 0 in the shutter-count byte; all other shutter bytes still come from
        // cfg.
        return write(frame(0x20, no_shutters ? 0 : cfg.shutters_per_step, val));
    }

    public int back(double length, boolean no_shutters) {
        if (!conn.opened()) {
            return -1;
        }
        int val = Integer.MAX_VALUE;
        if (length < Integer.MAX_VALUE) {
            val = cfg.getPulses(length);
        }
        return write(frame(0x30, no_shutters ? 0 : cfg.shutters_per_step, val));
    }

    public int run() {
        if (!conn.opened()) {
            return -1;
        }
        // cfg.steps goes out as two bytes, high first. Settings.check limits steps to 1..2000 when
        // mode is 0, which fits in 16 bits.
        return write(new byte[]{
                (byte) 0xa5,//同步标识符
                (byte) 0x5a,//主标识符
                (byte) ((cfg.beep ? 0x12 : 0x10) + (cfg.back ? 8 : 0)),//属性字节
                (byte) cfg.shutter_waiting_time,//曝光前等待时间
                (byte) cfg.shutters_per_step,//每步快门次数
                (byte) cfg.shutter_interval,//快门间隔时间
                0,//点亮灯光时间
                0,//快门按下时间
                (byte) (cfg.steps >> 8 & 0xff),//高字节
                (byte) (cfg.steps & 0xff),//低字节
                0,//CRC低字节
                0,//CRC高字节
        });
    }

    public int stop() {
        if (!conn.opened()) {
            return -1;
        }
        // Only the attribute byte varies; all seven payload bytes are zero.
        return write(new byte[]{
                (byte) 0xa5,//同步标识符
                (byte) 0x5a,//主标识符
                (byte) ((cfg.beep ? 0x42 : 0x40) + (cfg.back ? 8 : 0)),//属性字节
                0, 0, 0, 0, 0, 0, 0,
                0,//CRC低字节
                0,//CRC高字节
        });
    }

    //快门测试
    public int shutter() {
        if (!conn.opened()) {
            return -1;
        }
        // A value of 0 leaves bytes 6 to 9 zero, so only the shutter fields carry data.
        return write(frame(0x50, cfg.shutters_per_step, 0));
    }

    // go, back and shutter: the shutter bytes as in run, then val high byte first.
    private byte[] frame(int command, int shutters_per_step, int val) {
        // The int fields are cast to byte, keeping only their low 8 bits. Settings.check bounds
        // them to at most 100, e.g. 100 is sent as 0x64.
        return new byte[]{
                (byte) 0xa5,//同步标识符
                (byte) 0x5a,//主标识符
                (byte) (command + (cfg.beep ? 2 : 0) + (cfg.back ? 8 : 0)),//属性字节
                (byte) cfg.shutter_waiting_time,//曝光前等待时间
                (byte) shutters_per_step,//每步快门次数
                (byte) cfg.shutter_interval,//快门间隔时间
                (byte) (val >> 24 & 0xff),//最高字节数值
                (byte) (val >> 16 & 0xff),
                (byte) (val >> 8 & 0xff),
                (byte) (val & 0xff),
                0,//CRC低字节
                0,//CRC高字节
        };
    }

}

package com.solmerex.device;

import android.content.Context;

// A serial link to the rail.
public interface Connect {

    void open(Context context);

    boolean opened();

    // The number of bytes sent, or -1 when nothing could be sent.
    int write(byte[] data);

    void close();
}

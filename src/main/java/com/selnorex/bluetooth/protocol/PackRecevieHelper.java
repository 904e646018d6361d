/*
 * Reassembles reply frames from the band's packets and keeps one timeout for the wait. handlePack
 * is fed each packet in order. The first packet of a frame fixes the expected length, and later
 * packets are appended until that length is reached. The whole frame is then returned and the
 * buffer emptied. startTimer arms a 10-second main-thread callback that tells the listener, and
 * recevieInit also throws away a half-built frame.
 */
package com.selnorex.bluetooth.protocol;

import android.os.Handler;
import android.os.Looper;

import com.selnorex.bluetooth.protocol.command.base.BaseResp;

import java.io.ByteArrayOutputStream;

/**
 * Joins the band's 20-byte notifications into frames by the length in bytes 3-4 of the first one,
 * and times the wait for a reply.
 */
public class PackRecevieHelper {

    private static final long RECEVIE_TIME_OUT = 10 * 1000;
    private static PackRecevieHelper packRecevieHelper;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int frameLen;
    private PackRecevieListener packRecevieListener;

    public interface PackRecevieListener {
        void onTimeOut();
    }

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (packRecevieListener != null) {
                packRecevieListener.onTimeOut();
            }
        }
    };

    public static synchronized PackRecevieHelper getInstance() {
        if (packRecevieHelper == null) {
            packRecevieHelper = new PackRecevieHelper();
        }
        return packRecevieHelper;
    }

    public void setPackRecevieListener(PackRecevieListener listener) {
        packRecevieListener = listener;
    }

    public synchronized BaseResp handlePack(byte[] pack) {
        if (buffer.size() == 0) {
            // A first packet too short to carry the length is not buffered, so the next packet is
            // treated as the start of a new frame.
            if (pack == null || pack.length < 5) {
                return new BaseResp(PackageConstant.RECEVIE_ING, new byte[0]);
            }
            // The header is 5 bytes, plus the little-endian content length in bytes 3-4. With
            // bytes 3-4 = 0x1E 0x00 the frame is 35 bytes, so a 20-byte first packet leaves it
            // waiting for 15 more.
            frameLen = 5 + (pack[3] & 0xff) + ((pack[4] & 0xff) << 8);
        }
        buffer.write(pack, 0, pack.length);
        if (buffer.size() < frameLen) {
            return new BaseResp(PackageConstant.RECEVIE_ING, new byte[0]);
        }
        byte[] frame = buffer.toByteArray();
        buffer.reset();
        return new BaseResp(PackageConstant.RECEVIE_END, frame);
    }

    public synchronized void recevieInit() {
        finishTimer();
        buffer.reset();
    }

    public void startTimer() {
        // Removing first keeps a single pending timeout, so a restart pushes the deadline to 10 s
        // from now.
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, RECEVIE_TIME_OUT);
    }

    public void finishTimer() {
        handler.removeCallbacks(timeOut);
    }

    public void onDestory() {
        recevieInit();
        packRecevieListener = null;
        packRecevieHelper = null;
    }
}

/*
 * Writes data to a BLE device over one shared BluetoothGatt held by a process-wide instance. Once
 * init supplies a connected gatt, sendCommand and sendByeContent split the bytes into packets of
 * at most 20 bytes. They write the packets one by one to characteristic 1 of the main service and
 * pause between them, while isSendEnd tells other threads whether the last packet has been issued.
 * The remaining methods write a confirmation byte to characteristic 2, or enable notifications on
 * characteristic 2, the heart rate measurement characteristic and the HID characteristic. destory
 * disconnects and closes the gatt and drops the shared instance, so the next getInstance builds a
 * new one that needs init again.
 */
package com.selnorex.bluetooth.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.selnorex.bluetooth.config.BluetoothConnectConfig;
import com.selnorex.bluetooth.constants.BluetoothUuidConstant;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.CommonUtil;
import com.selnorex.bluetooth.utils.HTagUtils;

/**
 * 数据的发送最终都由这个类完成，包括数据的拆包，发送最小的数据包（20个字节一包数据）。
 */
public class CommandSendHelper {
    private static final String TAG = CommandSendHelper.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CommandSendHelper commandSendHelper;

    private BluetoothGatt mBluetoothGatt = null;
    /**
     * False while a multi-packet send is in progress, true otherwise.
     */
    private volatile boolean isSendEnd = true;
    // 20个字节一组数据
    private static final int PACKET_CONTENT_MAX_SIZE = 20;
    // 一个命令最多发送多少组数据
    private static final int PACKET_MAX_NUM = 0x7fffffff;    //max data packet count per command
    /**
     * Pause in milliseconds after each packet; the constructor replaces the 100 with the
     * configured value.
     */
    private int packDelayTime = 100;

    public CommandSendHelper() {
        packDelayTime = BluetoothConnectConfig.getPackageSendDelayTime();
    }

    public static CommandSendHelper getInstance() {
        if (commandSendHelper == null) {
            synchronized (CommandSendHelper.class) {
                if (commandSendHelper == null) {
                    commandSendHelper = new CommandSendHelper();
                }
            }
        }
        return commandSendHelper;
    }

    /**
     * Must be called before any write, since every write method only logs while the gatt is null.
     * It also marks sending as finished.
     */
    public void init(BluetoothGatt mBtGatt) {
        this.mBluetoothGatt = mBtGatt;
        isSendEnd = true;
    }

    /**
     * Any exception from disconnect or close is swallowed, and the shared instance is cleared only
     * when no exception is thrown.
     */
    public void destory() {
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            commandSendHelper = null;
        } catch (Exception e) {

        }
    }

    /**
     * Builds the command bytes and sends them the same way as sendByeContent; a null result from
     * buildCommand sends nothing.
     */
    public void sendCommand(BaseCommand baseCommand) {
        byte[] content = baseCommand.buildCommand();
        if (content == null) {
            BluetoothLogger.d(TAG, "--->content=null");
            return;
        }
        // Content of up to 20 bytes goes out in one write, with no pause afterwards.
        if (content.length <= PACKET_CONTENT_MAX_SIZE) { //content size <= MAX_SIZE, send once
            isSendEnd = true;
            System.out.println("--->sendCommand(): content.length <= MAX_CONTENT_SIZE");
            writeDataToCharateristic1(content);
        } else {
            //content size > MAX_SIZE, send more than once
            isSendEnd = false;
            // Packet count rounds up: 45 bytes give 45 / 20 = 2 with remainder 5, so 3 packets of
            // 20, 20 and 5 bytes, taken from offsets 0, 20 and 40. 40 bytes give exactly 2 full
            // packets.
            int pakNum = content.length / PACKET_CONTENT_MAX_SIZE;
            byte[] sendContent = null;
            int endLen = content.length % PACKET_CONTENT_MAX_SIZE;
            if (endLen != 0)
                pakNum++;
            BluetoothLogger.d(TAG, "--->pakNum=" + pakNum);
            if (pakNum > PACKET_MAX_NUM) {
                BluetoothLogger.d(TAG, "--->pakNum>PACKET_MAX_NUM");
                return;
            }
            // Each packet is copied from offset i * 20 and written, then the calling thread sleeps
            // for packDelayTime, also after the last packet. The result of each write is not
            // checked, so a failed packet is not retried.
            for (int i = 0; i <= pakNum - 1; i++) {
                if (i < pakNum - 1) {
                    sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                } else if (i == pakNum - 1) {
                    if (endLen != 0) {
                        sendContent = new byte[endLen];
                    } else {
                        sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                    }
                    // Set before the final write, so readers of isSendEnd can see true while that
                    // packet is still going out.
                    isSendEnd = true;
                }


                System.arraycopy(content, i * PACKET_CONTENT_MAX_SIZE, sendContent, 0, sendContent.length);
                writeDataToCharateristic1(sendContent);

                //wait packDelayTime ms before sending the next packet
                CommonUtil.threadDelayTime(packDelayTime);
            }
        }
    }

    /**
     * Same packet splitting, delays and isSendEnd updates as sendCommand, for bytes that are
     * already built.
     */
    public void sendByeContent(byte[] content) {
        if (content == null) {
            BluetoothLogger.d(TAG, "--->content=null");
            return;
        }
        if (content.length <= PACKET_CONTENT_MAX_SIZE) { //content size <= MAX_SIZE, send once
            isSendEnd = true;
            System.out.println("--->sendCommand(): content.length <= MAX_CONTENT_SIZE");
            writeDataToCharateristic1(content);
        } else {
            //content size > MAX_SIZE, send more than once
            isSendEnd = false;
            int pakNum = content.length / PACKET_CONTENT_MAX_SIZE;
            byte[] sendContent = null;
            int endLen = content.length % PACKET_CONTENT_MAX_SIZE;
            if (endLen != 0)
                pakNum++;
            System.out.println("--->pakNum=" + pakNum);
            if (pakNum > PACKET_MAX_NUM) {
                BluetoothLogger.d(TAG, "--->pakNum>PACKET_MAX_NUM");
                return;
            }
            for (int i = 0; i <= pakNum - 1; i++) {
                if (i < pakNum - 1) {
                    sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                } else if (i == pakNum - 1) {
                    if (endLen != 0) {
                        sendContent = new byte[endLen];
                    } else {
                        sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                    }
                    isSendEnd = true;
                }


                System.arraycopy(content, i * PACKET_CONTENT_MAX_SIZE, sendContent, 0, sendContent.length);
                writeDataToCharateristic1(sendContent);

                //wait packDelayTime ms before sending the next packet
                CommonUtil.threadDelayTime(packDelayTime);
            }
        }
    }


    /**
     * Returns true only when writeCharacteristic accepts the write. Null content, a null gatt, or
     * an exception such as one from a missing service or characteristic all give false.
     */
    public boolean writeDataToCharateristic1(byte[] content) {
        boolean result = false;
        if (content != null) {
            if (mBluetoothGatt != null) {
                try {
                    BluetoothLogger.d(TAG, "send: " + BaseUtil.bytesToHexString(content));
                    BluetoothLogger.d(TAG, ">>>> write data to characteristic1...");
                    HTagUtils.d("发送到设备端的数据 -->  "+ BaseUtil.byteArray2StringWithSpaces(content));
                    // The getService and getCharacteristic results are not null-checked; a missing
                    // one throws inside the try and is caught.
                    BluetoothGattCharacteristic characteristic1 = mBluetoothGatt
                            .getService(BluetoothUuidConstant.UUID_SERVICE)
                            .getCharacteristic(BluetoothUuidConstant.UUID_CHARACTERISTIC_1);
                    characteristic1.setValue(content);
                    result = mBluetoothGatt.writeCharacteristic(characteristic1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                BluetoothLogger.d(TAG, ">>>> write data to characteristic1 fail,mBluetoothGatt == null");
            }
        }
        return result;
    }

    /**
     * 向 characteristic 2 写入 0x03 作为确认
     */
    public void writeConfirmByWriting0x03ToCharacteristic2() {
        // Writes the single byte 0x03 to characteristic 2. Failures are only logged, and the
        // caller gets no result.
        BluetoothLogger.d(TAG, ">>>> write data to characteristic2 confirm...");
        if (mBluetoothGatt != null) {
            try {
                BluetoothGattCharacteristic characteristic2 = mBluetoothGatt
                        .getService(BluetoothUuidConstant.UUID_SERVICE)
                        .getCharacteristic(BluetoothUuidConstant.UUID_CHARACTERISTIC_2);
                byte[] confirmValue = {(byte) 0x03};
                characteristic2.setValue(confirmValue);
                mBluetoothGatt.writeCharacteristic(characteristic2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BluetoothLogger.d(TAG, ">>>> write data to characteristic2 fail,mBluetoothGatt == null");
        }
    }

    /**
     * Turns on local notification delivery for characteristic 2, then writes the enable value to
     * its configuration descriptor so the device starts sending.
     */
    public boolean writeEnableNotificationForCharacteristic2() {
        boolean result = false;
        BluetoothLogger.d(TAG, ">>>> write data to enableNotificationForCharacteristic2 confirm...");
        if (mBluetoothGatt != null) {
            try {
                BluetoothGattCharacteristic gattCharacteristic2 = mBluetoothGatt
                        .getService(BluetoothUuidConstant.UUID_SERVICE)
                        .getCharacteristic(BluetoothUuidConstant.UUID_CHARACTERISTIC_2);
                boolean notifying = mBluetoothGatt.setCharacteristicNotification(gattCharacteristic2, true);
                BluetoothGattDescriptor descriptor = gattCharacteristic2.getDescriptor(BluetoothUuidConstant.UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // True only when both the local switch and the descriptor write are taken.
                result = notifying && mBluetoothGatt.writeDescriptor(descriptor);
                BluetoothLogger.d(TAG, "enableNotificationForCharacteristic2 ok");
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        } else {
            result = false;
            BluetoothLogger.d(TAG, ">>>> write data to enableNotificationForCharacteristic2 fail,mBluetoothGatt == null");
        }
        return result;
    }

    /**
     * 访问HR and SpO2 控制器
     *
     * write Enable Notification
     */
    public boolean writeEnableNotificationForHeartRateAndBloodOxygenCharacteristic() {
        BluetoothLogger.d(TAG, "==>> enableNotificationForHeartRateAndBloodOxygenCharacteristic()");
        boolean result = false;
        if (mBluetoothGatt != null) {
            try {
                BluetoothGattCharacteristic heartRateAndBloodOxygenType = mBluetoothGatt
                        .getService(BluetoothUuidConstant.UUID_HEART_RATE_SERVICE)
                        .getCharacteristic(BluetoothUuidConstant.UUID_HEART_RATE_MEASUREMENT);
                result = mBluetoothGatt.setCharacteristicNotification(heartRateAndBloodOxygenType, true);
                // Looks up the heart rate measurement characteristic but reuses the characteristic
                // 2 descriptor UUID for its configuration descriptor.
                BluetoothGattDescriptor descriptor = heartRateAndBloodOxygenType.getDescriptor(BluetoothUuidConstant.UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR);
                result = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // result is overwritten at each step, so only the outcome of writeDescriptor is
                // returned. If an exception occurs midway, the value from the last completed step
                // is returned.
                result = mBluetoothGatt.writeDescriptor(descriptor);
            } catch (Exception e) {
                Log.e(TAG, "==>>enableNotificationForHeartRateAndBloodOxygenCharacteristic failed");
            }
        } else {
            Log.e(TAG, ">>>> write data to enableNotificationForHeartRateAndBloodOxygenCharacteristic fail,mBluetoothGatt == null");
        }
        Log.d(TAG, "==>>enableNotificationForHeartRateAndBloodOxygenCharacteristic flag=" + result);
        return result;
    }

    public boolean writeEnableHIDCharacteristic() {
        BluetoothLogger.d(TAG, "==>> enableHIDCharacteristic()");
        boolean result = false;
        if (mBluetoothGatt != null) {
            try {
                // Unlike the other enable methods, this one checks for a missing HID service or
                // characteristic and returns false without throwing.
                BluetoothGattService service = mBluetoothGatt.getService(BluetoothUuidConstant.UUID_HID_SERVICE);
                if (service == null) {
                    BluetoothLogger.d(TAG, "==>> HIDService==null");
                    return false;
                }
                BluetoothGattCharacteristic hidCharateristic = service.getCharacteristic(BluetoothUuidConstant.UUID_HID_SERVICE_CHARACTERISTIC);
                if (hidCharateristic == null) {
                    BluetoothLogger.d(TAG, "==>> HIDService characteristic==null");
                    return false;
                }

                result = mBluetoothGatt.setCharacteristicNotification(hidCharateristic, true);
                BluetoothGattDescriptor descriptor = hidCharateristic.getDescriptor(BluetoothUuidConstant.UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR);
                result = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // As in the heart rate method, only the writeDescriptor outcome survives in
                // result.
                result = mBluetoothGatt.writeDescriptor(descriptor);
            } catch (Exception e) {
                Log.e(TAG, "==>>enableHIDCharacteristic failed");
            }
        } else {
            Log.e(TAG, ">>>>enableHIDCharacteristic fail,mBluetoothGatt == null");
        }
        Log.d(TAG, "==>>enableHIDCharacteristic flag=" + result);
        return result;
    }

    /**
     * Lets callers poll whether the current multi-packet send has reached its last packet.
     */
    public boolean isSendEnd() {
        return isSendEnd;
    }
}

/*
 * Builds a device-version query whose content is one selector byte with a two-byte length, and
 * parses the reply into the matching field of the GlobalVarManager singleton. The reply's first
 * byte picks the field, and the bytes after it, up to len, are read as US-ASCII text.
 * parse80BytesArray returns 0 when a value was stored, 1 when len is not positive, and -1 when
 * decoding throws.
 */
package com.selnorex.bluetooth.protocol.command.device;

import android.util.Log;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.util.Arrays;

public class DeviceVersion extends BaseCommand {

    /**
     * Selector values are sent as the query content and matched against the reply's first byte;
     * any other reply byte is stored through setOtherVersion.
     */
    public static final byte DeviceType = 0x00;
    public static final byte DeviceSoftVersion = 0x01;//软件版本号
    public static final byte DeviceHardwareVersion = 0x02;//硬件版本号
    public static final byte DeviceCommPprotocol = 0x03;//通信协议
    public static final byte DeviceFunctionVersion = 0x04;//功能版本号
    public static final byte DeviceFontVersion = 0x05;//字库版本号


    public DeviceVersion(CommandResultCallback iResultCallback, byte type) {
        super(iResultCallback, CommandConstant.COMMANDCODE_DEVICE_VERSION, CommandConstant.ACTION_CHECK);
        byte[] content = {type};
        // The content is always one byte, so the two-byte length field encodes 1.
        byte[] contentLen = BaseUtil.intToByteArray(content.length, 2);
        super.setContentLen(contentLen);
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        int ret = -1; // 数据错误
        Log.w(TAG, "parse80BytesArray: " + BaseUtil.byteArray2StringWithSpaces(contents));
        if (len > 0) {
            try {
                // Byte 0 is the selector and bytes 1..len-1 are the text, so len 4 with
                // {0x01,'1','.','2'} stores "1.2" as the soft version and len 1 stores an empty
                // string. An empty array throws here, which leaves ret at -1.
                String version = new String(Arrays.copyOfRange(contents, 1, len), "US-ASCII");

                switch (contents[0]){

                    case DeviceType:
                        GlobalVarManager.getInstance().setDeviceType(version);
                        break;
                    case DeviceSoftVersion:
                        GlobalVarManager.getInstance().setSoftVersion(version);
                        break;
                    case DeviceHardwareVersion:
                        GlobalVarManager.getInstance().setHardwareVersion(version);
                        break;
                    case DeviceCommPprotocol:
                        GlobalVarManager.getInstance().setCommPprotocol(version);
                        break;
                    case DeviceFunctionVersion:
                        GlobalVarManager.getInstance().setFunctionVersion(version);

                        break;
                    case DeviceFontVersion:
                        GlobalVarManager.getInstance().setFontVersion(version);
                        break;
                    default:
                        GlobalVarManager.getInstance().setOtherVersion(version);
                        break;
                }

                ret = 0; // 数据正确
                Log.d(TAG, "查询返回 : 版本信息" + "version=" + version);
            } catch (Exception ex) {

            }
        } else {
            ret = 1; // 没有内容
        }
        return ret;
    }
}

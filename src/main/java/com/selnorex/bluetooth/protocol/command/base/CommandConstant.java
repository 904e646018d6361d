package com.selnorex.bluetooth.protocol.command.base;

/**
 * The band protocol. A frame is [FRAME_HEAD][command code][action][content length, 2 bytes
 * little-endian][content]; numbers in content are little-endian. The app sends CHECK (read) or SET;
 * the band answers a CHECK with one 0x80 frame per record and, for the record streams, ends with a
 * 0x81 frame; it answers a SET with one 0x81 frame, content [command code][status, 0 = ok]. The
 * band's own packets (ACTION_DEVICE_SEND) carry [FUNCTION_*][value].
 */
public class CommandConstant {
    public static final byte FRAME_HEAD = (byte) 0xAB;

    public static final byte ACTION_CHECK = 0x70;
    public static final byte ACTION_SET = 0x71;
    public static final byte ACTION_CHECK_RESPONSE = (byte) 0x80;
    public static final byte ACTION_SET_RESPONSE = (byte) 0x81;
    public static final byte ACTION_DEVICE_SEND = (byte) 0x90;
    public static final int ACTION_SET_RESPONSE_LEN = 7;

    public static final byte COMMANDCODE_BIND_START = 0x01;
    public static final byte COMMANDCODE_BIND_END = 0x02;
    public static final byte COMMANDCODE_WATCH_ID = 0x03;
    public static final byte COMMANDCODE_DEVICE_VERSION = 0x04;
    public static final byte COMMANDCODE_BATTERY_POWER = 0x05;
    public static final byte COMMANDCODE_DATE_TIME = 0x06;
    public static final byte COMMANDCODE_UNIT = 0x07;
    public static final byte COMMANDCODE_LANGUAGE = 0x08;
    public static final byte COMMANDCODE_USER_HABIT = 0x09;
    public static final byte COMMANDCODE_RESTORE_FACTORY = 0x0A;
    public static final byte COMMANDCODE_USER_INFO = 0x10;
    public static final byte COMMANDCODE_GOALS_SETTING = 0x11;
    public static final byte COMMANDCODE_SWITCH_SETTING = 0x12;
    public static final byte COMMANDCODE_REMIND_SETTING = 0x13;
    public static final byte COMMANDCODE_WEATHER = 0x14;
    public static final byte COMMANDCODE_PUSH_MESSAGE = 0x15;
    public static final byte COMMANDCODE_TOTAL_SPORT_SLEEP_COUNT = 0x20;
    public static final byte COMMANDCODE_DEVICE_DISPLAY_SPORT_SLEEP = 0x21;
    public static final byte COMMANDCODE_GET_SPORTDATA = 0x22;
    public static final byte COMMANDCODE_GET_SLEEPDATA = 0x23;
    public static final byte COMMANDCODE_GET_HEART_DATA = 0x24;
    public static final byte COMMANDCODE_DEVICE_FUNCTION = 0x30;

    public static final byte FUNCTION_FIND_PHONE = 0x01;// value: seconds to ring
    public static final byte FUNCTION_CAMERA = 0x02;
    public static final byte FUNCTION_MUSIC = 0x03;// value: 0 play/pause, 1 pause, 2 previous, 3 next

    public static final byte REMINDTYPE_CUSTOM = 7;
}

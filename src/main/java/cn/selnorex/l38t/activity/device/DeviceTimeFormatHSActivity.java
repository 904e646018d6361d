package cn.selnorex.l38t.activity.device;

/**
 * The time format screen for the bands whose name starts with "AM01": the same 12-hour switch.
 */
public class DeviceTimeFormatHSActivity extends DeviceTimeFormatActivity {
}

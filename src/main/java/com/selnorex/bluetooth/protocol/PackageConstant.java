package com.selnorex.bluetooth.protocol;

/**
 * Steps of PackRecevieHelper.handlePack: a frame still arriving, or complete.
 */
public class PackageConstant {
    public static final int RECEVIE_ING = 0;
    public static final int RECEVIE_END = 1;
}

// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): the place a share went to. Here the
// phone's share sheet picks it, so it names nothing.
package cn.sharesdk.framework;

public class Platform {

    public static final int ACTION_SHARE = 9;
}

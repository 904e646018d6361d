// Stand-in for ShareSDK's OnekeyShareTheme (cn.sharesdk.onekeyshare): the look of the share page;
// the phone's share sheet has one look, so it changes nothing here.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}

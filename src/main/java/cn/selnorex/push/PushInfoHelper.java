/*
 * Holds one shared record of the last package name, content string and time, created lazily by
 * getInstance and wiped by onDestroy.
 */
package cn.selnorex.push;

public class PushInfoHelper {

	private static PushInfoHelper pushInfoHelper;

	public static PushInfoHelper getInstance()
	{
		if (pushInfoHelper == null)
		{
			synchronized (PushInfoHelper.class) {
				// Checked again under the lock because another thread may have created the
				// instance after the first check.
				if (pushInfoHelper == null)
					pushInfoHelper = new PushInfoHelper();
			}
		}
		return pushInfoHelper;
	}

	private String lastPkgName;
	private String lastSbnContent;
	/**
	 * Starts at 0 and onDestroy sets it back to 0.
	 */
	private long lastNotificationTime;

	public String getLastPkgName() {
		return lastPkgName;
	}

	public void setLastPkgName(String lastPkgName) {
		this.lastPkgName = lastPkgName;
	}

	public String getLastSbnContent() {
		return lastSbnContent;
	}

	public void setLastSbnContent(String lastSbnContent) {
		this.lastSbnContent = lastSbnContent;
	}

	public long getLastNotificationTime() {
		return lastNotificationTime;
	}

	public void setLastNotificationTime(long lastNotificationTime) {
		this.lastNotificationTime = lastNotificationTime;
	}

	public void onDestroy()
	{
		this.lastPkgName = null;
		this.lastSbnContent = null;
		this.lastNotificationTime = 0;
		// Clearing the static reference makes the next getInstance build a new, empty instance.
		this.pushInfoHelper = null;
	}
}

package cn.selnorex.l38t.model.database;

/** A kept answer of sleep/querySleep. */
public class DaySleepDB extends DataCacheDB {
}

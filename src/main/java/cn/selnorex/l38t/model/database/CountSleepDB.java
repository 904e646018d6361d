package cn.selnorex.l38t.model.database;

/** A kept answer of sleep/countSleep. */
public class CountSleepDB extends DataCacheDB {
}

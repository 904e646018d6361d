package cn.selnorex.l38t.model.database;

/** A kept answer of sport/countSport. */
public class CountSportDB extends DataCacheDB {
}

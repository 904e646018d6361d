/*
 * Keeps one process-wide leaderboard, loaded by queryLeaderBoard, sorted by steps from highest to
 * lowest and kept until release. Loading needs the account's DDID. When AccountConfig holds -1,
 * queryDDID runs first, and once it stores a DDID, queryLeaderBoard calls itself again. queryDDID
 * asks the server and creates a DDID on NO_DATA; both answers go through DDIDListener, which
 * stores the DDID or reports a failure. getShowLeaderBoard cuts a window around the own row from
 * any list it is given.
 */
package cn.selnorex.l38t.loader;

import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.leaderboard.CreateDDID;
import cn.selnorex.netlib.bean.leaderboard.CreateDDIDObtain;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryDDID;
import cn.selnorex.netlib.bean.leaderboard.QueryDDIDObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds today's friends leaderboard of the account, highest steps first, and the account's DDID
 * (queried, or created when the account has none). Listeners are told on the main thread and may
 * be null.
 */
public class LeaderBoardLoader {

    /**
     * Made lazily under the class lock by getInstance.
     */
    private static LeaderBoardLoader instance;
    /**
     * Null until the first successful load and again after release. When set it is sorted from
     * most steps down, which getMaxStepString relies on.
     */
    private List<LeaderBoard> leaderBoardList;

    public interface LeaderBoardLoaderListener {
        void onQueryDDIDSuccess();

        void onResult(int statusCode, List<LeaderBoard> resultList);

        void onFailed(int statusCode);
    }

    public static synchronized LeaderBoardLoader getInstance() {
        if (instance == null) {
            instance = new LeaderBoardLoader();
        }
        return instance;
    }

    public List<LeaderBoard> getLeaderBoardList() {
        return leaderBoardList;
    }

    /** Forgets the leaderboard (logout). */
    public void release() {
        leaderBoardList = null;
    }

    /** The highest step count among the rows held. */
    public String getMaxStepString() {
        // Because the list is sorted, its first row has the most steps. No list or an empty one
        // gives "0".
        return "" + (leaderBoardList == null || leaderBoardList.isEmpty() ? 0 : leaderBoardList.get(0).getSportsStep());
    }

    /** The own row (by DDID) with up to before rows above it and after rows below it. */
    public static List<LeaderBoard> getShowLeaderBoard(List<LeaderBoard> list, int before, int after) {
        if (list == null) {
            return null;
        }
        int own = 0;
        for (int i = 0; i < list.size(); i++) {
            // The last row matching the DDID wins. If none matches, own stays 0 and the window
            // starts at the top.
            if (list.get(i).getDdId() == AccountConfig.getAccountDDID()) {
                own = i;
            }
        }
        // With 10 rows, own at 5, before 2 and after 1, this is subList(3, 7), rows 3 to 6. The
        // bounds are clipped to the list, and the copy detaches the result from the source list.
        return new ArrayList<>(list.subList(Math.max(0, own - before), Math.min(list.size(), own + after + 1)));
    }

    /** Loads the leaderboard, first getting the DDID when the account has none yet. */
    public void queryLeaderBoard(final String accountId, final LeaderBoardLoaderListener listener) {
        // -1 marks an account without a known DDID.
        if (AccountConfig.getAccountDDID() == -1) {
            queryDDID(new LeaderBoardLoaderListener() {
                @Override
                public void onQueryDDIDSuccess() {
                    // Runs again only after the DDID is stored, so the second pass goes straight
                    // to the request.
                    queryLeaderBoard(accountId, listener);
                }

                @Override
                public void onResult(int statusCode, List<LeaderBoard> resultList) {
                }

                @Override
                public void onFailed(int statusCode) {
                    if (listener != null) {
                        listener.onFailed(statusCode);
                    }
                }
            });
            return;
        }
        RequestManager.getInstance().queryLeaderBoard(new QueryLeaderBoard(accountId), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean bean) {
                if (HttpCode.isSuccess(statusCode)) {
                    List<LeaderBoard> rows = ((QueryLeaderBoardObtain) bean).getLeaderBoards();
                    List<LeaderBoard> sorted = rows == null ? new ArrayList<LeaderBoard>() : new ArrayList<>(rows);
                    // Sorts a copy, so the server's list is left as it was. b minus a puts higher
                    // step counts first.
                    Collections.sort(sorted, new Comparator<LeaderBoard>() {
                        @Override
                        public int compare(LeaderBoard a, LeaderBoard b) {
                            return b.getSportsStep() - a.getSportsStep();
                        }
                    });
                    leaderBoardList = sorted;
                }
                // onResult is called for every answer; for a status that is not success, the list
                // held before, possibly null, is passed.
                if (listener != null) {
                    listener.onResult(statusCode, leaderBoardList);
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                if (listener != null) {
                    listener.onFailed(statusCode);
                }
            }
        });
    }

    /** Gets the account's DDID into AccountConfig; an account without one (NO_DATA) gets one made. */
    public void queryDDID(final LeaderBoardLoaderListener listener) {
        // Read once, so the create request uses the same account as the query.
        final String accountId = AccountConfig.getAccountId();
        RequestManager.getInstance().queryDDID(new QueryDDID(accountId), new DDIDListener(listener) {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean bean) {
                // NO_DATA is taken to mean the account has no DDID yet, so one is created and its
                // answer is handled like the query's.
                if (statusCode == HttpCode.NO_DATA) {
                    RequestManager.getInstance().createDDID(new CreateDDID(accountId), new DDIDListener(listener) {
                        @Override
                        public void onResponseSuccess(int statusCode, BaseObtainBean bean) {
                            got(statusCode, ((CreateDDIDObtain) bean).getDdId());
                        }
                    });
                } else {
                    got(statusCode, ((QueryDDIDObtain) bean).getDdId());
                }
            }
        });
    }

    /**
     * Shared by the query and the create answers. Subclasses supply onResponseSuccess, while got
     * and onResponseError give both requests the same success and failure paths to the one
     * listener.
     */
    private abstract static class DDIDListener implements HttpResponseListener {
        private final LeaderBoardLoaderListener listener;

        DDIDListener(LeaderBoardLoaderListener listener) {
            this.listener = listener;
        }

        void got(int statusCode, int ddId) {
            if (HttpCode.isSuccess(statusCode)) {
                AccountConfig.setAccountDDID(ddId);
                if (listener != null) {
                    listener.onQueryDDIDSuccess();
                }
            } else {
                // A non-success status takes the same failure path as a transport error, with no
                // bean or throwable.
                onResponseError(statusCode, null, null);
            }
        }

        @Override
        public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
            if (listener != null) {
                listener.onFailed(statusCode);
            }
        }
    }
}

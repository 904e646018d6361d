package cn.selnorex.netlib.constant;

import android.content.Context;
import android.util.SparseArray;

import cn.selnorex.l38t.R;

/**
 * The result codes: the server's (SUCCESS and the 8xxx errors) and the local ones for a request
 * that got no answer; each has a text for the user, read from the resources again on a locale
 * change.
 */
public class HttpCode {

    public static final int SUCCESS = 8000;
    public static final int PARAMETER_ERROR = 8001;
    public static final int ACCOUNT_NOT_EXIST = 8002;
    public static final int NO_DATA = 8003;
    public static final int ACCOUNT_EXISTS = 8004;
    public static final int PASSWORD_ERROR = 8005;
    public static final int VERIFY_CODE_ERROR = 8006;
    public static final int TOKEN_INVALID = 8008;
    public static final int NOT_FOUND = 8009;
    public static final int ALREADY_FRIENDS = 8010;
    /** Local: no network on the phone. */
    public static final int NETWORK_FAILED = -1;
    /** Local: the server could not be reached. */
    public static final int SERVER_FAILED = -2;
    public static final int TIMEOUT = -3;
    /** Local: the answer could not be read. */
    public static final int DATA_ERROR = -4;

    private static final int[][] CODES = {
            {SUCCESS, R.string.http_response_success},
            {PARAMETER_ERROR, R.string.http_code_parameter_error},
            {ACCOUNT_NOT_EXIST, R.string.http_code_account_not_exist},
            {NO_DATA, R.string.http_code_no_data},
            {ACCOUNT_EXISTS, R.string.http_code_account_exists},
            {PASSWORD_ERROR, R.string.http_code_password_error},
            {VERIFY_CODE_ERROR, R.string.http_code_verify_code_error},
            {TOKEN_INVALID, R.string.http_code_token_invalid},
            {NOT_FOUND, R.string.http_code_not_found},
            {ALREADY_FRIENDS, R.string.http_code_already_friends},
            {NETWORK_FAILED, R.string.http_network_failed},
            {SERVER_FAILED, R.string.http_code_server_failed},
            {TIMEOUT, R.string.http_code_timeout},
            {DATA_ERROR, R.string.http_code_data_error},
            {-9999, R.string.http_code_data_error},
    };

    private static HttpCode instance;
    private final Context context;
    private final SparseArray<String> codeMap = new SparseArray<>();

    private HttpCode(Context context) {
        this.context = context.getApplicationContext();
        reloadCodeMap();
    }

    public static synchronized HttpCode getInstance(Context context) {
        if (instance == null) {
            instance = new HttpCode(context);
        }
        return instance;
    }

    public static boolean isSuccess(int code) {
        return code == SUCCESS;
    }

    /** Reads the texts again, in the phone's language now. */
    public synchronized void reloadCodeMap() {
        for (int[] code : CODES) {
            codeMap.put(code[0], context.getString(code[1]));
        }
    }

    public synchronized String getCodeString(int code) {
        String text = codeMap.get(code);
        return text != null ? text : context.getString(R.string.http_code_unknown, code);
    }
}

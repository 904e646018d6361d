package cn.selnorex.l38t.utils;

import java.util.regex.Pattern;

/** Checks of what the user types. */
public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");

    public static boolean emailFormat(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** A phone number: 6 to 15 digits, optionally after "+". */
    public static Pattern getPhonePattern() {
        return PHONE;
    }
}

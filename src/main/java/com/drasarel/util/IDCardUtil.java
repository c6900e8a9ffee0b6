/*
 * Checks an ID number in stages and returns the first failure as a message, or an empty string
 * when every check passes. The input is trimmed and upper-cased first. It must be 15 digits, or 17
 * digits followed by a digit or X. The first two digits must appear in a fixed region list, and
 * the birth date must be a real date from 1900 up to now. An 18-character number must also match
 * its weighted check character.
 */
package com.drasarel.util;

import java.util.Calendar;

/**
 * <p class="detail">
 * 功能:身份证号校验(15位或18位:地区、出生日期、18位校验码)
 * </p>
 */
public class IDCardUtil {
    /**
     * Each code is wrapped in commas, so looking up ",NN," matches only a whole two-digit entry.
     */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IDCardUtil() {
    }

    /**
     * 校验身份证号
     *
     * @return 有效时返回"",否则返回错误信息
     */
    public static String validate(String idCard) {
        if (idCard == null) {
            return "身份证号码不能为空!";
        }
        String id = idCard.trim().toUpperCase();
        String birth;
        // A 15-digit number holds a yyMMdd birth date from index 6, always read as 19yy; for
        // example, 800101 becomes 19800101.
        if (id.matches("\\d{15}")) {
            birth = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dX]")) {
            birth = id.substring(6, 14);
        } else {
            return "身份证号码应为15位或18位!";
        }
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            return "身份证地区编码错误!";
        }
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        Calendar date = Calendar.getInstance();
        // A non-lenient calendar rejects dates such as month 13 or 30 February, and it reports
        // them through getTimeInMillis as an IllegalArgumentException, which is why that call sits
        // in the try.
        date.setLenient(false);
        date.clear();
        date.set(year, month - 1, day);
        try {
            if (year < 1900 || date.getTimeInMillis() > System.currentTimeMillis()) {
                return "身份证出生日期无效!";
            }
        } catch (IllegalArgumentException e) {
            return "身份证出生日期无效!";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum mod 11 picks the expected character; for example, a remainder of 2
            // expects X.
            if (CHECKS[sum % 11] != id.charAt(17)) {
                return "身份证校验码错误!";
            }
        }
        return "";
    }
}

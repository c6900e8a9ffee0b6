/*
 * Converts Chinese text to lowercase pinyin without tones, one character at a time, using
 * pinyin4j. Characters it cannot convert are kept as they are, in lowercase.
 */
package com.drasarel.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * <p class="detail">
 * 功能:汉字转拼音(pinyin4j)
 * </p>
 */
public class PinYinUtil {

    private PinYinUtil() {
    }

    /**
     * 全拼:小写、无声调、无分隔("张三" -> "zhangsan"),非汉字转小写保留;null返回""
     */
    public static String getFullSpell(String chinese) {
        if (chinese == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as v; for example, 绿 gives lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder spell = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            // Characters up to 128 skip the lookup. A character with several readings uses its
            // first one. A failed lookup, or a null or empty result, falls back to the lowercased
            // character itself.
            if (c > 128) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                    pinyin = null;
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                spell.append(pinyin[0]);
            } else {
                spell.append(Character.toLowerCase(c));
            }
        }
        return spell.toString();
    }
}

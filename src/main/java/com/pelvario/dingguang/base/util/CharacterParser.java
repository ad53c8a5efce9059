/*
 * Turns a text into a spelling string one char at a time. Each common Chinese character is
 * replaced by its first pinyin4j reading, and every other char is copied unchanged. One shared
 * instance holds the output format, which is set once in the constructor and only read after that.
 */
package com.pelvario.dingguang.base.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音: Chinese characters become their pinyin (lower case, no tones); other characters
 * stay as they are.
 */
public class CharacterParser {

    private static CharacterParser instance = new CharacterParser();

    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 comes out as lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * The spelling of a text, e.g. "叮咣1" -> "dingguang1". null gives "".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            // Only chars from U+4E00 to U+9FA5 are looked up. Everything else is copied as it is,
            // including rarer ideographs and each half of a surrogate pair.
            if (c >= 0x4e00 && c <= 0x9fa5) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings always takes the first, so a polyphonic
                // character can get a reading that does not fit its word.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

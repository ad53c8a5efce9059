/*
 * Escapes one text for use inside a JSON string literal in a single pass, turning the characters
 * JSON forbids raw into escape sequences. null comes back as null.
 */
package com.pelvario.dingguang.base.util;

public class JsonUtil {

    /**
     * Escapes a text for use inside a JSON string (no quotes are added): quote, backslash and
     * control characters. Letters and digits stay as they are.
     */
    public static String string2Json(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    // Any other control character below 0x20 becomes a four-digit hex escape, so
                    // char 1 gives a backslash followed by u0001. '/' and all non-ASCII text pass
                    // through unescaped, which JSON allows.
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}

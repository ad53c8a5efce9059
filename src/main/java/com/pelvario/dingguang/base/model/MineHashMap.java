/*
 * A HashMap from text keys to text values with no added behaviour, so its iteration order is
 * unspecified.
 */
package com.pelvario.dingguang.base.model;

import java.util.HashMap;

/**
 * The map type HttpRequest builds its requests in.
 */
public class MineHashMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public MineHashMap() {
        super();
    }
}

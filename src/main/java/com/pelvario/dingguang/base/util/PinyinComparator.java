/*
 * Sorts friends into three bands by index letter: "@" first, ordinary letters next and "#" last.
 * Within a band, entries follow plain String order.
 */
package com.pelvario.dingguang.base.util;

import com.pelvario.dingguang.base.bean.InviteFriendsBean;

import java.util.Comparator;

/**
 * Orders friends by their index letter: "@" first, then A-Z, "#" (and no letter) last.
 */
public class PinyinComparator implements Comparator<InviteFriendsBean> {

    @Override
    public int compare(InviteFriendsBean o1, InviteFriendsBean o2) {
        String l1 = letter(o1);
        String l2 = letter(o2);
        int r1 = rank(l1);
        int r2 = rank(l2);
        if (r1 != r2) {
            // Ranks are compared first, so "@" comes before "A" and "Z" before "#", whatever their
            // char codes. A null sort letter counts as "#" and so lands last.
            return r1 < r2 ? -1 : 1;
        }
        return l1.compareTo(l2);
    }

    private static String letter(InviteFriendsBean bean) {
        return bean.getSortLetters() == null ? "#" : bean.getSortLetters();
    }

    private static int rank(String letter) {
        if (letter.equals("@")) {
            return 0;
        }
        if (letter.equals("#")) {
            return 2;
        }
        return 1;
    }
}

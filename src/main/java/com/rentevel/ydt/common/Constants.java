package com.rentevel.ydt.common;

/**
 * Slogans shown on the result screen, one picked at random for each role.
 */
public class Constants {

    /**
     * These arrays must stay non-empty, because one entry is picked at random.
     */
    public static final String[] BAICHI_Slogan = new String[] {
            "人品爆棚，这顿白吃！",
            "今天的饭，别人请了！",
            "一分不花，吃得最香！"
    };

    public static final String[] YUANDATOU_Slogan = new String[] {
            "土豪，这顿你来！",
            "钱包在哭泣，大家在欢呼！",
            "冤大头非你莫属！"
    };
}

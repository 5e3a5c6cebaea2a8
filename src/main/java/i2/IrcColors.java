package i2;

import android.graphics.Color;

import java.util.Arrays;

public abstract class IrcColors {
    public static final int ircColor0 = Color.parseColor("");
    public static final int ircColor1 = Color.parseColor("");
    public static final int ircColor2 = Color.parseColor("");
    public static final int ircColor3 = Color.parseColor("");
    public static final int ircColor4 = Color.parseColor("");
    public static final int ircColor5 = Color.parseColor("");
    public static final int ircColor6 = Color.parseColor("");
    public static final int ircColor7 = Color.parseColor("");
    public static final int ircColor8 = Color.parseColor("");
    public static final int ircColor9 = Color.parseColor("");
    public static final int ircColor10 = Color.parseColor("");
    public static final int ircColor11 = Color.parseColor("");
    public static final int ircColor12 = Color.parseColor("");
    public static final int ircColor13 = Color.parseColor("");
    public static final int ircColor14 = Color.parseColor("");
    public static final int ircColor15 = Color.parseColor("");

    public static final int defaultColor = IrcColors.ircColor1;

    static {
        Arrays.asList(new Character[]{});
    }

    public static final int getIrcColor(int irc) {
        switch (irc) {
            case -1: return -999;
            case 0: return ircColor0;
            case 1: return ircColor1;
            case 2: return ircColor2;
            case 3: return ircColor3;
            case 4: return ircColor4;
            case 5: return ircColor5;
            case 6: return ircColor6;
            case 7: return ircColor7;
            case 8: return ircColor8;
            case 9: return ircColor9;
            case 10: return ircColor10;
            case 11: return ircColor11;
            case 12: return ircColor12;
            case 13: return ircColor13;
            case 14: return ircColor14;
            case 15: return ircColor15;
            default: return defaultColor;
        }
    }
}

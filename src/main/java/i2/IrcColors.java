package i2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

public abstract class IrcColors {
    public static final int ircColor0 = Color.parseColor("#FFFFFF");
    public static final int ircColor1 = Color.parseColor("#000000");
    public static final int ircColor2 = Color.parseColor("#00007F");
    public static final int ircColor3 = Color.parseColor("#009300");
    public static final int ircColor4 = Color.parseColor("#FF0000");
    public static final int ircColor5 = Color.parseColor("#7F0000");
    public static final int ircColor6 = Color.parseColor("#9C009C");
    public static final int ircColor7 = Color.parseColor("#FC7F00");
    public static final int ircColor8 = Color.parseColor("#FFFF00");
    public static final int ircColor9 = Color.parseColor("#00FC00");
    public static final int ircColor10 = Color.parseColor("#009393");
    public static final int ircColor11 = Color.parseColor("#00FFFF");
    public static final int ircColor12 = Color.parseColor("#0000FC");
    public static final int ircColor13 = Color.parseColor("#FF00FF");
    public static final int ircColor14 = Color.parseColor("#7F7F7F");
    public static final int ircColor15 = Color.parseColor("#D2D2D2");

    public static final int defaultColor = IrcColors.ircColor1;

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

    /**
     * Turns mIRC bold (^B), italic (^]), underline (^_) and colour (^C fg[,bg], 0-15) codes into
     * spans; ^C alone ends the colours, reset (^O) ends everything. Other codes are dropped.
     */
    public static SpannableStringBuilder format(String text) {
        StringBuilder out = new StringBuilder();
        List<SpanPosition> spans = new ArrayList<>();
        int bold = -1, italic = -1, underline = -1, fgStart = 0, bgStart = 0, fg = -1, bg = -1;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int pos = out.length();
            if (c == '\u0002') {
                bold = toggle(spans, new StyleSpan(Typeface.BOLD), bold, pos);
            } else if (c == '\u001D') {
                italic = toggle(spans, new StyleSpan(Typeface.ITALIC), italic, pos);
            } else if (c == '\u001F') {
                underline = toggle(spans, new UnderlineSpan(), underline, pos);
            } else if (c == '\u0003' || c == '\u000F') {
                int newFg = -1, newBg = -1, end = i + 1;
                if (c == '\u0003') {
                    end = digitsEnd(text, end);
                    if (end > i + 1) {
                        newFg = Integer.parseInt(text.substring(i + 1, end));
                        newBg = bg;
                        if (end < text.length() && text.charAt(end) == ',' && digitsEnd(text, end + 1) > end + 1) {
                            newBg = Integer.parseInt(text.substring(end + 1, digitsEnd(text, end + 1)));
                            end = digitsEnd(text, end + 1);
                        }
                    }
                } else {
                    if (bold > -1) bold = toggle(spans, new StyleSpan(Typeface.BOLD), bold, pos);
                    if (italic > -1) italic = toggle(spans, new StyleSpan(Typeface.ITALIC), italic, pos);
                    if (underline > -1) underline = toggle(spans, new UnderlineSpan(), underline, pos);
                }
                i = end - 1;
                addColor(spans, fg, fgStart, pos, true);
                fg = newFg;
                fgStart = pos;
                if (newBg != bg) {
                    addColor(spans, bg, bgStart, pos, false);
                    bg = newBg;
                    bgStart = pos;
                }
            } else if (c != '\u0011' && c != '\u0016' && c != '\u001E') {
                out.append(c);
            }
        }

        int pos = out.length();
        if (bold > -1) toggle(spans, new StyleSpan(Typeface.BOLD), bold, pos);
        if (italic > -1) toggle(spans, new StyleSpan(Typeface.ITALIC), italic, pos);
        if (underline > -1) toggle(spans, new UnderlineSpan(), underline, pos);
        addColor(spans, fg, fgStart, pos, true);
        addColor(spans, bg, bgStart, pos, false);

        SpannableStringBuilder builder = new SpannableStringBuilder(out);
        for (SpanPosition p : spans) {
            Object span = p instanceof StyleSpanPosition ? ((StyleSpanPosition) p).span
                    : p instanceof UnderlineSpanPosition ? ((UnderlineSpanPosition) p).span
                    : p instanceof ForegroundColorSpanPosition ? ((ForegroundColorSpanPosition) p).span
                    : ((BackgroundColorSpanPosition) p).span;
            builder.setSpan(span, p.getStart(), p.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    // Up to two digits from index start: the index after them.
    private static int digitsEnd(String text, int start) {
        int end = start;
        while (end < text.length() && end < start + 2 && Character.isDigit(text.charAt(end))) end++;
        return end;
    }

    // Opens a style at pos (start -1), or records start..pos and returns -1.
    private static int toggle(List<SpanPosition> spans, Object span, int start, int pos) {
        if (start < 0) return pos;
        if (pos > start) spans.add(span instanceof StyleSpan ? new StyleSpanPosition((StyleSpan) span, start, pos)
                : new UnderlineSpanPosition((UnderlineSpan) span, start, pos));
        return -1;
    }

    private static void addColor(List<SpanPosition> spans, int color, int start, int pos, boolean foreground) {
        if (color < 0 || color > 15 || pos <= start) return;
        spans.add(foreground ? new ForegroundColorSpanPosition(new ForegroundColorSpan(getIrcColor(color)), start, pos)
                : new BackgroundColorSpanPosition(new BackgroundColorSpan(getIrcColor(color)), start, pos));
    }
}

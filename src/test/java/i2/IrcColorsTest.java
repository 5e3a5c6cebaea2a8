package i2;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** mIRC formatting codes turned into text spans. */
@RunWith(RobolectricTestRunner.class)
public class IrcColorsTest {

    @Test
    public void boldAndColourCodesBecomeSpans() {
        SpannableStringBuilder text = IrcColors.format("\u0002bold\u0002 \u00034,12red\u0003 plain");
        assertEquals("bold red plain", text.toString());

        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(0, text.getSpanStart(bold));
        assertEquals(4, text.getSpanEnd(bold));

        ForegroundColorSpan fg = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF0000, fg.getForegroundColor());
        assertEquals(5, text.getSpanStart(fg));
        assertEquals(8, text.getSpanEnd(fg));

        BackgroundColorSpan bg = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals(0xFF0000FC, bg.getBackgroundColor());
        assertEquals(8, text.getSpanEnd(bg));
    }
}

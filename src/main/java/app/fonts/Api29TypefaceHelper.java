/*
 * Builds platform Typeface objects with the Font and FontFamily builders. Provider font files and
 * content-URI font infos each become one Font per entry, and these are collected into a single
 * FontFamily and wrapped with Typeface.CustomFallbackBuilder. The style handed to that builder is
 * the style of the family member closest to the requested bold and italic bits, chosen by
 * findBestFont through styleDistance. Entries that fail with IOException are skipped, and any
 * other failure yields null. The stream entry point and the font-info selection entry point throw
 * instead of working.
 */
package app.fonts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import app.fonts.provider.FontFamilyFiles;
import app.fonts.provider.FontFile;
import app.fonts.request.FontInfo;
import app.irc3.TypefaceHelperBase;

import java.io.IOException;
import java.io.InputStream;

public final class Api29TypefaceHelper extends TypefaceHelperBase {
    public Api29TypefaceHelper() {
        super(9);
    }

    @Override
    public final Typeface createFromProvider(Context context, FontFamilyFiles familyFiles, Resources resources, int style) {
        FontFamily.Builder builder = null;

        try {
            for (FontFile file : familyFiles.files) {
                try {
                    // Weight, slant, TTC index and variation settings come from each provider
                    // entry. A file that throws IOException is skipped silently and the loop goes
                    // on.
                    Font font = new Font.Builder(resources, file.resourceId)
                        .setWeight(file.weight)
                        .setSlant(file.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(file.ttcIndex)
                        .setFontVariationSettings(file.variationSettings)
                        .build();

                    // The builder stays null until the first font builds. That font must seed the
                    // FontFamily.Builder constructor, and later fonts go through addFont.
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException ignored) {

                }
            }

            // Null when the list was empty or every file failed, since a FontFamily needs at least
            // one font.
            if (builder == null) {
                return null;
            }

            FontFamily family = builder.build();

            // The family here holds at least one font, so findBestFont's getFont(0) is always
            // present.
            return new Typeface.CustomFallbackBuilder(family)
                .setStyle(findBestFont(family, style).getStyle()).build();
        } catch (Exception ignored) {
            // Any other exception, including one from building the family, also ends in null.
            return null;
        }
    }

    @Override
    public final Typeface createFromFontInfo(Context context, FontInfo[] fontInfo, int style) {
        ContentResolver resolver = context.getContentResolver();
        FontFamily.Builder builder = null;

        try {
            for (FontInfo font : fontInfo) {
                // Opens each URI read-only through the content resolver. Try-with-resources closes
                // the descriptor after the Font is built, and a null descriptor skips that entry.
                try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(font.uri, "r", null)) {
                    if (descriptor == null) {
                        continue;
                    }

                    // Unlike the provider path, no variation settings are applied here.
                    Font fontZ = new Font.Builder(descriptor)
                        .setWeight(font.weight)
                        .setSlant(font.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(font.ttcIndex)
                        .build();

                    if (builder == null) {
                        builder = new FontFamily.Builder(fontZ);
                    } else {
                        builder.addFont(fontZ);
                    }
                } catch (IOException ignored) {

                }
            }

            if (builder != null) {
                FontFamily family = builder.build();
                return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(findBestFont(family, style).getStyle()).build();
            }

            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public final Typeface createFromStream(Context context, InputStream inputStream) {
        // Always throws, so callers on this API level must use the provider, font-info or resource
        // paths.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public final Typeface createFromResource(Context context, Resources resources, int identificator, String name, int i) {
        try {
            // The font's own style, read from the resource, becomes the typeface style. The name
            // and the last int argument are not used.
            Font font = new Font.Builder(resources, identificator).build();
            FontFamily family = new FontFamily.Builder(font).build();

            return new Typeface.CustomFallbackBuilder(family)
                .setStyle(font.getStyle()).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public final FontInfo findBestFontInfo(int i, FontInfo[] fontInfo) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    public static Font findBestFont(FontFamily family, int style) {
        // Maps the Typeface style bits to a target style. BOLD gives weight 700, otherwise 400.
        // ITALIC gives the italic slant, otherwise upright.
        FontStyle requested = new FontStyle(
            (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL,
            (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);

        Font bestFont = family.getFont(0);
        int score = styleDistance(requested, bestFont.getStyle());

        // Scans from index 1 and replaces only on a strictly lower distance, so on a tie the
        // earlier font in the family wins.
        for (int i = 1; i < family.getSize(); i++) {
            Font font = family.getFont(i);
            int fontScore = styleDistance(requested, font.getStyle());
            if (fontScore < score) {
                score = fontScore;
                bestFont = font;
            }
        }

        return bestFont;
    }

    public static int styleDistance(FontStyle a, FontStyle b) {
        // Each 100 units of weight difference cost 1, and integer division makes a gap of 150 also
        // cost 1. A slant mismatch costs 2. Example: asking for bold upright (700) scores 3 + 2 =
        // 5 against a 400 italic font and 0 + 2 = 2 against a 700 italic font, so the latter is
        // chosen.
        return (Math.abs(a.getWeight() - b.getWeight()) / 100) + (a.getSlant() == b.getSlant() ? 0 : 2);
    }
}

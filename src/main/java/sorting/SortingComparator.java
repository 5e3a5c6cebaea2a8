/*
 * Orders views, channel members, prefix characters, messages, networks, comparables, constructors
 * or strings with one Comparator whose mode, fixed at construction, selects both the expected
 * element type and the rule. compare dispatches on mode; the view modes 0, 4 and 9 go through
 * compareViews, which switches on the same mode. Members and prefix characters rank through
 * ChannelMember.CATEGORY_ORDER, with 9 used for any key the table lacks. Elements must match the
 * type the mode casts to, or a ClassCastException follows.
 */
package sorting;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;

import members.ChannelMember;

import app.irc.Message;
import app.irc.Network;

import java.lang.reflect.Constructor;
import java.util.Comparator;
import java.util.HashMap;

// One comparator for several element kinds; mode selects which kind is compared.
public final class SortingComparator implements Comparator {
    /**
     * Selects the branch in both compare and compareViews; values with no case of their own fall
     * to the string rule in compare.
     */
    public final int mode;

    public SortingComparator(int mode) {
        this.mode = mode;
    }

    // Position of the member's category in the shared order table, 9 when unknown or blank.
    public static int getCategoryOrder(ChannelMember member) {
        String category = member.getPrefix();
        // Blank prefixes skip the table lookup and, like unknown ones, rank as 9.
        if (category.trim().length() != 0 && ChannelMember.CATEGORY_ORDER.containsKey(member.getPrefix())) {
            HashMap categoryOrder = ChannelMember.CATEGORY_ORDER;
            return (Integer) categoryOrder.get(member.getPrefix());
        }
        return 9;
    }

    public final int compareViews(View view, View view2) {
        switch (this.mode) {
            case 0:
                // Below API 21 Z is not read and both values stay 0, so every pair compares equal.
                float z = Build.VERSION.SDK_INT >= 21 ? ViewCompat.getZ(view) : 0.0f;
                float z2 = 0.0f;
                if (Build.VERSION.SDK_INT >= 21) {
                    z2 = ViewCompat.getZ(view2);
                }
                // higher Z first
                if (!(z > z2)) {
                    if (z < z2) {
                        return 1;
                    }
                    return 0;
                }
                return -1;
            case 4:
                ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) view.getLayoutParams();
                ViewPager.LayoutParams layoutParams2 = (ViewPager.LayoutParams) view2.getLayoutParams();
                boolean isDecor = layoutParams.isDecor;
                // Decor views sort after page views; two views of the same kind compare equal.
                if (isDecor != layoutParams2.isDecor) {
                    if (isDecor) {
                        return 1;
                    }
                    return -1;
                }
                // ViewPager keeps the page position of its children private.
                return 0;
            default:
                // Mode 9 reaches here, sorting views by top edge ascending: tops 40 and 10 give
                // 30, so the second view comes first.
                return view.getTop() - view2.getTop();
        }
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return compareViews((View) obj, (View) obj2);
            case 1:
                // These calls throw NullPointerException for null items before the equal result is
                // returned.
                obj.getClass();
                obj2.getClass();
                // all items compare as equal
                return 0;
            case 2:
                // RecyclerView's prefetch tasks are private to it.
                return 0;
            case 3:
                // ViewPager's page records are private to it.
                return 0;
            case 4:
                return compareViews((View) obj, (View) obj2);
            case 5:
                ChannelMember channelMember = (ChannelMember) obj;
                ChannelMember channelMember2 = (ChannelMember) obj2;
                // Members rank by category first, and only equal categories fall back to a
                // case-insensitive nick order.
                int compare2 = Integer.compare(getCategoryOrder(channelMember), getCategoryOrder(channelMember2));
                if (compare2 == 0) {
                    return channelMember.nick.compareToIgnoreCase(channelMember2.nick);
                }
                return compare2;
            case 6:
                Character ch = (Character) obj;
                Character ch2 = (Character) obj2;
                String valueOf = String.valueOf(ch);
                HashMap map = ChannelMember.CATEGORY_ORDER;
                // Each character is looked up as a one-character string; missing characters rank
                // as 9.
                int intValue = map.containsKey(valueOf) ? ((Integer) map.get(valueOf)).intValue() : 9;
                String valueOf2 = String.valueOf(ch2);
                int intValue2 = map.containsKey(valueOf2) ? ((Integer) map.get(valueOf2)).intValue() : 9;
                return Integer.compare(intValue, intValue2);
            case 7:
                Message message = (Message) obj;
                Message message2 = (Message) obj2;
                // Messages sort oldest first by parsed timestamp in milliseconds.
                return Long.compare(message.parsedTime.getTime(), message2.parsedTime.getTime());
            case 8:
                Network network = (Network) obj;
                Network network2 = (Network) obj2;
                // Networks sort by name, ignoring case.
                return network.name.compareToIgnoreCase(network2.name);
            case 9:
                return compareViews((View) obj, (View) obj2);

            case 10:
                // Uses the elements' natural ordering, so obj must be Comparable.
                return ((Comparable) obj).compareTo(obj2);

            case 11:
                // constructors with more parameters first
                Integer count = Integer.valueOf(((Constructor) obj2).getParameterTypes().length);
                // The counts are read in swapped order so the result is descending: 3 parameters
                // for obj and 1 for obj2 give 1.compareTo(3) = -1, putting obj first.
                Integer count2 = Integer.valueOf(((Constructor) obj).getParameterTypes().length);
                if (count != count2) {
                    if (count != null) {
                        if (count2 != null) {
                            return count.compareTo(count2);
                        }
                        return 1;
                    }
                    return -1;
                }
                return 0;
            default:
                String str = (String) obj;
                String str2 = (String) obj2;
                // Null strings fail here with an exception instead of inside the loop.
                Intrinsics.checkNotNull(str, "");
                Intrinsics.checkNotNull(str2, "");
                int min = Math.min(str.length(), str2.length());
                // the first four characters are skipped
                int index = 4;
                while (true) {
                    // Characters from index 4 up to the shorter length are compared by code unit:
                    // "abcdX1" against "abcdX2" differ at index 5 and give -1.
                    if (index < min) {
                        char charAt = str.charAt(index);
                        char charAt2 = str2.charAt(index);
                        if (charAt != charAt2) {
                            if (Intrinsics.compare(charAt, charAt2) >= 0) {
                                return 1;
                            }
                            return -1;
                        }
                        index++;
                    } else {
                        int length = str.length();
                        int length2 = str2.length();
                        // With no differing character the shorter string comes first, so "abcd"
                        // precedes "abcdz", and strings of length 4 or less compare by length
                        // alone.
                        if (length != length2) {
                            if (length < length2) {
                                return -1;
                            }
                            return 1;
                        }
                        return 0;
                    }
                }

        }
    }
}

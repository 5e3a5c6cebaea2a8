/*
 * Static lookup tables that turn small 1-based codes into names, status numbers, messages and
 * element names, plus a few string-building and null-only check helpers. Most tables are single
 * switches or if-chains on one int, and several work in pairs that share an index: e with f, j
 * with k, and l with m. J reverses C. The visibility helpers fit together: c and d turn a View's
 * visibility into the code that B names and that a applies back to a View. An unknown code either
 * yields the four-letter string "null" (A to H) or raises an exception, usually a
 * NullPointerException through throw null.
 */
package androidx.activity;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.w3c.dom.Node;

import types.CastTarget;

public abstract class i_2 {
    /**
     * Names codes 1 to 3 as NONE, ADDING and REMOVING. Any other value, including 0 and negatives,
     * returns the literal text "null", not a null reference.
     */
    public static String A(int value) {
        String name;
        if (value != 1) {
            if (value != 2) {
                if (value != 3) {
                    name = "null";
                } else {
                    name = "REMOVING";
                }
            } else {
                name = "ADDING";
            }
        } else {
            name = "NONE";
        }
        return name;
    }

    /**
     * Names the state codes that a applies to a View: 1 REMOVED, 2 VISIBLE, 3 GONE, 4 INVISIBLE. c
     * and d produce the last three, so B(c(8)) is "GONE". Other values give the text "null".
     */
    public static String B(int value) {
        String name;
        if (value != 1) {
            if (value != 2) {
                if (value != 3) {
                    if (value != 4) {
                        name = "null";
                    } else {
                        name = "INVISIBLE";
                    }
                } else {
                    name = "GONE";
                }
            } else {
                name = "VISIBLE";
            }
        } else {
            name = "REMOVED";
        }
        return name;
    }

    /**
     * Reverse of J: 1 gives "IN" and 2 gives "OUT", so C(J("OUT")) is "OUT". Any other code gives
     * the text "null".
     */
    public static String C(int value) {
        String name;
        if (value != 1) {
            if (value != 2) {
                name = "null";
            } else {
                name = "OUT";
            }
        } else {
            name = "IN";
        }
        return name;
    }

    /**
     * Three-entry name table: 1 SOURCE, 2 TRANSFORMED, 3 NONE. Values outside 1 to 3 return the
     * text "null".
     */
    public static String D(int value) {
        String name;
        if (value != 1) {
            if (value != 2) {
                if (value != 3) {
                    name = "null";
                } else {
                    name = "NONE";
                }
            } else {
                name = "TRANSFORMED";
            }
        } else {
            name = "SOURCE";
        }
        return name;
    }

    /**
     * Three-entry name table: 1 INITIALIZE, 2 SWITCH_TO_SOURCE_SERVICE, 3 DECODE_DATA. Anything
     * else returns the text "null".
     */
    public static String E(int value) {
        String name;
        if (value != 1) {
            if (value != 2) {
                if (value != 3) {
                    name = "null";
                } else {
                    name = "DECODE_DATA";
                }
            } else {
                name = "SWITCH_TO_SOURCE_SERVICE";
            }
        } else {
            name = "INITIALIZE";
        }
        return name;
    }

    /**
     * Six names from INITIALIZE (1) to FINISHED (6). This table is separate from E even though
     * code 1 has the same name in both, so E(3) is DECODE_DATA while F(3) is DATA_CACHE.
     */
    public static String F(int value) {
        String name;
        switch (value) {
            case 1:
                name = "INITIALIZE";
                break;
            case 2:
                name = "RESOURCE_CACHE";
                break;
            case 3:
                name = "DATA_CACHE";
                break;
            case 4:
                name = "SOURCE";
                break;
            case 5:
                name = "ENCODE";
                break;
            case 6:
                name = "FINISHED";
                break;
            default:
                name = "null";
        }
        return name;
    }

    /**
     * Ten token names from BEGIN_ARRAY (1) to END_DOCUMENT (10). Code 9 yields "NULL" in capitals,
     * while an unknown code yields lowercase "null", so the two differ only by case.
     */
    public static String G(int value) {
        String name;
        switch (value) {
            case 1:
                name = "BEGIN_ARRAY";
                break;
            case 2:
                name = "END_ARRAY";
                break;
            case 3:
                name = "BEGIN_OBJECT";
                break;
            case 4:
                name = "END_OBJECT";
                break;
            case 5:
                name = "NAME";
                break;
            case 6:
                name = "STRING";
                break;
            case 7:
                name = "NUMBER";
                break;
            case 8:
                name = "BOOLEAN";
                break;
            case 9:
                name = "NULL";
                break;
            case 10:
                name = "END_DOCUMENT";
                break;
            default:
                name = "null";
        }
        return name;
    }

    /**
     * Eight names, from 1 UNKNOWN to 8 BASELINE. The side names use different numbers in z, so the
     * same int names different sides in the two tables: for example, 4 is LEFT here and RIGHT in
     * z.
     */
    public static String H(int value) {
        String name;
        switch (value) {
            case 1:
                name = "UNKNOWN";
                break;
            case 2:
                name = "HORIZONTAL_DIMENSION";
                break;
            case 3:
                name = "VERTICAL_DIMENSION";
                break;
            case 4:
                name = "LEFT";
                break;
            case 5:
                name = "RIGHT";
                break;
            case 6:
                name = "TOP";
                break;
            case 7:
                name = "BOTTOM";
                break;
            case 8:
                name = "BASELINE";
                break;
            default:
                name = "null";
        }
        return name;
    }

    /**
     * Maps an element name to its 1-based position among the 22 accepted names, using
     * case-sensitive equals in order. For example, "actionList" gives 5 and "step" gives 22. A
     * null name throws NullPointerException before any comparison. An unlisted name, including one
     * that differs only in case such as "Action", throws IllegalArgumentException with the name
     * appended to the message.
     */
    public static int I(String name) {
        if (name == null) {
            NullPointerException nullPointerException = new NullPointerException("Name is null");
            throw nullPointerException;
        }
        if (name.equals("scpd")) {
            return 1;
        }
        if (name.equals("specVersion")) {
            return 2;
        }
        if (name.equals("major")) {
            return 3;
        }
        if (name.equals("minor")) {
            return 4;
        }
        if (name.equals("actionList")) {
            return 5;
        }
        if (name.equals("action")) {
            return 6;
        }
        if (name.equals("name")) {
            return 7;
        }
        if (name.equals("argumentList")) {
            return 8;
        }
        if (name.equals("argument")) {
            return 9;
        }
        if (name.equals("direction")) {
            return 10;
        }
        if (name.equals("relatedStateVariable")) {
            return 11;
        }
        if (name.equals("retval")) {
            return 12;
        }
        if (name.equals("serviceStateTable")) {
            return 13;
        }
        if (name.equals("stateVariable")) {
            return 14;
        }
        if (name.equals("dataType")) {
            return 15;
        }
        if (name.equals("defaultValue")) {
            return 16;
        }
        if (name.equals("allowedValueList")) {
            return 17;
        }
        if (name.equals("allowedValue")) {
            return 18;
        }
        if (name.equals("allowedValueRange")) {
            return 19;
        }
        if (name.equals("minimum")) {
            return 20;
        }
        if (name.equals("maximum")) {
            return 21;
        }
        if (name.equals("step")) {
            return 22;
        }
        IllegalArgumentException cast = new IllegalArgumentException(
                "No enum constant org.fourthline.cling.binding.xml.Descriptor.Service.ELEMENT.".concat(name));
        throw cast;
    }

    /**
     * Accepts exactly "IN" (1) and "OUT" (2), case-sensitive. Null throws NullPointerException,
     * and anything else, such as "in", throws IllegalArgumentException.
     */
    public static int J(String name) {
        if (name == null) {
            NullPointerException nullPointerException = new NullPointerException("Name is null");
            throw nullPointerException;
        }
        if (name.equals("IN")) {
            return 1;
        }
        if (name.equals("OUT")) {
            return 2;
        }
        IllegalArgumentException cast = new IllegalArgumentException(
                "No enum constant org.fourthline.cling.model.meta.ActionArgument.Direction.".concat(name));
        throw cast;
    }

    /**
     * Applies a state code to a View: 1 detaches it from its parent, and 2 to 4 set visibility to
     * VISIBLE (0), GONE (8) and INVISIBLE (4). Code 0 throws NullPointerException through throw
     * null. Codes above 4 and negative codes fall through every branch and change nothing. Each
     * branch logs at verbose level (2) under the FragmentManager tag, but only when that level is
     * enabled.
     */
    public static final void a(int state, View container) {
        if (state == 0) {
            throw null;
        }
        // Shifting to a 0-based index makes 0 the removal case. For example, state 3 gives index
        // 2, which is the GONE branch.
        int index = state + -1;
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index == 3) {
                        if (Log.isLoggable("FragmentManager", 2)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Setting view " + container + " to INVISIBLE");
                        }
                        container.setVisibility(4);
                    }
                } else {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Setting view " + container + " to GONE");
                    }
                    container.setVisibility(8);
                }
            } else {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + container + " to VISIBLE");
                }
                container.setVisibility(0);
            }
        } else {
            // A View with no parent is left untouched. The parent is cast to ViewGroup, so a
            // parent that is not a ViewGroup throws ClassCastException here.
            ViewGroup viewGroup = (ViewGroup)container.getParent();
            if (viewGroup == null) return;
            // Both paths remove the view; this check only decides whether the log line is written
            // first.
            if (!Log.isLoggable("FragmentManager", 2)) {
                viewGroup.removeView(container);
                return;
            }
            Log.v("FragmentManager", "SpecialEffectsController: Removing view " + container + " from container " + viewGroup);
            viewGroup.removeView(container);
        }
    }

    /**
     * True when the node's local name equals the tag that y gives for type; for example, type 6
     * matches a node whose local name is "device". A node with no local name gives false, since
     * equals(null) is false. A type outside 1 to 37 throws from y before the node is read.
     */
    public static final boolean b(int type, Node node) {
        return y(type).equals(node.getLocalName());
    }

    /**
     * Converts a View visibility constant into the code that B names: VISIBLE (0) to 2, INVISIBLE
     * (4) to 4, GONE (8) to 3. Any other int throws IllegalArgumentException naming the value.
     */
    public static int c(int visibility) {
        int result;
        if (visibility != 0) {
            if (visibility != 4) {
                if (visibility == 8) {
                    result = 3;
                } else {
                    IllegalArgumentException cast = new IllegalArgumentException("Unknown visibility " + visibility);
                    throw cast;
                }
            } else {
                result = 4;
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Reads a live View and returns its state code for B and a. Alpha is compared as a double
     * against exactly 0.0, so an alpha of 0.01 still counts as visible. For example, alpha 0.5
     * with visibility VISIBLE gives c(0) = 2.
     */
    public static int d(View view) {
        int result;
        // A fully transparent but visible view counts as invisible.
        if ((double)view.getAlpha() == 0.0 && view.getVisibility() == 0) {
            result = 4;
        } else {
            // Otherwise the visibility alone decides, so a GONE or INVISIBLE view keeps its code
            // whatever its alpha is.
            result = i_2.c(view.getVisibility());
        }
        return result;
    }

    /**
     * Maps error index 1 to 18 to a numeric code, using the same index as f; for example, e(1) is
     * 401 and f(1) is "No action by that name at this service". Indexes 1 to 3 give 401, 402 and
     * 501. Indexes 4 to 16 give the consecutive run 600 to 612, and 17 and 18 give 705 and 714.
     * Any other index throws NullPointerException.
     */
    public static int e(int value) {
        int result;
        switch (value) {
            case 1:
                result = 401;
                break;
            case 2:
                result = 402;
                break;
            case 3:
                result = 501;
                break;
            case 4:
                result = 600;
                break;
            case 5:
                result = 601;
                break;
            case 6:
                result = 602;
                break;
            case 7:
                result = 603;
                break;
            case 8:
                result = 604;
                break;
            case 9:
                result = 605;
                break;
            case 10:
                result = 606;
                break;
            case 11:
                result = 607;
                break;
            case 12:
                result = 608;
                break;
            case 13:
                result = 609;
                break;
            case 14:
                result = 610;
                break;
            case 15:
                result = 611;
                break;
            case 16:
                result = 612;
                break;
            case 17:
                result = 705;
                break;
            case 18:
                result = 714;
                break;
            default:
                throw null;
        }
        return result;
    }

    /**
     * Message text for the same index as e; for example, index 17 pairs code 705 with "Transport
     * locked". An out-of-range index throws NullPointerException rather than returning a default
     * message.
     */
    public static String f(int value) {
        String message;
        switch (value) {
            case 1:
                message = "No action by that name at this service";
                break;
            case 2:
                message = "Not enough IN args, too many IN args, no IN arg by that name, one or more IN args are of the wrong data type";
                break;
            case 3:
                message = "Current state of service prevents invoking that action";
                break;
            case 4:
                message = "The argument value is invalid";
                break;
            case 5:
                message = "An argument value is less than the minimum or more than the maximum value of the allowedValueRange, or is not in the allowedValueList";
                break;
            case 6:
                message = "The requested action is optional and is not implemented by the device";
                break;
            case 7:
                message = "The device does not have sufficient memory available to complete the action";
                break;
            case 8:
                message = "The device has encountered an error condition which it cannot resolve itself";
                break;
            case 9:
                message = "A string argument is too long for the device to handle properly";
                break;
            case 10:
                message = "The action requested requires authorization and the sender was not authorized";
                break;
            case 11:
                message = "The sender's signature failed to verify";
                break;
            case 12:
                message = "The action requested requires a digital signature and there was none provided";
                break;
            case 13:
                message = "This action requires confidentiality but the action was not delivered encrypted";
                break;
            case 14:
                message = "The sequence provided was not valid";
                break;
            case 15:
                message = "The controlURL within the freshness element does not match the controlURL of the action actually invoked";
                break;
            case 16:
                message = "The session key reference is to a non-existent session";
                break;
            case 17:
                message = "Transport locked";
                break;
            case 18:
                message = "Illegal mime-type";
                break;
            default:
                throw null;
        }
        return message;
    }

    /**
     * Splits codes 1 to 5 into two groups: 1, 2 and 3 return false, while 4 and 5 return true.
     * Anything else, including 0, throws NullPointerException, so the call also acts as a range
     * check.
     */
    public static boolean g(int value) {
        boolean result;
        if (value != 1 && value != 2 && value != 3) {
            if (value != 4) {
                if (value != 5) {
                    throw null;
                }
                result = true;
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Turns a 1-based code from 1 to 5 into a 0-based long, that is, value minus one: h(1) is 0
     * and h(5) is 4. Other values throw NullPointerException instead of extending the pattern.
     */
    public static long h(int value) {
        long result;
        if (value != 1) {
            if (value != 2) {
                if (value != 3) {
                    if (value != 4) {
                        if (value != 5) {
                            throw null;
                        }
                        result = 4L;
                    } else {
                        result = 3L;
                    }
                } else {
                    result = 2L;
                }
            } else {
                result = 1L;
            }
        } else {
            result = 0L;
        }
        return result;
    }

    /**
     * Returns the largest unsigned value that fits in byteCount bytes, that is, 2^(8 * byteCount)
     * - 1: 1 gives 255, 2 gives 65535, 3 gives 16777215 and 4 gives 4294967295. The result is a
     * long because the 4-byte value exceeds Integer.MAX_VALUE. Counts outside 1 to 4 throw
     * NullPointerException.
     */
    public static long i(int byteCount) {
        long result;
        if (byteCount != 1) {
            if (byteCount != 2) {
                if (byteCount != 3) {
                    if (byteCount != 4) {
                        throw null;
                    }
                    result = 4294967295L;
                } else {
                    result = 16777215L;
                }
            } else {
                result = 65535L;
            }
        } else {
            result = 255L;
        }
        return result;
    }

    /**
     * Returns the HTTP status number for a 1-based index from 1 to 8; k gives the phrase for the
     * same index, so j(4) is 405 and k(4) is "Method Not Supported". Index 0 or any index above 8
     * throws NullPointerException.
     */
    public static int j(int status) {
        int result;
        switch (status) {
            case 1:
                result = 200;
                break;
            case 2:
                result = 400;
                break;
            case 3:
                result = 404;
                break;
            case 4:
                result = 405;
                break;
            case 5:
                result = 412;
                break;
            case 6:
                result = 415;
                break;
            case 7:
                result = 500;
                break;
            case 8:
                result = 501;
                break;
            default:
                throw null;
        }
        return result;
    }

    /**
     * Phrases follow j's order exactly, so changing one table without the other would pair a
     * number with the wrong text. Unknown indexes throw NullPointerException.
     */
    public static String k(int status) {
        String phrase;
        switch (status) {
            case 1:
                phrase = "OK";
                break;
            case 2:
                phrase = "Bad Request";
                break;
            case 3:
                phrase = "Not Found";
                break;
            case 4:
                phrase = "Method Not Supported";
                break;
            case 5:
                phrase = "Precondition Failed";
                break;
            case 6:
                phrase = "Unsupported Media Type";
                break;
            case 7:
                phrase = "Internal Server Error";
                break;
            case 8:
                phrase = "Not Implemented";
                break;
            default:
                throw null;
        }
        return phrase;
    }

    /**
     * Full status table of 47 entries in ascending numeric order, paired index by index with m.
     * Indexes 14 and 15 both give 302, so the number alone cannot tell "Moved Temporarily" from
     * "Found"; only m keeps them apart. The run jumps from 305 at index 18 to 307 at 19 and ends
     * with 507 at 47. Anything outside 1 to 47 throws NullPointerException.
     */
    public static int l(int status) {
        int result;
        switch (status) {
            case 1:
                result = 100;
                break;
            case 2:
                result = 101;
                break;
            case 3:
                result = 102;
                break;
            case 4:
                result = 200;
                break;
            case 5:
                result = 201;
                break;
            case 6:
                result = 202;
                break;
            case 7:
                result = 203;
                break;
            case 8:
                result = 204;
                break;
            case 9:
                result = 205;
                break;
            case 10:
                result = 206;
                break;
            case 11:
                result = 207;
                break;
            case 12:
                result = 300;
                break;
            case 13:
                result = 301;
                break;
            case 14:
            case 15:
                result = 302;
                break;
            case 16:
                result = 303;
                break;
            case 17:
                result = 304;
                break;
            case 18:
                result = 305;
                break;
            case 19:
                result = 307;
                break;
            case 20:
                result = 400;
                break;
            case 21:
                result = 401;
                break;
            case 22:
                result = 402;
                break;
            case 23:
                result = 403;
                break;
            case 24:
                result = 404;
                break;
            case 25:
                result = 405;
                break;
            case 26:
                result = 406;
                break;
            case 27:
                result = 407;
                break;
            case 28:
                result = 408;
                break;
            case 29:
                result = 409;
                break;
            case 30:
                result = 410;
                break;
            case 31:
                result = 411;
                break;
            case 32:
                result = 412;
                break;
            case 33:
                result = 413;
                break;
            case 34:
                result = 414;
                break;
            case 35:
                result = 415;
                break;
            case 36:
                result = 416;
                break;
            case 37:
                result = 417;
                break;
            case 38:
                result = 422;
                break;
            case 39:
                result = 423;
                break;
            case 40:
                result = 424;
                break;
            case 41:
                result = 500;
                break;
            case 42:
                result = 501;
                break;
            case 43:
                result = 502;
                break;
            case 44:
                result = 503;
                break;
            case 45:
                result = 504;
                break;
            case 46:
                result = 505;
                break;
            case 47:
                result = 507;
                break;
            default:
                throw null;
        }
        return result;
    }

    /**
     * Reason phrase for each index of l; for example, m(24) is "Not Found" for l(24) = 404, and
     * m(41) is "Server Error" for l(41) = 500. Unknown indexes throw NullPointerException.
     */
    public static String m(int status) {
        String text;
        switch (status) {
            case 1:
                text = "Continue";
                break;
            case 2:
                text = "Switching Protocols";
                break;
            case 3:
                text = "Processing";
                break;
            case 4:
                text = "OK";
                break;
            case 5:
                text = "Created";
                break;
            case 6:
                text = "Accepted";
                break;
            case 7:
                text = "Non Authoritative Information";
                break;
            case 8:
                text = "No Content";
                break;
            case 9:
                text = "Reset Content";
                break;
            case 10:
                text = "Partial Content";
                break;
            case 11:
                text = "Multi-Status";
                break;
            case 12:
                text = "Multiple Choices";
                break;
            case 13:
                text = "Moved Permanently";
                break;
            case 14:
                text = "Moved Temporarily";
                break;
            case 15:
                text = "Found";
                break;
            case 16:
                text = "See Other";
                break;
            case 17:
                text = "Not Modified";
                break;
            case 18:
                text = "Use Proxy";
                break;
            case 19:
                text = "Temporary Redirect";
                break;
            case 20:
                text = "Bad Request";
                break;
            case 21:
                text = "Unauthorized";
                break;
            case 22:
                text = "Payment Required";
                break;
            case 23:
                text = "Forbidden";
                break;
            case 24:
                text = "Not Found";
                break;
            case 25:
                text = "Method Not Allowed";
                break;
            case 26:
                text = "Not Acceptable";
                break;
            case 27:
                text = "Proxy Authentication Required";
                break;
            case 28:
                text = "Request Timeout";
                break;
            case 29:
                text = "Conflict";
                break;
            case 30:
                text = "Gone";
                break;
            case 31:
                text = "Length Required";
                break;
            case 32:
                text = "Precondition Failed";
                break;
            case 33:
                text = "Request Entity Too Large";
                break;
            case 34:
                text = "Request-URI Too Long";
                break;
            case 35:
                text = "Unsupported Media Type";
                break;
            case 36:
                text = "Requested Range Not Satisfiable";
                break;
            case 37:
                text = "Expectation Failed";
                break;
            case 38:
                text = "Unprocessable Entity";
                break;
            case 39:
                text = "Locked";
                break;
            case 40:
                text = "Failed Dependency";
                break;
            case 41:
                text = "Server Error";
                break;
            case 42:
                text = "Not Implemented";
                break;
            case 43:
                text = "Bad Gateway";
                break;
            case 44:
                text = "Service Unavailable";
                break;
            case 45:
                text = "Gateway Timeout";
                break;
            case 46:
                text = "HTTP Version Not Supported";
                break;
            case 47:
                text = "Insufficient Storage";
                break;
            default:
                throw null;
        }
        return text;
    }

    /**
     * Plain int sum of four values that wraps on overflow, so Integer.MAX_VALUE plus 1 plus two
     * zeros gives Integer.MIN_VALUE.
     */
    public static int n(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }

    /**
     * Appends the RecyclerView's string form to the caller's builder and returns the builder's
     * whole content, so the builder stays changed afterward. A null view is appended as "null".
     */
    public static String o(RecyclerView recyclerView, StringBuilder stringBuilder) {
        stringBuilder.append(recyclerView);
        return stringBuilder.toString();
    }

    /**
     * Joins prefix, the decimal number and suffix; for example, ("item ", 3, "!") gives "item 3!".
     * A null prefix throws NullPointerException from the StringBuilder constructor, while a null
     * suffix is appended as "null".
     */
    public static String p(String prefix, int number, String suffix) {
        StringBuilder stringBuilder = new StringBuilder(prefix).append(number).append(suffix);
        return stringBuilder.toString();
    }

    /**
     * String concatenation turns a null operand into "null", so q(null, "x") is "nullx" rather
     * than an exception.
     */
    public static String q(String first, String second) {
        return first + second;
    }

    /**
     * Nulls follow the same rule as in p: the first string seeds the builder and must not be null,
     * while the other two may be null and are written as "null".
     */
    public static String concat(String first, String second, String third) {
        StringBuilder stringBuilder = new StringBuilder(first).append(second).append(third);
        return stringBuilder.toString();
    }

    /**
     * Writes both strings into the caller's builder, which keeps them after the call. It returns
     * the full content, including anything already there; for example, a builder holding "a" given
     * "b" and "c" returns "abc".
     */
    public static String append(StringBuilder stringBuilder, String first, String second) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    /**
     * Returns a fresh builder holding the text. Because the text goes through append rather than
     * the constructor, null is accepted and stored as "null".
     */
    public static StringBuilder t(String text) {
        StringBuilder stringBuilder = new StringBuilder().append(text);
        return stringBuilder;
    }

    /**
     * Accepts only null: null returns at once, and any non-null Parcelable, whatever its class,
     * throws ClassCastException.
     */
    public static void u(Parcelable parcelable) {
        if (parcelable != null) {
            ClassCastException classCastException = new ClassCastException();
            throw classCastException;
        }
    }

    /**
     * Applies the same null-only rule to any Object.
     */
    public static void requireNull(Object object) {
        if (object != null) {
            ClassCastException classCastException = new ClassCastException();
            throw classCastException;
        }
    }

    /**
     * Applies the same rule to CastTarget: null passes, and any instance throws
     * ClassCastException.
     */
    public static void w(CastTarget value) {
        if (value != null) {
            ClassCastException classCastException = new ClassCastException();
            throw classCastException;
        }
    }

    /**
     * Throws ClassCastException on every call, even for null, so a call to it never returns
     * normally.
     */
    public static void x(Object object) {
        ClassCastException classCastException = new ClassCastException();
        throw classCastException;
    }

    /**
     * Maps a 1-based index to the element name that b compares against, from 1 "root" to 37
     * "deviceList". The names are case-sensitive as written; for example, 5 is "URLBase" and 34 is
     * "SCPDURL". An index outside 1 to 37 throws NullPointerException.
     */
    public static String y(int type) {
        String tag;
        switch (type) {
            case 1:
                tag = "root";
                break;
            case 2:
                tag = "specVersion";
                break;
            case 3:
                tag = "major";
                break;
            case 4:
                tag = "minor";
                break;
            case 5:
                tag = "URLBase";
                break;
            case 6:
                tag = "device";
                break;
            case 7:
                tag = "UDN";
                break;
            case 8:
                tag = "X_DLNADOC";
                break;
            case 9:
                tag = "X_DLNACAP";
                break;
            case 10:
                tag = "ProductCap";
                break;
            case 11:
                tag = "X_ProductCap";
                break;
            case 12:
                tag = "deviceType";
                break;
            case 13:
                tag = "friendlyName";
                break;
            case 14:
                tag = "manufacturer";
                break;
            case 15:
                tag = "manufacturerURL";
                break;
            case 16:
                tag = "modelDescription";
                break;
            case 17:
                tag = "modelName";
                break;
            case 18:
                tag = "modelNumber";
                break;
            case 19:
                tag = "modelURL";
                break;
            case 20:
                tag = "presentationURL";
                break;
            case 21:
                tag = "UPC";
                break;
            case 22:
                tag = "serialNumber";
                break;
            case 23:
                tag = "iconList";
                break;
            case 24:
                tag = "icon";
                break;
            case 25:
                tag = "width";
                break;
            case 26:
                tag = "height";
                break;
            case 27:
                tag = "depth";
                break;
            case 28:
                tag = "url";
                break;
            case 29:
                tag = "mimetype";
                break;
            case 30:
                tag = "serviceList";
                break;
            case 31:
                tag = "service";
                break;
            case 32:
                tag = "serviceType";
                break;
            case 33:
                tag = "serviceId";
                break;
            case 34:
                tag = "SCPDURL";
                break;
            case 35:
                tag = "controlURL";
                break;
            case 36:
                tag = "eventSubURL";
                break;
            case 37:
                tag = "deviceList";
                break;
            default:
                throw null;
        }
        return tag;
    }

    /**
     * Nine names, from 1 NONE to 9 CENTER_Y. Unlike A to H, an unknown value throws
     * NullPointerException instead of returning "null".
     */
    public static String z(int value) {
        String name;
        switch (value) {
            case 1:
                name = "NONE";
                break;
            case 2:
                name = "LEFT";
                break;
            case 3:
                name = "TOP";
                break;
            case 4:
                name = "RIGHT";
                break;
            case 5:
                name = "BOTTOM";
                break;
            case 6:
                name = "BASELINE";
                break;
            case 7:
                name = "CENTER";
                break;
            case 8:
                name = "CENTER_X";
                break;
            case 9:
                name = "CENTER_Y";
                break;
            default:
                throw null;
        }
        return name;
    }
}

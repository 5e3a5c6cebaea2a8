/*
 * Turns WHOIS, WHOWAS and WHO-style numeric replies into readable text, keyed by the numeric
 * parsed from the command. The first body word is skipped. For reply 352 the rest is kept as it
 * is, and for the others the next word becomes nick and the remainder feeds the per-numeric
 * formatting below. Replies 311 and 314 rebuild user@host, 312 adds the server, and 317 converts
 * idle seconds into days, hrs, mins and secs. The body must contain the spaces each branch
 * expects, or substring throws.
 */
package irc.message;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import i2.AppUtils;

public final class ServerStatusMessage extends Message {

    public String text;
    public String nick;
    /**
     * Every code in this list has its own branch below, so none of them falls to the empty
     * default.
     */
    public static final List NUMERIC_CODES = Arrays.asList(new Integer[] {
            307,
            311,
            319,
            312,
            330,
            317,
            671,
            378,
            379,
            338,
            318,
            352,
            315,
            314,
            369
    });

    public ServerStatusMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        int numericValue = AppUtils.parseIntOrZero(command);
        int firstSpacePos = body.indexOf(' ');

        String target = body.substring(0, firstSpacePos);
        String content = body.substring(firstSpacePos + 1);

        // For 352, nick stays null and text is everything after the first word.
        if (numericValue == 352) {
            this.text = content;
        } else {
            // Other numerics need a second space, or substring(0, -1) throws.
            firstSpacePos = content.indexOf(' ');
            this.nick = content.substring(0, firstSpacePos);
            content = content.substring(firstSpacePos + 1);

            switch (numericValue) {
                case 307:
                case 338: // fall-through
                case 379: // fall-through
                case 378: // fall-through
                case 671:
                    // substring(1) drops the first character, normally the colon. For example, "me
                    // bob :is using a secure connection" gives "bob is using a secure connection".
                    this.text = String.format("%s %s", this.nick, content.substring(1));
                    break;
                case 369:
                    this.text = content.substring(1);
                    break;
                case 314:
                case 311: {
                    // For example, "me bob ~u host * :Real Name" splits into "~u", "host", "*",
                    // ":Real" and "Name", which builds "bob is ~u@host * Real Name". Each word
                    // after the second loses all of its colons.
                    String[] replyParts = content.split(" ");
                    this.text = String.format("%s %s", this.nick, numericValue == 311 ? "is" : "was");

                    if (replyParts != null) {
                        if (replyParts.length > 0) {
                            this.text = String.format("%s %s@", this.text, replyParts[0]);
                        }

                        if (replyParts.length > 1) {
                            this.text = String.format("%s%s", this.text, replyParts[1]);
                        }

                        for (int i = 2; i < replyParts.length; ++i) {
                            this.text = String.format("%s %s", this.text, replyParts[i].replaceAll(":", ""));
                        }
                    }
                    break;
                }
                case 312: {
                    // Splitting on " :" separates the server from its description. For example,
                    // "me bob hub :Main hub" gives "bob connected via hub (Main hub)".
                    String[] serverParts = content.split(" :");
                    this.text = String.format("%s connected via", this.nick);

                    if (serverParts != null) {
                        if (serverParts.length > 0) {
                            this.text = String.format("%s %s", this.text, serverParts[0]);
                        }

                        if (serverParts.length > 1) {
                            this.text = String.format("%s (%s)", this.text, serverParts[1]);
                        }
                    }
                    break;
                }
                case 317: {
                    // For example, "me bob 3725 1000 :seconds idle" gives 3725 seconds idle, which
                    // splits into 1 hr, 2 mins and 5 secs, and an online time of 1000 seconds,
                    // turned into 1000000 ms.
                    String[] parts = content.split(" ");
                    String idleInfo = parts.length > 0 ? parts[0] : null;
                    int idleValue = -1;

                    try {
                        idleValue = Integer.parseInt(idleInfo);
                    } catch (NumberFormatException ex) {
                        // An unparsable idle value stays -1, so every larger unit is 0 and the
                        // text reads "-1 secs".
                        idleValue = -1;
                    }

                    long onlineValue = AppUtils.parseLongSafe(parts.length > 1 ? parts[1] : "0");
                    onlineValue *= 1000L;

                    Long days = Long.valueOf(idleValue / 86400L);
                    int daysInt = days.intValue();
                    idleValue = (int) ((long) idleValue % 86400L);

                    Long hours = Long.valueOf(idleValue / 3600L);
                    int hoursInt = hours.intValue();
                    idleValue = (int) ((long) idleValue % 3600L);

                    Long minutes = Long.valueOf(idleValue / 60L);
                    int minutesInt = minutes.intValue();
                    idleValue = (int) ((long) idleValue % 60L);

                    StringBuilder builder = new StringBuilder();
                    String uptime = "";

                    if (daysInt == 0 && hoursInt == 0 && minutesInt == 0) {
                        builder.append(idleValue == 1 ? "%d sec" : "%d secs");
                        uptime = String.format(builder.toString(), idleValue);
                    } else if (daysInt == 0 && hoursInt == 0) {
                        builder.append(minutesInt == 1 ? "%d min " : "%d mins ");
                        builder.append(idleValue == 1 ? "%d sec" : "%d secs");

                        uptime = String.format(builder.toString(), minutesInt, idleValue);
                    } else if (daysInt == 0 && hoursInt != 0) {
                        builder.append(hoursInt == 1 ? "%d hr " : "%d hrs ");
                        builder.append(minutesInt == 1 ? "%d min " : "%d mins ");
                        builder.append(idleValue == 1 ? "%d sec" : "%d secs");

                        uptime = String.format(builder.toString(), hoursInt, minutesInt, idleValue);
                    } else {
                        builder.append(daysInt == 1 ? "%d day " : "%d days ");
                        builder.append(hoursInt == 1 ? "%d hr " : "%d hrs ");
                        builder.append(minutesInt == 1 ? "%d min " : "%d mins ");
                        builder.append(idleValue == 1 ? "%d sec" : "%d secs");

                        uptime = String.format(builder.toString(), daysInt, hoursInt, minutesInt, idleValue);
                    }

                    Date date = new Date(onlineValue);

                    // The online date is the second number taken as epoch seconds and formatted by
                    // AppUtils.dateTimeFormat. A missing second number gives the epoch itself.
                    this.text = String.format("%s has been idle for %s, online since %s", this.nick, uptime, AppUtils.dateTimeFormat.format(date));
                    break;
                }
                case 319:
                    // For example, ":#a #b" after the nick gives "bob is #a #b".
                    this.text = String.format("%s is in %s", this.nick, content.substring(1));
                    break;
                case 330: {
                    // For example, "me bob acct :is logged in as" gives "bob is logged in as
                    // acct". Without a space, login is empty and the whole remainder, less its
                    // first character, is used.
                    int pos = content.indexOf(' ');
                    String login = "";
                    if (pos > -1) {
                        login = content.substring(0, pos);
                        content = content.substring(pos + 1);
                    }

                    this.text = String.format("%s %s %s", this.nick, content.substring(1), login);
                    break;
                }
                case 315:
                case 318: // fall-through
                    this.text = content.substring(1);
                    break;
                default:
                    // Numerics outside the handled cases get an empty text.
                    this.text = "";
                    break;
            }
        }
    }
}

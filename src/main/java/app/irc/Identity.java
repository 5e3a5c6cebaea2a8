/*
 * Holds a user identity's naming, away and authentication settings along with a map of priorities,
 * and derives a few values from them. Its hash comes from its text form, built from id, name and
 * the first sorted priority key, so changing any of those changes the hash.
 */
package app.irc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import base.BaseModel;
import sort.MapKeyComparator;

public final class Identity extends BaseModel {
    public long id;
    public String name;
    public String realName;
    public String quitReason;
    public String partReason;
    public String kickReason;
    public String ident;
    public String defaultAwayMessage;
    public String awayNickname;
    public boolean autoAway;
    public int inactivityTimeout;
    public boolean returnOnActivity;
    public boolean customAwayCommands;
    public String awayCommand;
    public String unawayCommand;
    public boolean autoIdentify;
    public String authType;
    public String nickservService;
    public String nickservCommand;
    public String account;
    public String pemFilePath;
    public Map priorities = new HashMap();

    public Identity() {
        super(1);
    }

    public static String generateRandomNick() {
        // nextInt(9000) gives 0 to 8999, so the result always runs from Core1000 to Core9999.
        return String.format("Core%d", new Random().nextInt(9000) + 1000);
    }

    public final int hashCode() {
        return toString().hashCode();
    }

    public final ArrayList sortedKeys() {
        ArrayList keys = new ArrayList(this.priorities.keySet());
        Collections.sort(keys, new MapKeyComparator(1, this.priorities));
        return keys;
    }

    public final String getSaslType() {
        if (this.authType != null && this.authType.toLowerCase().startsWith("sasl")) {
            String mechanism = this.authType;
            // Takes everything after the first space and upper-cases it, e.g. "SASL Plain" gives
            // "PLAIN". With no space indexOf is -1, so the whole text is used, e.g. "sasl" gives
            // "SASL".
            return mechanism.substring(mechanism.indexOf(' ') + 1).toUpperCase();
        }

        return null;
    }

    public final boolean isSaslActive() {
        // Unlike getSaslType, this needs autoIdentify on and an exact, case-sensitive match with
        // one of the three names.
        return this.autoIdentify && Arrays.asList(new String[]{"SASL Plain", "SASL External", "SASL SCRAM-SHA-256"}).contains(this.authType);
    }

    public final String toString() {
        // With no priorities the parentheses stay empty, so the text, and the hash made from it,
        // stay the same on every call.
        return String.format("%d - %s (%s)", new Object[]{
                Long.valueOf(id),
                name,
                (priorities.keySet().size() > 0) ?
                        ((String) sortedKeys().get(0)) :
                        ""
        });
    }
}

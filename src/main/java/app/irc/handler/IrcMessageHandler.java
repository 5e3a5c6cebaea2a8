/*
 * Turns each raw line a server sends on one network's connection into actions and broadcasts. It
 * answers PINGs, runs the configured auto commands, moves to another nickname when one is refused,
 * and carries out capability negotiation and SASL (PLAIN, EXTERNAL, SCRAM-SHA-256). When
 * registration completes it identifies with a nickname service and joins the auto-join channels.
 * Every line not filtered by the ignore list is broadcast to the app, after which joins, parts,
 * nick changes, topics and ERROR update the connection. The ignore list and auto commands are
 * per-network JSON maps read from the app's default shared preferences. Multi-line CAP LS replies
 * are gathered in capContinuation, and the SASL step state lives on the IrcConnection, so one
 * connection's lines must be handled one at a time in server order.
 */
package app.irc.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import app.listener.MessageListener;

import app.irc.AutoCommand;
import app.irc.DisplayFormats;
import app.irc.Network;
import app.irc.Identity;
import app.irc.Channel;

import app.irc2.IrcConnection;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import com.google.gson.Gson;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import members.ChannelMember;

import app.irc3.JoinRequest;

import i2.AppUtils;
import i2.IncompleteCommandException;
import i2.Intrinsics;

import irc.IrcCapTopicCommand;
import irc.IrcCommand;
import irc.IrcMessageCommand;
import irc.IrcSimpleCommand;

import irc.message.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.messages.IrcMessages;

/**
 * One instance serves one Network, whose id selects this handler's entries from the JSON maps in
 * preferences. It listens both for connection lines and for preference changes.
 */
public final class IrcMessageHandler implements MessageListener,
        SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Source of the shared preferences, the context handed to every IrcMessages.sendCommand call,
     * and the owner of the local broadcast manager.
     */
    public final Context context;
    public final Network network;
    /**
     * Entries are compared with a lower-cased sender nickname in handleLine, so only entries
     * stored in lower case can match.
     */
    public ArrayList<String> ignoreList;
    /**
     * Stays null unless the preferences hold an entry for this network's id; while it is null the
     * auto-command step in handleLine is skipped.
     */
    public AutoCommand autoCommands;
    /**
     * Holds capability tokens from CAP LS continuation lines until the final line arrives, then is
     * emptied, so it is empty between negotiations.
     */
    public final ArrayList<String> capContinuation = new ArrayList<>();

    /**
     * Reads the ignore list and the auto commands once here; afterwards only the ignore list is
     * reloaded, through onSharedPreferenceChanged.
     */
    public IrcMessageHandler(Context context, Network networkObject)
    {
        super();
        this.context = context;
        this.network = networkObject;
        // Starts empty, so a missing or blank preference, or one with no entry for this network,
        // leaves nobody ignored.
        this.ignoreList = new ArrayList<>();

        /* Get the ignore list. */
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        // Must come after network is assigned, because loadIgnoreList looks up this network's id.
        loadIgnoreList(prefs);

        /* Initialize automatic commands. */
        String acJson = prefs.getString("co.zalsavik.coreirc.preference.AutoCommands", null);
        // A missing or blank JSON value leaves autoCommands null.
        if (!AppUtils.isStringBlank(acJson))
        {
            // The TypeToken subclass carries the generic Map type to Gson, so the values come back
            // as AutoCommand objects keyed by network id rather than as raw maps.
            Type autoCommandsType = new AutoCommandsTypeToken().getType();
            Map<Long, AutoCommand> jsonMap = new Gson().fromJson(acJson, autoCommandsType);
            // Only this network's entry is taken; entries for other network ids are ignored.
            if (jsonMap.containsKey(networkObject.id))
                this.autoCommands = jsonMap.get(networkObject.id);
        }
    }

    /**
     * Replaces ignoreList only when the JSON exists and has an entry for this network. Otherwise
     * the list already held is kept unchanged.
     */
    public final void loadIgnoreList(SharedPreferences prefs)
    {
        String serializedJson = prefs.getString("co.zalsavik.coreirc.preference.IgnoreLists", null);
        if (!AppUtils.isStringBlank(serializedJson))
        {
            Type ignoreListType = new IgnoreListTypeToken().getType();
            Map<Long, List<String>> jsonMap = new Gson().fromJson(
                    serializedJson, ignoreListType);

            // Copies into a new ArrayList, so the handler owns a mutable list separate from the
            // one Gson built.
            if (jsonMap.containsKey(network.id))
                ignoreList = new ArrayList<>(jsonMap.get(network.id));
        }
    }

    /**
     * Returns HMAC-SHA256 over the UTF-8 bytes of value, keyed with the salt bytes. The SCRAM
     * branch uses it to derive the client key, the server key and both signatures, and each result
     * is 32 bytes long.
     */
    public static byte[] hmacSha256(byte[] salt, String value)
            throws UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException
    {
        // Key spec, mac
        SecretKeySpec secretKeySpec = new SecretKeySpec(salt, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secretKeySpec);

        // Get value bytes
        String encoding = StandardCharsets.UTF_8.name();
        byte[] bytes = value.getBytes(encoding);

        // doFinal always yields 32 bytes for HmacSHA256, matching the 32-byte keys the SCRAM proof
        // loop XORs together.
        return mac.doFinal(bytes);
    }

    /**
     * Only a change to the ignore-list key, compared ignoring case, triggers a reload;
     * auto-command changes are not picked up by a live handler.
     */
    @Override
    public final void onSharedPreferenceChanged(
            SharedPreferences prefs, String key)
    {
        if (key.equalsIgnoreCase("co.zalsavik.coreirc.preference.IgnoreLists"))
            loadIgnoreList(prefs);
    }

    /**
     * The steps below run in a fixed order, each behind its own test, so one line can trigger
     * several of them. For example, a 376 line can match the auto-command numeric and also the
     * end-of-MOTD step.
     */
    @Override
    public final void handleLine(String line, IrcConnection connection)
    {
        /**
         * The purposes for this method:
         * (1) Parse the raw string into a message object, with all parts
         *     of the message populated
         * (2) Check supported capabilities and handle them accordingly
         * (3) Notify the running activities through broadcasts
         * */

        final Date messageReceivedTime = new Date();
        // The parsed fields are cast to String; later steps read tags, command, params and prefix
        // from this one Message.
        final Message m = IrcMessages.parseMessage(line);
        final String command = (String) m.command;
        // Non-numeric commands such as PRIVMSG give 0, so the numeric tests below never match
        // them. If an auto-command numericReply were 0, the first non-numeric line would fire the
        // auto commands.
        final int nCommand = AppUtils.parseIntOrZero(command);
        final long networkId = this.network.id;

        /* Store the server name from the welcome reply. */
        if (connection.serverHostname == null && nCommand == 1)
            connection.serverHostname = ((String) m.prefix).substring(1);

        /* Reply to pings. */
        if ("PING".equalsIgnoreCase(command))
        {
            // A PING whose params are ":abc" is answered with "PONG abc"; the leading colon of the
            // trailing parameter is removed first.
            String pingTarget = (String) m.params;
            if (pingTarget.startsWith(":"))
                pingTarget = pingTarget.substring(1);

            String pongString = String.format("PONG %s", pingTarget);
            // Goes straight out through the connection, unlike the other replies, which go through
            // IrcMessages.sendCommand with the network id.
            connection.sendRaw(pongString);
        }

        /* Run the network's auto commands once, when their numeric reply arrives. */
        if (this.autoCommands != null && nCommand == autoCommands.numericReply
                && !connection.autoCommandsRun)
        {
            // The auto commands are one newline-separated string; blank lines are skipped.
            String[] commands = this.autoCommands.commands.split("\n");
            for (String cmdLine : commands)
            {
                if (AppUtils.isStringBlank(cmdLine))
                    continue;

                IrcCommand c;
                try
                {
                    // Lines the parser recognises become typed commands. On
                    // IncompleteCommandException the line is sent as a type-5 simple command with
                    // one leading slash dropped, so "/foo bar" is sent as "foo bar".
                    c = Intrinsics.parseCommand(cmdLine);
                } catch (IncompleteCommandException e)
                {
                    if (cmdLine.startsWith("/"))
                        cmdLine = cmdLine.substring(1);
                    c = new IrcSimpleCommand(cmdLine, 5);
                }

                IrcMessages.sendCommand(c, networkId, context);
            }
            // Set only after all commands are sent, so they run once per connection even if the
            // numeric reply arrives again.
            connection.autoCommandsRun = true;
        }

        /* If nickname is in use, pick the next configured one or a generated one. */
        if (Arrays.asList(432, 433, 436, 437).contains(nCommand))
        {
            // The standard numerics 432, 433, 436 and 437 report an erroneous, in-use, colliding
            // or unavailable nickname, and all of them lead to a new NICK.
            Identity profile = connection.profile;
            String nickname = connection.nickname;
            // The identity's nicknames in sorted order; the one after the current nickname is
            // tried next.
            ArrayList<String> nicknames = profile.sortedKeys();

            int index = nicknames.indexOf(nickname);
            // With nicknames [a, b, c] and current nick b, index is 1 and size 3 > 2, so c is
            // chosen. If the current nick is c, or is not in the list, the generated random nick
            // is kept.
            String newNick = Identity.generateRandomNick();
            if (index > -1 && nicknames.size() > index + 1)
                newNick = nicknames.get(index + 1);

            nickname = newNick;
            // Updated before sending, so later JOIN, PART and NICK lines are compared against the
            // nickname being tried.
            connection.nickname = nickname;
            IrcMessages.sendCommand(
                    new IrcSimpleCommand(nickname, 2),
                    networkId, context);
        }

        /* SASL Functions. */
        authentication:
        if (connection.negotiating)
        {
            Identity profile = connection.profile;
            // break authentication leaves negotiation open and continues with the server-options
            // step. break endAuthentication falls through to the code that clears negotiating and
            // sends the bare CAP command. Every path through the inner block ends in one of these
            // two, except the NAK-for-sasl path, which returns.
            endAuthentication:
            {
                if ("CAP".equalsIgnoreCase(command))
                {
                    String tags_ = (String) m.tags;
                    String message_ = (String) m.params;
                    if (!AppUtils.isStringBlank(tags_))
                        IrcMessages.parseTags(tags_);

                    boolean isCapList = false;
                    boolean isAck = false;
                    boolean isNak = false;

                    List<String> tokens = new ArrayList<>();
                    // For params "* LS :sasl multi-prefix", target is "*" and tail is "LS :sasl
                    // multi-prefix"; the subcommand is the first word of tail.
                    int iSpace = message_.indexOf(' ');
                    String target = message_.substring(0, iSpace);

                    String tail = message_.substring(iSpace + 1);
                    iSpace = tail.indexOf(' ');
                    if (iSpace > -1)
                    {
                        String subCommand = tail.substring(0, iSpace);
                        // Tokens are taken after the first " :". For "* LS :sasl=PLAIN,EXTERNAL
                        // multi-prefix" the subcommand is "LS" and the tokens are
                        // ["sasl=PLAIN,EXTERNAL", "multi-prefix"].
                        String tokensGlob = tail.substring(tail.indexOf(" :") + 2);

                        isCapList = "LS".equalsIgnoreCase(subCommand);
                        isAck = "ACK".equalsIgnoreCase(subCommand);
                        isNak = "NAK".equalsIgnoreCase(subCommand);

                        if (isCapList || isAck || isNak)
                            tokens = Arrays.asList(tokensGlob.split(" "));
                    }

                    /* CAP LS 302 continuation lines ("* LS * :caps") are gathered until the last. */
                    if (isCapList)
                    {
                        capContinuation.addAll(tokens);
                        // A tail beginning "LS * " is a continuation line, so the handler waits
                        // for more lines while negotiation stays open. On the final line every
                        // gathered token becomes the token list.
                        if (tail.startsWith("LS * "))
                            break authentication;
                        tokens = new ArrayList<>(capContinuation);
                        capContinuation.clear();
                    }

                    String[] chunks = tail.split(" :");
                    for (String chunk : chunks)
                    {

                    }

                    /* The response is a list of capabilities, indicating what the
                     * server can support. Check out list and send a request that
                     * contains all capabilities this client can support. */
                    if (isCapList)
                    {
                        List<String> capsReq = new ArrayList<>();
                        // sasl is requested only when the profile has SASL active; the other
                        // capabilities are requested either way.
                        if (profile.isSaslActive())
                        {
                            for (String token : tokens)
                            {
                                if (token.equalsIgnoreCase("sasl")
                                        || token.startsWith("sasl"))
                                {
                                    /* For with equal signs, must match the
                                     * authentication type. */
                                    if (token.length() > 4)
                                    {
                                        // For "sasl=PLAIN,EXTERNAL" with SASL type "plain", the
                                        // values [PLAIN, EXTERNAL] contain "PLAIN", so sasl is
                                        // requested; for "sasl=EXTERNAL" it is not. The values are
                                        // compared case-sensitively with the upper-cased type. A
                                        // plain "sasl" token of length 4 is requested directly.
                                        int iEquals = token.indexOf('=');
                                        if (iEquals > -1)
                                        {
                                            String valuesGlob = token.substring(iEquals + 1);
                                            List<String> values = Arrays.asList(valuesGlob.split(","));
                                            if (values.contains(profile.getSaslType().toUpperCase()))
                                                capsReq.add("sasl");
                                        } else
                                            capsReq.add("sasl");
                                    } else if (profile.isSaslActive())
                                        capsReq.add("sasl");
                                }
                            }
                        }

                        /* Compare the server's capabilities list with the
                         * connection's capabilities list. */
                        for (String capability : (List<String>) IrcConnection.CAPABILITIES)
                        {
                            /* Exclude SASL caps. */
                            if ("sasl".equalsIgnoreCase(capability))
                                continue;

                            // Each client capability the server listed, except sasl, which was
                            // decided above, is matched ignoring case and added to the request.
                            if (AppUtils.listContainsIgnoreCase(capability, tokens))
                                capsReq.add(capability);
                        }

                        if (capsReq.size() > 0)
                        {
                            /* Requesting capabilities in alphabetical order. */
                            Collections.sort(capsReq);
                            // Sorting is plain String order, so ["sasl", "multi-prefix"] is sent
                            // as "multi-prefix sasl" in a single request.
                            String params_ = AppUtils.joinWithSeparator(" ", capsReq);

                            // The REQ form of IrcCapTopicCommand asks for the capabilities. The
                            // no-argument form, used in the else branch and elsewhere, closes
                            // negotiation.
                            IrcMessages.sendCommand(new IrcCapTopicCommand(0, "REQ", params_), networkId, context);
                        } else
                        {
                            /* No capabilities to send request for, so allow
                             * registration to continue. */
                            IrcMessages.sendCommand(new IrcCapTopicCommand(), networkId, context);
                        }
                    } else if (isAck)
                    {
                        // usingSasl becomes true only if sasl was acknowledged and authType is one
                        // of the three known names. endAuth becomes true only if sasl was
                        // acknowledged and authType is none of them.
                        boolean usingSasl = false;
                        boolean endAuth = false;

                        /* Send authorization request, or end auth if none. */
                        if (tokens.contains("sasl"))
                        {
                            // The mechanism sent is the upper-cased getSaslType, while the branch
                            // is chosen by authType; all three branches send the same type-0
                            // command.
                            String saslType = profile.getSaslType().toUpperCase();
                            List<String> knownMechanisms = Arrays.asList(
                                    "SASL External",
                                    "SASL Plain",
                                    "SASL SCRAM-SHA-256"
                            );
                            // Compared ignoring case, for instance "sasl plain" counts as known.
                            usingSasl = AppUtils.listContainsIgnoreCase(
                                    profile.authType, knownMechanisms);

                            if ("SASL Plain".equalsIgnoreCase(profile.authType))
                            {
                                /* Request the PLAIN mechanism. */
                                IrcSimpleCommand cmd = new IrcSimpleCommand(
                                        saslType,
                                        0);
                                IrcMessages.sendCommand(cmd, networkId, context);
                            } else if ("SASL External".equalsIgnoreCase(profile.authType))
                            {
                                /* Request the EXTERNAL mechanism. */
                                IrcSimpleCommand cmd = new IrcSimpleCommand(
                                        saslType,
                                        0);
                                IrcMessages.sendCommand(cmd, networkId, context);
                            } else if ("SASL SCRAM-SHA-256".equalsIgnoreCase(profile.authType))
                            {
                                /* Initial message for SASL-SCRAM-SHA256 auth. */
                                IrcSimpleCommand cmd = new IrcSimpleCommand(saslType,
                                        0);
                                IrcMessages.sendCommand(cmd, networkId, context);
                            } else
                                endAuth = true;
                        }

                        /* Enable the acknowledged capabilities for this
                         * connection. */
                        for (String capability_ : tokens)
                            connection.enableFeature(capability_);

                        /* Finish up. */
                        if (!usingSasl)
                            /* No usable SASL mechanism: end capability
                             * negotiation so registration can continue. */
                            IrcMessages.sendCommand(new IrcCapTopicCommand(), networkId, context);

                        // Jumps to the shared end path so negotiating is cleared. While SASL is in
                        // use, the block instead ends at break authentication and waits for the
                        // server's AUTHENTICATE challenge.
                        if (endAuth)
                            break endAuthentication;
                    } else if (isNak)
                    {
                        /* SASL refused: disconnect. Otherwise end capability
                         * negotiation. */
                        if (tokens.contains("sasl"))
                        {
                            try
                            {
                                String reason = "SASL not supported";
                                // Clears automatic identification on this connection's profile
                                // before quitting.
                                connection.profile.autoIdentify = false;
                                connection.quit(reason, true);
                            } catch (IOException ignore) { }
                            // Returning here means the NAK line is never broadcast and none of the
                            // later steps run for it.
                            return;
                        } else
                        {
                            // Ends capability negotiation but leaves negotiating true, because the
                            // block then exits through break authentication.
                            IrcMessages.sendCommand(new IrcCapTopicCommand(), networkId, context);
                        }
                    }
                } else if ("AUTHENTICATE".equalsIgnoreCase(command))
                {
                    String tags_ = (String) m.tags;
                    String message_ = (String) m.params;
                    if (!AppUtils.isStringBlank(tags_))
                        IrcMessages.parseTags(tags_);

                    String authData;
                    // The server's empty challenge arrives as "+" (or ":+"); any other value is
                    // SCRAM data handled in the else branch.
                    if (message_.startsWith(":"))
                        authData = message_.substring(1);
                    else
                        authData = message_;

                    /* Compose the authentication string. */
                    if (authData.equalsIgnoreCase("+"))
                    {
                        // PLAIN sends an empty authorization id, then the account and the
                        // password, each preceded by a NUL byte. Account "a" with password "b"
                        // gives the bytes 00 61 00 62, sent Base64 without wrapping as "AGEAYg==".
                        if ("SASL Plain".equalsIgnoreCase(profile.authType))
                        {
                            try
                            {
                                String userId = profile.account;
                                String password = profile.password;
                                String plainAuth = String.format(
                                        "\0%s\0%s", userId, password);

                                String charset = StandardCharsets.UTF_8.name();
                                String encoded = Base64.encodeToString(
                                        plainAuth.getBytes(charset), Base64.NO_WRAP);

                                IrcMessages.sendCommand(new IrcSimpleCommand(encoded,
                                        0), networkId, context);
                            } catch (UnsupportedEncodingException e)
                            {
                                // UTF-8 is a charset every Java platform must support, so this
                                // exit is not expected in practice; it ends negotiation.
                                break endAuthentication;
                            }
                        } else if ("SASL SCRAM-SHA-256"
                                .equalsIgnoreCase(profile.authType))
                        {
                            String userId = profile.account;
                            String nonce;
                            try
                            {
                                // Generate a random client nonce
                                byte[] clientNonceBytes = new byte[32];
                                Random random = new SecureRandom();
                                // Fills 32 nonce bytes from SecureRandom; each value is in 0..254,
                                // since nextInt(0xFF) never returns 255. Base64 turns them into 44
                                // characters, and Base64 output never contains a comma, so it
                                // cannot clash with the SCRAM attribute separators.
                                for (int i = 0; i < clientNonceBytes.length; i++)
                                    clientNonceBytes[i] = (byte) Math.abs(random.nextInt(0xFF));

                                // Kept on the connection because the next AUTHENTICATE line must
                                // rebuild client-first-bare from exactly the same nonce.
                                connection.clientNonce = clientNonceBytes;
                                nonce = Base64.encodeToString(clientNonceBytes, Base64.NO_WRAP);

                                // Start the SCRAM-SHA-256 authentication process
                                String clientFirstBare = String.format("n=%s,r=%s", userId, nonce);
                                // "n,," is the GS2 header for no channel binding and no
                                // authorization id. For account "a" the message becomes
                                // "n,,n=a,r=<nonce>".
                                String clientFirst = String.format("n,,%s", clientFirstBare);
                                String charset = StandardCharsets.UTF_8.name();
                                String encoded = Base64.encodeToString(
                                        clientFirst.getBytes(charset), Base64.NO_WRAP);

                                IrcMessages.sendCommand(new IrcSimpleCommand(encoded, 0),
                                        networkId, context);
                            } catch (UnsupportedEncodingException e)
                            {
                                break endAuthentication;
                            }
                        } else if ("SASL External".equalsIgnoreCase(profile.authType))
                        {
                            // EXTERNAL answers the empty challenge with "+", an empty response;
                            // any other authType ends negotiation on the next line.
                            IrcMessages.sendCommand(new IrcSimpleCommand("+", 0),
                                    networkId, context);
                        } else
                            break endAuthentication;
                    } else
                    {
                        /* Get value from the server.*/
                        if ("SASL SCRAM-SHA-256".equalsIgnoreCase(profile.authType))
                        {
                            String userName = profile.account;
                            String password = profile.password;

                            try
                            {
                                // The first non-"+" challenge is server-first, holding the
                                // combined nonce r, the Base64 salt s and the iteration count i.
                                // It is decoded with the platform default charset.
                                if (!connection.scramStarted)
                                {
                                    String payload = new String(Base64.decode(authData, Base64.NO_WRAP));
                                    HashMap<String, String> tokens = AppUtils.parseKeyValuePairs(payload);
                                    String rValue = tokens.get("r");
                                    String sValue = tokens.get("s");
                                    // A missing or non-numeric i gives 0. PBEKeySpec rejects a
                                    // non-positive count with IllegalArgumentException, and a
                                    // missing salt also throws; either is caught below and ends
                                    // negotiation.
                                    int iValue = AppUtils.parseIntOrZero(tokens.get("i"));
                                    byte[] serverSalt = Base64.decode(sValue, Base64.NO_WRAP);
                                    // Set before the key derivation, so even if a later step
                                    // throws, the next challenge is not treated as server-first
                                    // again.
                                    connection.scramStarted = true;

                                    // hmac
                                    PBEKeySpec pbeKeySpec = new PBEKeySpec(
                                            password.toCharArray(), serverSalt, iValue, 256);
                                    // Derives the salted password with PBKDF2-HMAC-SHA256 using
                                    // the server's salt and iteration count, with a 256-bit
                                    // (32-byte) key length. It is kept on the connection for
                                    // checking the server signature later.
                                    String keyFactoryAlgo = "PBKDF2WithHmacSHA256";
                                    SecretKeyFactory secretKeyFactory = SecretKeyFactory
                                            .getInstance(keyFactoryAlgo);
                                    SecretKey secretKey = secretKeyFactory
                                            .generateSecret(pbeKeySpec);

                                    byte[] hmacKey = secretKey.getEncoded();
                                    connection.saltedPassword = hmacKey;
                                    byte[] clientKey = hmacSha256(hmacKey, "Client Key");

                                    MessageDigest digest = MessageDigest
                                            .getInstance("SHA-256");
                                    // The SHA-256 digest of the client key, held in serverKey,
                                    // becomes the key for the client signature below.
                                    byte[] serverKey = digest.digest(clientKey);

                                    String gs2Header = "n,,";
                                    // The c attribute is Base64 of "n,,", which is "biws", and
                                    // must agree with the GS2 header sent in client-first.
                                    String channelBinding = Base64.encodeToString(
                                            gs2Header.getBytes(StandardCharsets.UTF_8.name()),
                                            Base64.NO_WRAP);

                                    String clientFinalWithoutProof = String.format("c=%s,r=%s",
                                            channelBinding, rValue);
                                    // Rebuilt from the stored nonce bytes so client-first-bare
                                    // matches, character for character, what the server received.
                                    String clientNonce = Base64.encodeToString(connection.clientNonce, Base64.NO_WRAP);
                                    String clientFirstBare = String.format("n=%s,r=%s",
                                            userName, clientNonce);
                                    String serverFirst = payload;
                                    // The auth message joins client-first-bare, the decoded
                                    // server-first and client-final-without-proof with commas. It
                                    // is stored for verifying the server signature.
                                    String authMessage = String.format("%s,%s,%s",
                                            clientFirstBare, serverFirst, clientFinalWithoutProof);
                                    connection.authMessage = authMessage;

                                    byte[] clientSignature = hmacSha256(serverKey, authMessage);

                                    // XOR 'key' alter
                                    byte[] clientProofBytes = new byte[clientKey.length];
                                    // The proof is the client key XOR the client signature, byte
                                    // by byte; both are 32 bytes, so every byte is paired.
                                    for (int i = 0; i < clientKey.length; i++)
                                        clientProofBytes[i] = (byte) (clientKey[i] ^ clientSignature[i]);

                                    String clientProof = Base64.encodeToString(clientProofBytes, Base64.NO_WRAP);
                                    String clientFinalMessage = String.format(
                                            "%s,p=%s", clientFinalWithoutProof, clientProof);
                                    String charset = StandardCharsets.UTF_8.name();
                                    String encoded = Base64.encodeToString(
                                            clientFinalMessage.getBytes(charset), Base64.NO_WRAP);

                                    IrcSimpleCommand authPayload = new IrcSimpleCommand(
                                            encoded, 0);
                                    IrcMessages.sendCommand(authPayload, networkId, context);
                                    // Marks that the next non-"+" challenge is the server-final
                                    // message.
                                    connection.clientFinalSent = true;
                                } else if (connection.clientFinalSent && !connection.serverVerified)
                                {
                                    // Server final message received, do final data validation
                                    connection.serverVerified = true;

                                    // Decode the server's final message
                                    String serverFinal = new String(
                                            Base64.decode(authData, Base64.NO_WRAP));
                                    HashMap<String, String> tokens = AppUtils.parseKeyValuePairs(serverFinal);
                                    // An e attribute is a server-reported error and ends
                                    // negotiation without checking any signature.
                                    if (tokens.containsKey("e"))
                                        break endAuthentication;

                                    // Validate server signature
                                    if (tokens.containsKey("v"))
                                    {
                                        // The expected signature is HMAC(HMAC(salted password,
                                        // "Server Key"), auth message) in Base64. It is compared
                                        // exactly, case-sensitively, with v.
                                        String serverSignature = tokens.get("v");
                                        byte[] serverKey = hmacSha256(
                                                connection.saltedPassword, "Server Key");
                                        byte[] serverSigData = hmacSha256(
                                                serverKey, connection.authMessage);
                                        String signature = Base64.encodeToString(serverSigData, Base64.NO_WRAP);
                                        if (serverSignature.equals(signature))
                                        {
                                            // A matching signature is acknowledged with an empty
                                            // "+" response, and the server's SASL result numeric
                                            // then ends negotiation.
                                            IrcSimpleCommand c = new IrcSimpleCommand(
                                                    "+",
                                                    0);
                                            IrcMessages.sendCommand(c, networkId, context);
                                        } else
                                            break endAuthentication;
                                    } else
                                        break endAuthentication;
                                }
                            } catch (Exception e)
                            {
                                // Any failure, such as missing attributes, bad Base64 or a crypto
                                // error, ends negotiation instead of escaping handleLine.
                                break endAuthentication;
                            }
                        }
                    }
                } else if (Arrays.asList(903, 906, 907, 904, 905).contains(nCommand))
                {
                    /* End of SASL auth. Clean up the secret. */
                    connection.clientNonce = null;
                    // 903 reports success; 904, 905, 906 and 907 report failure, an over-long
                    // message, an abort and already being authenticated. Each one clears the SCRAM
                    // secrets and step flags, so a later attempt on the same connection starts
                    // from the beginning.
                    connection.saltedPassword = null;
                    connection.authMessage = null;
                    connection.clientFinalSent = false;
                    connection.scramStarted = false;
                    connection.serverVerified = false;
                    break endAuthentication;
                }

                // Any other line seen while negotiating, and any step still waiting for input,
                // ends here with negotiation left open.
                break authentication;
            }

            /* Authentication is over: end capability negotiation. */
            connection.negotiating = false;
            // negotiating is cleared before CAP END goes out, so later lines skip the SASL block;
            // a 903 reply, for example, reaches here and closes negotiation.
            IrcMessages.sendCommand(new IrcCapTopicCommand(), networkId, context);
        }

        /* Handle server options, such as Monitor. */
        if (nCommand == 5)
        {
            String tags_ = (String) m.tags;
            // For numeric 005 with params "me MONITOR=100 CHANTYPES=# :are supported", optionList
            // becomes "MONITOR=100 CHANTYPES=#". A tail that starts with ":" leaves optionList
            // null.
            String message_ = (String) m.params;

            if (!AppUtils.isStringBlank(tags_))
                IrcMessages.parseTags(tags_);

            String optionList = null;
            if (message_ != null)
            {
                int iSpace = message_.indexOf(' ');
                if (iSpace > -1)
                {
                    String target = message_.substring(0, iSpace);

                    String tail = message_.substring(iSpace + 1);
                    if (tail.startsWith(":"))
                    {
                        String message__ = tail.substring(1);
                    } else
                    {
                        iSpace = tail.indexOf(" :");
                        if (iSpace > -1)
                        {
                            // The option list is the text between the target and the first " :";
                            // the trailing text after it is not used.
                            optionList = tail.substring(0, iSpace);
                            String message__ = tail.substring(iSpace + 2);
                        } else if (tail.startsWith(":"))
                        {
                            String message__ = tail.substring(1);
                        }
                    }
                }
            }
            if (!AppUtils.isStringBlank(optionList))
            {
                /* Monitor is what we're looking for. */
                for (String chunk : optionList.split(" "))
                {
                    String c = "Monitor";
                    // Matches any token that starts with "monitor" ignoring case, such as
                    // "MONITOR=100", and stops at the first match.
                    if (chunk.toLowerCase().startsWith(c.toLowerCase())
                            || c.equalsIgnoreCase(chunk))
                    {
                        connection.enableFeature("Monitor");
                        break;
                    }
                }
            }
        }

        /* End of MOTD, or the LUSERS client reply. */
        if (!connection.motdReceived
                && (nCommand == 251 || nCommand == 376))
        {
            // Whichever of 251 (client count) or 376 (end of MOTD) comes first triggers this step,
            // and motdReceived makes it run once per connection.
            connection.motdReceived = true;
            Identity profile = connection.profile;
            /* NickServ identify. */
            if (profile.autoIdentify)
            {
                // Only with autoIdentify on and authType "Standard NickServ": sends
                // nickservCommand and password joined by a space, as a message to nickservService.
                if ("Standard NickServ".equalsIgnoreCase(profile.authType))
                {
                    String service = profile.nickservService;
                    String message_ = String.format("%s %s",
                            profile.nickservCommand,
                            profile.password);
                    IrcMessageCommand mIdentify = new IrcMessageCommand(
                            1, service, message_);
                    IrcMessages.sendCommand(mIdentify, networkId, context);
                }
            }

            /* Join the auto-join channels with their keys. */
            List<Channel> toJoin = this.network.autojoinChannels;
            // A null or empty auto-join list sends no JOIN.
            if (toJoin != null && toJoin.size() > 0)
            {
                ArrayList<String> channels = new ArrayList<>();
                ArrayList<String> keys = new ArrayList<>();
                for (Channel channel : toJoin)
                {
                    /* Skip any broken channel objects. */
                    if (channel.name == null || channel.name.trim().length() == 0)
                        continue;

                    channels.add(channel.name);
                    // Channels without a password get the key "0". Blank names are skipped in both
                    // lists, so key i always belongs to channel i.
                    keys.add(channel.password == null ? "0" : channel.password);
                }
                IrcMessages.sendCommand(new JoinRequest(channels, keys, 12), networkId, context);
            }

            // Sent once per connection, together with the identify and auto-join steps, because it
            // is guarded by motdReceived.
            ConnectionManagerService.broadcastConnectionState(
                    context,
                    3,
                    "Connection ready to send.",
                    this.network);
        }

        /* Intercept any messages from ignored users, matched by nickname. */
        if ((m.prefix != null && "NOTICE".equalsIgnoreCase((String) m.command))
                || "PRIVMSG".equalsIgnoreCase((String) m.command))
        {
            // Applies to every PRIVMSG and to NOTICE only when a prefix is present. The sender's
            // nickname is lower-cased before the lookup, and a match returns before the broadcast.
            String from = ChannelMember.extractNick((String) m.prefix).toLowerCase();
            if (this.ignoreList.contains(from))
                return;
        }

        /* Inform the activity of the new message. */
        if (this.context != null)
        {
            // A local broadcast stays inside the app process. The timestamp is the receipt time
            // taken when handleLine started, in epoch milliseconds.
            Intent intent = new Intent();
            intent.setAction("co.zalsavik.coreirc.Broadcast.MESSAGE_RECEIVED");
            intent.putExtra("tags", (String) m.tags);
            intent.putExtra("command", (String) m.command);
            intent.putExtra("nCommand", AppUtils.parseIntOrZero((String) m.command));
            intent.putExtra("networkId", this.network.id);
            // Read before the NICK step below runs, so for our own nick change this extra still
            // holds the old nickname.
            intent.putExtra("nickname", connection.nickname);
            intent.putExtra("params", (String) m.params);
            intent.putExtra("prefix", (String) m.prefix);
            intent.putExtra("serverHost", connection.host);
            intent.putExtra("serverHostname", connection.serverHostname);
            intent.putExtra("timestamp", messageReceivedTime.getTime());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /* Maintain joined channels, consolidated. */
        if ("JOIN".equalsIgnoreCase(command))
        {
            String tags_ = (String) m.tags;
            String source = (String) m.prefix;
            String message_ = (String) m.params;

            if (!AppUtils.isStringBlank(tags_))
                IrcMessages.parseTags(tags_);

            String channelName;
            // "#chan" and ":#chan" both give "#chan". For "#chan account :Real Name" the channel
            // is the first word, and the remaining fields are parsed but not used.
            int iSpace = message_.indexOf(' ');
            if (iSpace > -1)
            {
                channelName = message_.substring(0, iSpace);

                String tail = message_.substring(iSpace + 1);
                iSpace = tail.indexOf(' ');
                String modes = tail.substring(0, iSpace);

                tail = tail.substring(iSpace + 1);
                if (tail.startsWith(":"))
                {
                    String message__ = tail.substring(1);
                }
            } else
            {
                if (message_.startsWith(":"))
                    channelName = message_.substring(1);
                else
                    channelName = message_;
            }

            // ":nick!user@host" becomes "nick!user@host"; a blank prefix becomes null.
            if (source != null && source.trim().length() > 0)
                source = source.substring(1);
            else
                source = null;

            /* Add channel to the joined channels list. */
            if (ChannelMember.extractNick(source).equalsIgnoreCase(connection.nickname))
            {
                // joinedChannels and channelNames are guarded by the connection's lock. The key is
                // lower-cased and mapped to the name as received, so "#Foo" is stored as "#foo" →
                // "#Foo", and a repeated join adds nothing.
                synchronized (connection.lock)
                {
                    final String channelKey = channelName.toLowerCase();
                    if (!AppUtils.listContainsIgnoreCase(channelKey, connection.joinedChannels))
                    {
                        connection.joinedChannels.add(channelKey);
                        connection.channelNames.put(channelKey, channelName);
                    }
                }
            }
        } else if ("PART".equalsIgnoreCase(command))
        {
            String tags_ = (String) m.tags;
            String source = (String) m.prefix;
            String message_ = (String) m.params;

            if (!AppUtils.isStringBlank(tags_))
                IrcMessages.parseTags(tags_);

            String channelName;
            int iSpace = message_.indexOf(' ');
            if (iSpace > -1)
            {
                channelName = message_.substring(0, iSpace);
                // For "#chan :reason" the channel is "#chan", and +2 skips the space and the colon
                // of the reason.
                String epilog = message_.substring(iSpace + 2);      //trailing
            } else
            {
                if (message_.startsWith(":"))
                    channelName = message_.substring(1);
                else
                    channelName = message_;
            }

            if (source != null && source.trim().length() > 0)
                source = source.substring(1);
            else
                source = null;

            /* Remove channel from the joined channels list. */
            if (ChannelMember.extractNick(source).equalsIgnoreCase(connection.nickname))
                connection.removeChannel(channelName);
        } else if ("NICK".equalsIgnoreCase(command))
        {
            String tags_ = (String) m.tags;
            String prefix = (String) m.prefix;
            String message_ = (String) m.params;

            if (!AppUtils.isStringBlank(tags_))
                IrcMessages.parseTags(tags_);

            // ":old!u@h" with params ":new" gives from "old" and new nick "new"; only our own
            // change updates connection.nickname.
            if (prefix.startsWith(":"))
                prefix = prefix.substring(1);

            if (message_.startsWith(":"))
                message_ = message_.substring(1);

            int indexBang = prefix != null ? prefix.indexOf('!') : -1;
            String from = indexBang > -1 ? prefix.substring(0, indexBang) : prefix;

            if (from.equalsIgnoreCase(connection.nickname))
                connection.nickname = message_;
        } else if (332 == nCommand)
        {
            String tags_ = (String) m.tags;
            String message_ = (String) m.params;

            if (!AppUtils.isStringBlank(tags_))
                IrcMessages.parseTags(tags_);

            String topic;
            String channelName;
            int iSpace = message_.indexOf(' ');
            // RPL_TOPIC params "me #chan :Topic text" drop the target word first, giving channel
            // "#chan" and topic "Topic text" with formatting removed. Without a further space,
            // both are null.
            if (iSpace > -1)
                message_ = message_.substring(iSpace + 1);

            iSpace = message_.indexOf(' ');
            if (iSpace > -1)
            {
                channelName = message_.substring(0, iSpace);
                topic = message_.substring(iSpace + 2);     //trailing
            } else
            {
                channelName = null;
                topic = null;
            }
            connection.setTopic(channelName, DisplayFormats.stripFormatting(topic));

        } else if ("TOPIC".equalsIgnoreCase(command))
        {
            String tags_ = (String) m.tags;
            String message_ = (String) m.params;

            if (!AppUtils.isStringBlank(tags_))
                IrcMessages.parseTags(tags_);

            String topic;
            String channelName;
            int iSpace = message_.indexOf(' ');
            if (iSpace > -1)
            {
                channelName = message_.substring(0, iSpace);
                topic = message_.substring(iSpace + 2);     //trailing
            } else
            {
                channelName = null;
                topic = null;
            }
            connection.setTopic(channelName, DisplayFormats.stripFormatting(topic));
        } else if ("ERROR".equalsIgnoreCase(command))
        {
            String tags_ = (String) m.tags;
            String message_ = (String) m.params;

            if (!AppUtils.isStringBlank(tags_))
                IrcMessages.parseTags(tags_);

            int colon = message_.indexOf(':');
            // For ":Closing link" the reason is "Closing link"; a blank reason becomes "Connection
            // terminated.".
            String message__ = message_.substring(colon + 1);

            try
            {
                String reason = AppUtils.isStringBlank(message__) ?
                        "Connection terminated." : message__;
                // The connection quits with the false flag here, where the SASL NAK path passes
                // true; an IOException is ignored.
                connection.quit(reason, false);
            } catch (IOException ignore) { }
        }
    }
}

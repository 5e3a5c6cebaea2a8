/*
 * Keeps the IRC client's identities, nicknames, networks, servers, auto-join channels, logged
 * messages, file transfers and link previews in one SQLite database, and maps its rows to and from
 * the app's model objects. The SQLiteOpenHelper callbacks build the schema, seed default networks
 * and one identity, and step older schemas forward. Every other method is static and works on a
 * database handle the caller opens and passes in. Reads go through shared read* helpers that find
 * columns by name, so each query must select or alias exactly the names those helpers expect.
 * Passwords are stored as each model's encryptPassword result and turned back into text by
 * decryptPassword.
 */
package app.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;
import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.FileTransfer;
import app.irc.Message;
import app.irc.MessageStore;
import app.irc.Network;
import app.irc.ServerConfig;
import app.irc.Identity;
import app.irc.UrlPreview;
import app.irc.Channel;

import members.ChannelMember;
import i2.AppUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Opens the database at the path built in the constructor, with schema version VERSION. Opening a
 * new database triggers onCreate, and opening one with a lower stored version triggers onUpgrade.
 * The static methods need no instance, only a handle from getReadableDatabase or
 * getWritableDatabase supplied by the caller.
 */
public final class IrcDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Each bump
     * therefore needs a matching oldVersion guard there, and the V0 arrays must already describe
     * the new schema so fresh installs get it directly.
     */
    private static final int VERSION = 6;

    private static final String DATABASE_FILENAME = "CoreIRC.db";

    /**
     * Full current schema for a fresh install. It already holds the tags, sender_prefix and
     * character_set columns and the url_preview_cache table that the V2 to V6 steps add to older
     * databases, so onCreate runs no upgrade step. message_ext is an FTS4 table declared with
     * content='message', so it indexes text held in the message table rather than keeping its own
     * copy, and its column names must match columns of message.
     */
    public static final String SQL_V0_CREATE_TABLES[] = new String[]{
            "CREATE TABLE identity (id INTEGER PRIMARY KEY, name TEXT NOT NULL, "
                    + "real_name TEXT, ident TEXT, quit_reason TEXT, part_reason TEXT, "
                    + "  kick_reason TEXT, auto_identify INTEGER NOT NULL DEFAULT 0, auth_type TEXT, "
                    + "nickserv_service TEXT, nickserv_command, account TEXT, "
                    + "  password TEXT, pem_file_path TEXT, default_away_message TEXT, "
                    + "away_nickname TEXT, auto_away INTEGER, inactivity_timeout INTEGER, "
                    + "  return_on_activity INTEGER, custom_away_commands INTEGER, away_command TEXT, "
                    + "unaway_command TEXT, _order INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE file_transfer (id INTEGER PRIMARY KEY, network_id INTEGER NOT NULL, "
                    + "download_path TEXT NOT NULL, filename TEXT NOT NULL, "
                    + "  sender TEXT NOT NULL, ip_address TEXT, port INTEGER, size INTEGER, "
                    + "bytes_completed INTEGER, incoming INTEGER NOT NULL DEFAULT 1, "
                    + "  started_at TEXT NOT NULL, finished_at TEXT)",
            "CREATE TABLE identity_nickname (id INTEGER PRIMARY KEY, "
                    + "identity_id INTEGER NOT NULL, nickname TEXT NOT NULL, _order INTEGER NOT NULL)",
            "CREATE TABLE network (id INTEGER PRIMARY KEY, identity_id INTEGER, "
                    + "name TEXT NOT NULL COLLATE NOCASE, connect_on_startup INTEGER NOT NULL DEFAULT 0, "
                    + "display_in_nav INTEGER NOT NULL DEFAULT 0, _order INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE server (id INTEGER PRIMARY KEY, network_id INTEGER, host "
                    + "TEXT NOT NULL, port INTEGER NOT NULL, character_set TEXT NOT NULL DEFAULT 'UTF-8', "
                    + "password TEXT, ssl INTEGER NOT NULL DEFAULT 0, network_default INTEGER NOT NULL "
                    + "DEFAULT 0, _order INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE channel (id INTEGER PRIMARY KEY, network_id INTEGER, name "
                    + "TEXT NOT NULL, password TEXT)",
            "CREATE TABLE network_auto_join (network_id INTEGER NOT NULL, channel_id "
                    + "INTEGER NOT NULL, _order INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE url_preview_cache (id INTEGER PRIMARY KEY, url TEXT NOT NULL, "
                    + "icon_url TEXT, site_name TEXT, title TEXT, description TEXT, "
                    + "image_url TEXT, created_at TEXT NOT NULL)",
            "CREATE TABLE message (id INTEGER PRIMARY KEY, network_name "
                    + "TEXT NOT NULL, channel_name TEXT, server_host TEXT, server_hostname "
                    + "TEXT, self_nickname TEXT, timestamp TEXT, tags TEXT, "
                    + "command TEXT, sender_prefix TEXT, sender TEXT, target TEXT, "
                    + "body TEXT, is_ctcp INTEGER, ctcp_type TEXT)",
            "CREATE VIRTUAL TABLE message_ext USING fts4 (content='message', "
                    + "network_name, channel_name, server_host, server_hostname, "
                    + "self_nickname, sender, target, body, ctcp_type)",
    };

    /**
     * Runs after the tables exist. The UNIQUE indexes decide what a REPLACE INTO in the save
     * methods overwrites. A server with the same network, host and port, a channel with the same
     * network and name, a repeated auto-join pair, a transfer with the same filename, or a preview
     * with the same url replaces the existing row instead of adding a second one.
     */
    public static final String SQL_V0_CREATE_INDEXES[] = new String[]{
            "CREATE UNIQUE INDEX idx_server ON server (network_id, host, port)",
            "CREATE UNIQUE INDEX idx_identity_nickname ON identity_nickname ("
                    + "identity_id, nickname)",
            "CREATE UNIQUE INDEX idx_network_channel ON channel ("
                    + "network_id, name)",
            "CREATE UNIQUE INDEX idx_network_auto_join ON network_auto_join ("
                    + "network_id, channel_id)",
            "CREATE INDEX idx_network_name ON network (name)",
            "CREATE INDEX idx_channel_name ON channel (name)",
            "CREATE INDEX idx_message_network_name ON message (network_name)",
            "CREATE INDEX idx_message_channel_name ON message (channel_name)",
            "CREATE INDEX idx_message_server_host ON message (server_host)",
            "CREATE INDEX idx_message_server_hostname ON message (server_hostname)",
            "CREATE INDEX idx_message_timestamp ON message (timestamp)",
            "CREATE INDEX idx_message_command ON message (command)",
            "CREATE INDEX idx_message_sender ON message (sender)",
            "CREATE INDEX idx_message_target ON message (target)",
            "CREATE INDEX idx_message_ctcp_type ON message (ctcp_type)",
            "CREATE UNIQUE INDEX idx_file_transfer_filename ON file_transfer (filename)",
            "CREATE INDEX idx_file_transfer_sender ON file_transfer (sender)",
            "CREATE INDEX idx_file_transfer_size ON file_transfer (size)",
            "CREATE INDEX idx_file_transfer_ip_address ON file_transfer (ip_address)",
            "CREATE INDEX idx_file_transfer_started ON file_transfer (started_at)",
            "CREATE INDEX idx_file_transfer_finished ON file_transfer (finished_at)",
            "CREATE UNIQUE INDEX idx_url_preview_cache_url ON url_preview_cache (url)",
    };

    /**
     * Seeds networks with fixed ids so the server rows that follow can refer to them by
     * network_id; changing an id here means changing every server row that names it. All start
     * with connect_on_startup 0, and display_in_nav takes its default 0. Within each network
     * exactly one server row carries network_default 1, the same one-default rule saveServer
     * keeps.
     */
    public final static String SQL_V0_SEED_NETWORKS[] = new String[]{
            "INSERT INTO network (id, name, connect_on_startup) "
            + "VALUES (1, 'IRCnet', 0), (2, 'Undernet', 0), (3, 'EFnet', 0), "
            + "  (4, 'OFTC', 0), (5, 'QuakeNet', 0), (6, 'Rizon', 0),"
            + "  (7, 'Snoonet', 0), (8, 'BSDUnix', 0), (9, 'DALnet', 0), "
            + "(10, 'Chatzona', 0), (11, 'Freenode', 0), (12, 'GameSurge', 0), "
            + "(13, 'IRCHighway', 0), (14, 'EsperNet', 0), "
            + "  (15, 'SwiftIRC', 0), (16, 'Abjects', 0), (17, 'synIRC', 0), "
            + "(18, 'GeekShed', 0), (19, 'AfterNET', 0), "
            + "  (20, 'OpenJoke', 0), (21, 'CoreIRC', 0), "
            + "(22, 'Libera Chat', 0)",
            "INSERT INTO server (network_id, host, port, ssl, network_default) "
            + "VALUES (1, 'irc.de.ircnet.net', 6667, 0, 0), "
            + "  (1, 'irc.us.ircnet.net', 6667, 0, 1), "
            + "(1, 'irc.atw-inter.net', 6667, 0, 0), "
            + "  (1, 'irc.uni-erlangen.de', 6667, 0, 0), "
            + "(2, 'eu.undernet.org', 6667, 0, 0), "
            + "  (2, 'irc.undernet.org', 6667, 0, 1), "
            + "(2, 'amsterdam.nl.eu.undernet.org', 6667, 0, 0), "
            + "  (2, 'denver.us.ix.undernet.org', 6667, 0, 0), "
            + "(3, 'irc.efnet.org', 6667, 0, 1), "
            + "  (3, 'irc.efnet.org', 6697, 1, 0), "
            + "  (3, 'irc.efnet.nl', 6667, 0, 0), "
            + "(4, 'irc.oftc.net', 6667, 0, 1), "
            + "  (4, 'irc.oftc.net', 6697, 1, 0), "
            + "  (4, 'liquid.oftc.net', 6667, 0, 0), "
            + "  (4, 'liquid.oftc.net', 6697, 1, 0), "
            + "(5, 'irc.quakenet.org', 6667, 0, 1), "
            + "  (5, 'port80a.se.quakenet.org', 6667, 0, 0), "
            + "  (5, 'port80b.se.quakenet.org', 6667, 0, 0), "
            + "  (5, 'euroserv.fr.quakenet.org', 6667, 0, 0), "
            + "(5, 'servercentral.il.us.quakenet.org', 6667, 0, 0), "
            + "(6, 'irc.as.rizon.net', 6667, 0, 0), "
            + "  (6, 'irc.rizon.net', 6667, 0, 1), "
            + "   (6, 'irc.eu.rizon.net', 6667, 0, 0), "
            + "  (6, 'irc.us.rizon.net', 7000, 0, 0), "
            + "(7, 'irc.snoonet.org', 6667, 0, 1), "
            + "  (7, 'irc.snoonet.org', 6697, 1, 0), "
            + "(8, 'irc.bsdunix.us', 6667, 0, 1), "
            + "  (8, 'irc.bsdunix.us', 6697, 1, 0), "
            + "(9, 'irc.dal.net', 6667, 0, 1), "
            + "  (9, 'ix.dal.net', 6667, 0, 0), "
            + "(10, 'irc.chatzona.org', 6667, 0, 1), "
            + "(11, 'irc.freenode.net', 6667, 0, 1), "
            + "  (11, 'irc.freenode.net', 6697, 1, 0), "
            + "(12, 'irc.gamesurge.net', 6667, 0, 1), "
            + "  (12, 'nuclearfallout.wa.us.gamesurge.net', 6667, 0, 0), "
            + "(13, 'irc.irchighway.net', 6667, 0, 1), "
            + "(14, 'damocles.esper.net', 6667, 0, 0), "
            + "  (14, 'chocobo.esper.net', 6667, 0, 0), "
            + "  (14, 'irc.esper.net', 6667, 0, 1), "
            + "(15, 'irc.swiftirc.net', 6667, 0, 1), "
            + "(16, 'irc.abjects.net', 6667, 0, 1), "
            + "(17, 'irc.synirc.net', 6667, 0, 1), "
            + "(18, 'irc.geekshed.net', 6667, 0, 1), "
            + "  (18, 'centaur.geekshed.net', 6667, 0, 0), "
            + "  (18, 'neptune.geekshed.net', 6667, 0, 0), "
            + "(19, 'irc.afternet.org', 6667, 0, 1), "
            + "(20, 'irc.openjoke.org', 6667, 0, 1), "
            + "  (20, 'irc.openjoke.org', 6697, 1, 0), "
            + "(21, 'irc.chatapp.example', 6667, 0, 0), "
            + "  (21, 'irc.chatapp.example', 6697, 1, 1), "
            + "(22, 'irc.libera.chat', 6697, 1, 1)",
    };

    /**
     * Filled in the static block below, once per class load, so the random nickname suffix is
     * fixed before onCreate can run.
     */
    public final static String SQL_V0_SEED_IDENTITY[];

    static {
        // Both default nicknames share the same random suffix
        int nickSuffix = new Random().nextInt(9000) + 1000;
        // Creates identity id 1, the default that deleteIdentities never deletes and to which it
        // moves orphaned networks, with two nicknames at _order 1 and 2. The suffix is
        // nextInt(9000) + 1000, so it lies between 1000 and 9999; a draw of 4821 yields the fixed
        // prefix followed by 4821 and by 4821_. The closing UPDATE attaches every network present
        // to this identity, which the JOIN queries need in order to return them, so it must run
        // after SQL_V0_SEED_NETWORKS.
        SQL_V0_SEED_IDENTITY = new String[]{
                "INSERT INTO identity (id, name, real_name, kick_reason, "
                + "part_reason, quit_reason) "
                + "  VALUES (1, 'Default Identity', 'CoreIRC User', 'Bye.', "
                + "'CoreIRC terminated.', 'CoreIRC for Android - www.chatapp.example')",
                String.format("INSERT INTO identity_nickname (identity_id, "
                + "nickname, _order) VALUES "
                + "(1, 'Core%d', 1)", nickSuffix),
                String.format("INSERT INTO identity_nickname (identity_id, "
                + "nickname, _order) VALUES "
                + "(1, 'Core%d_', 2)", nickSuffix),
                "UPDATE network SET identity_id = 1",
        };
    }

    /**
     * Version 2 step: adds the tags column that insertMessages writes and readMessage reads; rows
     * already stored get NULL tags.
     */
    public final static String SQL_V2_ADD_TAGS_COLUMN[] = new String[]{
            "ALTER TABLE message ADD COLUMN tags TEXT"
    };

    /**
     * Version 3 step: adds sender_prefix, which stays NULL on rows written before the upgrade.
     */
    public final static String SQL_V3_ADD_SENDER_PREFIX_COLUMN[] = new String[]{
            "ALTER TABLE message ADD COLUMN sender_prefix TEXT"
    };

    /**
     * Version 4 step: the same table and unique url index as in the V0 arrays, so an upgraded
     * database ends up with the same shape as a new one.
     */
    public final static String SQL_V4_CREATE_TABLE_URL_PREVIEW_CACHE[] = new String[]{
            "CREATE TABLE url_preview_cache (id INTEGER PRIMARY KEY, url TEXT NOT NULL, "
                    + "icon_url TEXT, site_name TEXT, title TEXT, description TEXT, "
                    + "image_url TEXT, created_at TEXT NOT NULL)",
            "CREATE UNIQUE INDEX idx_url_preview_cache_url ON url_preview_cache (url)",
    };

    /**
     * Version 5 step: drops idx_server and creates it again with the definition the V0 index list
     * uses. DROP INDEX without IF EXISTS fails if the index is absent, which would abort the
     * upgrade.
     */
    public final static String SQL_V5_UPDATE_INDEX_SERVER[] = new String[]{
            "DROP INDEX idx_server",
            "CREATE UNIQUE INDEX idx_server ON server (network_id, host, port)",
    };

    /**
     * Version 6 step: SQLite only allows ADD COLUMN with NOT NULL when a default is given, so
     * every existing server row receives 'UTF-8', the same default a new install's schema
     * declares.
     */
    public final static String SQL_V6_ADD_CHARACTER_SET_COLUMN_SERVER[] = new String[]{
            "ALTER TABLE server ADD COLUMN character_set TEXT NOT NULL DEFAULT 'UTF-8'",
    };

    /**
     * Passes an absolute path under the app's files directory as the database name, so the
     * database is opened there rather than in the directory SQLiteOpenHelper uses for a plain
     * name. The null factory selects the default Cursor type.
     */
    public IrcDatabaseHelper(Context context) {
        super(context, String.format("%s/%s", context.getFilesDir()
                .getAbsolutePath(), DATABASE_FILENAME), null, VERSION);
    }

    /**
     * For each store, deletes rows on its network whose channel_name or target equals the store's
     * name, ignoring case, with a timestamp at or before the cutoff; matching on target also
     * reaches private conversations, which are kept with a NULL channel_name. The cutoff goes
     * through formatTimestamp, and the comparison is on text, so stored timestamps must use that
     * same fixed-width form to compare as times. A null timestamp becomes a NULL parameter and
     * deletes nothing, since a comparison with NULL is never true.
     */
    public final static void deleteMessagesBefore(List<MessageStore> messageStores,
                                                  Date timestamp, SQLiteDatabase writableDatabase) {
        try {
            // One transaction around the loop: if any store's DELETE throws,
            // setTransactionSuccessful is never reached, endTransaction rolls back, and no store
            // loses messages.
            writableDatabase.beginTransaction();
            for (MessageStore store : messageStores)
                writableDatabase.execSQL("DELETE FROM message WHERE "
                                + "network_name = ? COLLATE NOCASE AND (channel_name "
                                + "= ? COLLATE NOCASE OR target = ? COLLATE NOCASE) "
                                + "AND timestamp <= ?",
                        new Object[] { store.networkName, store.name, store.name,
                                formatTimestamp(timestamp) });
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Removes each network's auto-join links and server rows before the network row itself, all
     * within one transaction. If any statement fails, every id in the list is left as it was.
     */
    public final static void deleteNetworks(List<Long> ids,
                                            SQLiteDatabase writableDatabase) {
        try {
            writableDatabase.beginTransaction();
            for (Long id : ids) {
                writableDatabase
                        .execSQL("DELETE FROM network_auto_join WHERE network_id = ?",
                                new Object[] { id });
                writableDatabase.execSQL("DELETE FROM server WHERE network_id "
                        + "= ?", new Object[] { id });
                writableDatabase.execSQL("DELETE FROM network WHERE id = ?",
                        new Object[] { id });
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Produces millisecond text with zero-padded fixed-width fields, so two values in the same
     * time zone sort as text in time order. The message and url_preview_cache timestamps are
     * compared as text, and those comparisons rely on this. A new SimpleDateFormat per call means
     * no instance is shared, since that class is not thread-safe. The default time zone is used,
     * and a null input gives null, which binds as SQL NULL.
     */
    public static String formatTimestamp(Date timestamp) {
        return timestamp == null ? null : new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS").format(timestamp);
    }

    /**
     * Builds fully populated networks for connecting at startup in two passes. The first pass
     * reads network and identity columns from one JOIN, sorted by name. The second runs three
     * queries per network, for its nicknames, servers and auto-join channels. The first cursor is
     * closed before the per-network queries start, so only one cursor is open at a time. Because
     * the JOIN is an inner join, a network whose identity_id is NULL or points at a missing
     * identity is never returned.
     */
    public static ArrayList<Network> getAutoConnectNetworks(
            SQLiteDatabase readableDatabase,
            ConnectionManagerService serviceContext) {
        ArrayList<Network> networks;
        Cursor cur = null;
        ServerConfig server;
        Channel channel;
        networks = new ArrayList<>();
        try {
            cur = readableDatabase
                    .rawQuery(
                            "SELECT n.id, n.name, "
                                    + "n.connect_on_startup, "
                                    + "n.display_in_nav, n.identity_id, "
                                    + "   i.name AS identity_name, "
                                    + "i.real_name, i.ident, i.quit_reason, "
                                    + "i.part_reason, i.kick_reason, "
                                    + "   i.auto_identify, i.auth_type, "
                                    + "i.nickserv_service, i.nickserv_command, "
                                    + "i.account, i.password, "
                                    + "   i.pem_file_path, "
                                    + "i.default_away_message, "
                                    + "i.away_nickname, i.auto_away, "
                                    + "i.inactivity_timeout, "
                                    + "   i.return_on_activity, "
                                    + "i.custom_away_commands, "
                                    + "i.away_command, i.unaway_command "
                                    + "FROM network n JOIN identity i ON "
                                    + "n.identity_id = i.id "
                                    + "WHERE n.connect_on_startup = 1 "
                                    + "ORDER BY n.name ASC",
                            null);
            while (cur.moveToNext()) {
                Network network = readNetwork(cur);
                // readIdentity takes its id from identity_id because the id column here holds the
                // network's id. The identity's name arrives as identity_name so it does not
                // collide with n.name, which readNetwork reads as name.
                network.identity = readIdentity(cur, "identity_id",
                        serviceContext);
                networks.add(network);
            }
        } finally {
            AppUtils.closeCursor(cur);
        }
        // The cursor variable is reused for all three lookups and closed after each one. The
        // finally block closes it once more, so an exception partway through still leaves no
        // cursor open.
        for (Network network : networks) {
            try {
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, nickname, _order FROM "
                                        + "identity_nickname WHERE identity_id "
                                        + "= ?",
                                new String[] { String
                                        .valueOf(network.identity.id) });
                while (cur.moveToNext())
                    readNicknames(cur, network.identity);
                AppUtils.closeCursor(cur);
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, host, port, password, character_set, "
                                        + "ssl, network_default FROM "
                                        + "server WHERE network_id = ?",
                                new String[] { String.valueOf(network.id) });
                while (cur.moveToNext()) {
                    server = readServer(cur, serviceContext);
                    server.network = network;
                    network.servers.add(server);
                }
                AppUtils.closeCursor(cur);
                // Only channels linked to this network in network_auto_join are loaded. The query
                // has no ORDER BY, so the list follows the order SQLite returns.
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, name, "
                                        + "password FROM channel WHERE "
                                        + "id IN (SELECT channel_id FROM "
                                        + "network_auto_join WHERE "
                                        + "network_id = ?)",
                                new String[] { String.valueOf(network.id) });
                while (cur.moveToNext()) {
                    channel = readChannel(cur, serviceContext);
                    channel.network = network;
                    network.autojoinChannels.add(channel);
                }
            } finally {
                AppUtils.closeCursor(cur);
            }
        }
        // Only networks with a saved identity and at least one server can connect
        ArrayList<Network> qualifiedNetworks = new ArrayList<Network>();
        for (Network network : networks) {
            // readIdentity always returns an object, so the identity test effectively rests on the
            // id. A network marked to connect on startup but with no server rows is dropped here.
            if (network.identity != null
                    && network.identity.id > 0
                    && network.servers.size() != 0)
                qualifiedNetworks.add(network);
        }
        return qualifiedNetworks;
    }

    /**
     * Loads one identity with its password decrypted and its nicknames, or returns null if no
     * identity has that id. The name is aliased to identity_name, and readIdentity is given null
     * so it reads the plain id column; the JOIN queries feed the same helper in the same way.
     */
    public final static Identity getIdentity(long id,
                                                  SQLiteDatabase readableDatabase, ContextWrapper serviceContext) {
        Identity identity;
        Cursor cur = null;
        identity = null;
        {
            try {
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, "
                                        + "   name AS identity_name, real_name, "
                                        + "ident, quit_reason, part_reason, "
                                        + "kick_reason, "
                                        + "   auto_identify, auth_type, "
                                        + "nickserv_service, nickserv_command, "
                                        + "account, password, "
                                        + "   pem_file_path, "
                                        + "default_away_message, "
                                        + "away_nickname, auto_away, "
                                        + "inactivity_timeout, "
                                        + "   return_on_activity, "
                                        + "custom_away_commands, away_command, "
                                        + "unaway_command "
                                        + "FROM identity  WHERE id = ?",
                                new String[] { String.valueOf(id) });
                // If no row matches, the result is null, as in getNetwork.
                if (!cur.moveToNext())
                    return null;
                // Reached only when a row exists. The early return above still runs the finally
                // block, which closes the first cursor.
                identity = readIdentity(cur, null, serviceContext);
                AppUtils.closeCursor(cur);
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, nickname, _order FROM "
                                        + "identity_nickname WHERE identity_id "
                                        + "= ?",
                                new String[] { String
                                        .valueOf(identity.id) });
                while (cur.moveToNext()) {
                    readNicknames(cur, identity);
                }
            } finally {
                AppUtils.closeCursor(cur);
            }
        }
        return identity;
    }

    /**
     * Writes one channel's logged messages to writer, oldest first, one formatted line per
     * message. Either bound may be null, and the four branches choose SQL with both bounds, only a
     * lower one, only an upper one or none; bounds that are given are inclusive. Only channel_name
     * is matched, so rows with a NULL channel_name are not exported here. Network and channel
     * names match ignoring case. The bounds are formatted with AppUtils.storedDateFormat, while
     * each row's time is parsed with the caller's logDateFormatter.
     */
    public final static void exportChannelLog(String networkName,
                                              String channelName, Date fromTimestamp, Date toTimestamp,
                                              SimpleDateFormat logDateFormatter,
                                              SQLiteDatabase readableDatabase, BufferedWriter writer)
            throws IOException {
        String sql;
        String args[];
        // The four SQL strings differ only in their timestamp conditions. Each args array must
        // list its values in the same order as the placeholders of the SQL it goes with.
        if (fromTimestamp != null && toTimestamp != null) {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE network_name = ? COLLATE NOCASE "
                    + "AND channel_name = ? COLLATE NOCASE "
                    + "AND timestamp >= ? AND timestamp <= ? ORDER BY "
                    + "timestamp ASC";
            args = new String[] {
                    networkName,
                    channelName,
                    AppUtils.storedDateFormat.format(fromTimestamp),
                    AppUtils.storedDateFormat.format(toTimestamp), };
        } else if (fromTimestamp != null) {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE network_name = ? COLLATE NOCASE "
                    + "AND channel_name = ? COLLATE NOCASE "
                    + "AND timestamp >= ? ORDER BY timestamp ASC";
            args = new String[] {
                    networkName,
                    channelName,
                    AppUtils.storedDateFormat.format(fromTimestamp), };
        } else if (toTimestamp != null) {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE network_name = ? COLLATE NOCASE "
                    + "AND channel_name = ? COLLATE NOCASE "
                    + "AND timestamp <= ? ORDER BY timestamp ASC";
            args = new String[] {
                    networkName,
                    channelName,
                    AppUtils.storedDateFormat.format(toTimestamp), };
        } else {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE network_name = ? COLLATE NOCASE "
                    + "AND channel_name = ? COLLATE NOCASE ORDER BY "
                    + "timestamp ASC";
            args = new String[] { networkName, channelName };
        }
        Cursor cur = null;
        Message msg;
        try {
            // Each row becomes a Message, is switched to log mode and is written with its
            // timestamp. An IOException from writer propagates to the caller after finally has
            // closed the cursor.
            cur = readableDatabase.rawQuery(sql, args);
            while (cur.moveToNext()) {
                msg = readMessage(cur, logDateFormatter);
                msg.logMode = true;
                writer.write(msg.formatWithTimestamp());
                writer.newLine();
            }
        } finally {
            AppUtils.closeCursor(cur);
        }
    }

    /**
     * Same flow as exportChannelLog, restricted to PRIVMSG rows with a NULL channel_name on the
     * given network. A row matches when its sender equals nick, or its target equals nick after
     * ChannelMember.stripPrefix; the sender test uses nick unchanged. Rows in both directions of
     * the conversation therefore come out in one time-ordered log. Bounds behave as in
     * exportChannelLog: null means unbounded, and a given bound is inclusive.
     */
    public final static void exportPrivateMessageLog(String networkName,
                                                     String nick, Date fromTimestamp, Date toTimestamp,
                                                     SimpleDateFormat logDateFormatter,
                                                     SQLiteDatabase readableDatabase, BufferedWriter writer)
            throws IOException {
        String sql;
        String args[];
        if (fromTimestamp != null && toTimestamp != null) {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE command = 'PRIVMSG' AND "
                    + "network_name = ? COLLATE NOCASE "
                    + "AND channel_name IS NULL AND (sender = ? COLLATE NOCASE "
                    + "OR target = ? COLLATE NOCASE) "
                    + "AND timestamp >= ? AND timestamp <= ? ORDER BY "
                    + "timestamp ASC";
            // Array order follows the placeholders: network name, sender, target, then the bounds.
            // Adding a condition to the SQL means adding its value at the matching position here.
            args = new String[] {
                    networkName,
                    nick,
                    ChannelMember.stripPrefix(nick),
                    AppUtils.storedDateFormat.format(fromTimestamp),
                    AppUtils.storedDateFormat.format(toTimestamp), };
        } else if (fromTimestamp != null) {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE command = 'PRIVMSG' AND "
                    + "network_name = ? COLLATE NOCASE "
                    + "AND channel_name IS NULL AND (sender = ? COLLATE NOCASE "
                    + "OR target = ? COLLATE NOCASE) "
                    + "AND timestamp >= ? ORDER BY timestamp ASC";
            args = new String[] {
                    networkName,
                    nick,
                    ChannelMember.stripPrefix(nick),
                    AppUtils.storedDateFormat.format(fromTimestamp), };
        } else if (toTimestamp != null) {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE command = 'PRIVMSG' AND "
                    + "network_name = ? COLLATE NOCASE "
                    + "AND channel_name IS NULL AND (sender = ? COLLATE NOCASE "
                    + "OR target = ? COLLATE NOCASE) "
                    + "AND timestamp <= ? ORDER BY timestamp ASC";
            args = new String[] {
                    networkName,
                    nick,
                    ChannelMember.stripPrefix(nick),
                    AppUtils.storedDateFormat.format(toTimestamp), };
        } else {
            sql = "SELECT id, network_name, channel_name, server_host, "
                    + "server_hostname, self_nickname, timestamp, tags, command, "
                    + "sender_prefix, sender, target, body, is_ctcp, ctcp_type "
                    + "FROM message WHERE command = 'PRIVMSG' AND "
                    + "network_name = ? COLLATE NOCASE "
                    + "AND channel_name IS NULL AND (sender = ? COLLATE NOCASE "
                    + "OR target = ? COLLATE NOCASE) "
                    + "ORDER BY timestamp ASC";
            args = new String[] {
                    networkName,
                    nick,
                    ChannelMember.stripPrefix(nick), };
        }
        Cursor cur = null;
        Message msg;
        try {
            cur = readableDatabase.rawQuery(sql, args);
            while (cur.moveToNext()) {
                msg = readMessage(cur, logDateFormatter);
                msg.logMode = true;
                writer.write(msg.formatWithTimestamp());
                writer.newLine();
            }
        } finally {
            AppUtils.closeCursor(cur);
        }
    }

    /**
     * Returns up to 200 messages of one conversation that are strictly older than
     * previousTimestamp, newest first, so passing the oldest time of one page fetches the next
     * older page. IFNULL(channel_name, target) lets a single name select either a channel or a
     * private conversation. The same expression is aliased to channel_name, which readMessage
     * stores as fallbackTarget. Because the bound is strict, a message whose timestamp equals the
     * boundary exactly is not returned again.
     */
    public final static ArrayList<Message> getRecentChannelMessages(
            String networkName, String channelName, Date previousTimestamp,
            SimpleDateFormat inputDateFormat, SQLiteDatabase readableDatabase) {
        ArrayList<Message> messages;
        Cursor cur = null;
        messages = new ArrayList<Message>();
        try {
            cur = readableDatabase
                    .rawQuery(
                            "SELECT id, network_name, "
                                    + "IFNULL(channel_name, target) AS "
                                    + "channel_name, server_host, "
                                    + "server_hostname, self_nickname, "
                                    + "timestamp, tags, command, "
                                    + "sender_prefix, sender, "
                                    + "target, body, is_ctcp, ctcp_type "
                                    + "FROM message WHERE network_name = ? "
                                    + "COLLATE NOCASE "
                                    + "AND IFNULL(channel_name, target) = ? "
                                    + "COLLATE NOCASE "
                                    + "AND timestamp < ? ORDER BY "
                                    + "timestamp DESC LIMIT 200",
                            new String[] { networkName, channelName,
                                    AppUtils.storedDateFormat
                                            .format(previousTimestamp) });
            // Rows arrive newest first because of the DESC order, and the list keeps that order.
            while (cur.moveToNext()) {
                messages.add(readMessage(cur, inputDateFormat));
            }
        } finally {
            AppUtils.closeCursor(cur);
        }
        return messages;
    }

    /**
     * Loads one network with its identity, nicknames, servers and auto-join channels, the same
     * shape getAutoConnectNetworks builds, or returns null when no row matches. Because of the
     * inner JOIN, a network that exists but has no matching identity also yields null. The
     * follow-up queries run only when the first query found a row, and the first cursor is closed
     * before they start.
     */
    public final static Network getNetwork(long id,
                                           SQLiteDatabase readableDatabase, ContextWrapper serviceContext) {
        ServerConfig server;
        Channel channel;
        Network network;
        Cursor cur = null;
        network = null;
        {
            try {
                cur = readableDatabase
                        .rawQuery(
                                "SELECT n.id, n.name, "
                                        + "n.connect_on_startup, "
                                        + "n.display_in_nav, n.identity_id, "
                                        + "   i.name AS identity_name, "
                                        + "i.real_name, i.ident, i.quit_reason, "
                                        + "i.part_reason, i.kick_reason, "
                                        + "   i.auto_identify, i.auth_type, "
                                        + "i.nickserv_service, i.nickserv_command, "
                                        + "i.account, i.password, "
                                        + "   i.pem_file_path, "
                                        + "i.default_away_message, "
                                        + "i.away_nickname, i.auto_away, "
                                        + "i.inactivity_timeout, "
                                        + "   i.return_on_activity, "
                                        + "i.custom_away_commands, "
                                        + "i.away_command, i.unaway_command "
                                        + "FROM network n JOIN identity i ON "
                                        + "n.identity_id = i.id "
                                        + "WHERE n.id = ?",
                                new String[] { String.valueOf(id) });
                if (cur.moveToNext()) {
                    network = readNetwork(cur);
                    network.identity = readIdentity(cur, "identity_id",
                            serviceContext);
                }
            } finally {
                AppUtils.closeCursor(cur);
            }
        }
        if (network != null) {
            try {
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, nickname, _order FROM "
                                        + "identity_nickname WHERE identity_id "
                                        + "= ?",
                                new String[] { String
                                        .valueOf(network.identity.id) });
                while (cur.moveToNext())
                    readNicknames(cur, network.identity);
                AppUtils.closeCursor(cur);
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, host, port, password, character_set, "
                                        + "ssl, network_default FROM "
                                        + "server WHERE network_id = ?",
                                new String[] { String.valueOf(network.id) });
                while (cur.moveToNext()) {
                    server = readServer(cur, serviceContext);
                    server.network = network;
                    network.servers.add(server);
                }
                AppUtils.closeCursor(cur);
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, name, "
                                        + "password FROM channel WHERE "
                                        + "id IN (SELECT channel_id FROM "
                                        + "network_auto_join WHERE "
                                        + "network_id = ?)",
                                new String[] { String.valueOf(network.id) });
                while (cur.moveToNext()) {
                    channel = readChannel(cur, serviceContext);
                    channel.network = network;
                    network.autojoinChannels.add(channel);
                }
            } finally {
                AppUtils.closeCursor(cur);
            }
        }
        return network;
    }

    /**
     * Returns the networks flagged display_in_nav, sorted by name, with their identity and
     * nicknames. Servers and auto-join channels are not queried here, so those lists stay as a new
     * Network creates them. The activity serves as the context for decrypting the identity
     * password.
     */
    public final static ArrayList<Network> getNavNetworks(
            SQLiteDatabase readableDatabase, MainActivity activityContext) {
        ArrayList<Network> networks;
        Cursor cur = null;
        networks = new ArrayList<Network>();
        {
            try {
                cur = readableDatabase
                        .rawQuery(
                                "SELECT n.id, n.name, "
                                        + "n.connect_on_startup, "
                                        + "n.display_in_nav, n.identity_id, "
                                        + "   i.name AS identity_name, "
                                        + "i.real_name, i.ident, i.quit_reason, "
                                        + "i.part_reason, i.kick_reason, "
                                        + "   i.auto_identify, i.auth_type, "
                                        + "i.nickserv_service, i.nickserv_command, "
                                        + "i.account, i.password, "
                                        + "   i.pem_file_path, "
                                        + "i.default_away_message, "
                                        + "i.away_nickname, i.auto_away, "
                                        + "i.inactivity_timeout, "
                                        + "   i.return_on_activity, "
                                        + "i.custom_away_commands, "
                                        + "i.away_command, i.unaway_command "
                                        + "FROM network n JOIN identity i ON "
                                        + "n.identity_id = i.id "
                                        + "WHERE n.display_in_nav = 1 "
                                        + "ORDER BY n.name ASC", null);
                while (cur.moveToNext()) {
                    Network network = readNetwork(cur);
                    network.identity = readIdentity(cur, "identity_id",
                            activityContext);
                    networks.add(network);
                }
            } finally {
                AppUtils.closeCursor(cur);
            }
        }
        for (Network network : networks) {
            {
                try {
                    cur = readableDatabase
                            .rawQuery(
                                    "SELECT id, nickname, _order FROM "
                                            + "identity_nickname WHERE identity_id "
                                            + "= ?",
                                    new String[] { String
                                            .valueOf(network.identity.id) });
                    while (cur.moveToNext()) {
                        readNicknames(cur, network.identity);
                    }
                } finally {
                    AppUtils.closeCursor(cur);
                }
            }
        }
        return networks;
    }

    /**
     * Looks up a server by host, port and network. The host test uses SQLite's default
     * case-sensitive comparison, unlike the NOCASE name matches elsewhere. Only id, host and port
     * are filled in, so password, ssl, character set and the network link stay unset. The unique
     * idx_server index allows at most one match, and the result is null when there is none.
     */
    public final static ServerConfig getServer(String host, int port,
                                               long networkId, SQLiteDatabase readableDatabase) {
        Cursor cur = null;
        ServerConfig server = null;
        try {
            cur = readableDatabase
                    .rawQuery(
                            "SELECT id, host, port FROM server WHERE "
                                    + "host = ? AND port = ? AND network_id = ?",
                            new String[] { host, String.valueOf(port),
                                    String.valueOf(networkId) });
            if (cur.moveToNext()) {
                server = new ServerConfig();
                server.id = cur.getLong(cur.getColumnIndex("id"));
                server.host = cur.getString(cur.getColumnIndex("host"));
                server.port = cur.getInt(cur.getColumnIndex("port"));
            }
            return server;
        } finally {
            AppUtils.closeCursor(cur);
        }
    }

    /**
     * Lists every identity with only its id, name and authentication fields, plus its nicknames.
     * Passwords are neither read nor decrypted, so no context is needed. The identity query has no
     * ORDER BY. The first cursor is closed before the per-identity queries run, and finally closes
     * whichever cursor is current if one of them throws.
     */
    public final static ArrayList<Identity> getIdentitySummaries(
            SQLiteDatabase readableDatabase) {
        ArrayList<Identity> identities = new ArrayList<Identity>();
        Cursor cur = null;
        try {
            cur = readableDatabase.rawQuery(
                    "SELECT id, name, auto_identify, auth_type FROM "
                            + "identity", null);
            while (cur.moveToNext()) {
                identities.add(readIdentitySummary(cur));
            }
            AppUtils.closeCursor(cur);
            for (Identity identity : identities) {
                cur = readableDatabase
                        .rawQuery(
                                "SELECT id, nickname, _order FROM "
                                        + "identity_nickname WHERE identity_id = ?",
                                new String[] { String
                                        .valueOf(identity.id) });
                while (cur.moveToNext())
                    readNicknames(cur, identity);
                AppUtils.closeCursor(cur);
            }
        } finally {
            AppUtils.closeCursor(cur);
        }
        return identities;
    }

    /**
     * Reads the current cursor row into a new Identity by column name, so the query must supply
     * every column named here, with the identity name aliased as identity_name. idColumnName says
     * where the id is: null means id, as getIdentity uses, while the JOIN queries pass identity_id
     * because their id column holds the network id. Integer flags are true only for a stored 1, so
     * 0 or NULL gives false. The password is decrypted at once and is null if absent or
     * unreadable.
     */
    public final static Identity readIdentity(Cursor cur,
                                                   String idColumnName, ContextWrapper serviceContext) {
        Identity identity = new Identity();
        identity.id = cur.getLong(cur
                .getColumnIndex(idColumnName == null ? "id"
                        : idColumnName));
        identity.name = cur.getString(cur.getColumnIndex("identity_name"));
        identity.ident = cur.getString(cur.getColumnIndex("ident"));
        identity.realName = cur.getString(cur.getColumnIndex("real_name"));
        identity.partReason = cur.getString(cur.getColumnIndex("part_reason"));
        identity.quitReason = cur.getString(cur.getColumnIndex("quit_reason"));
        identity.kickReason = cur.getString(cur.getColumnIndex("kick_reason"));
        identity.autoIdentify = cur.getInt(cur
                .getColumnIndex("auto_identify")) == 1;
        identity.authType = cur.getString(cur
                .getColumnIndex("auth_type"));
        identity.nickservService = cur.getString(cur
                .getColumnIndex("nickserv_service"));
        identity.nickservCommand = cur.getString(cur
                .getColumnIndex("nickserv_command"));
        identity.account = cur.getString(cur.getColumnIndex("account"));
        identity.password = decryptPassword(serviceContext,
                cur.getString(cur.getColumnIndex("password")));
        identity.pemFilePath = cur.getString(cur
                .getColumnIndex("pem_file_path"));
        identity.defaultAwayMessage = cur.getString(cur
                .getColumnIndex("default_away_message"));
        identity.awayNickname = cur.getString(cur
                .getColumnIndex("away_nickname"));
        identity.autoAway = cur.getInt(cur
                .getColumnIndex("auto_away")) == 1;
        identity.inactivityTimeout = cur.getInt(cur
                .getColumnIndex("inactivity_timeout"));
        identity.returnOnActivity = cur.getInt(cur
                .getColumnIndex("return_on_activity")) == 1;
        identity.customAwayCommands = cur.getInt(cur
                .getColumnIndex("custom_away_commands")) == 1;
        identity.awayCommand = cur.getString(cur
                .getColumnIndex("away_command"));
        identity.unawayCommand = cur.getString(cur
                .getColumnIndex("unaway_command"));
        return identity;
    }

    // Approximate bytes stored per conversation, largest first
    public final static ArrayList<MessageStore> getMessageByteTotals(
            SQLiteDatabase readableDatabase) {
        // Each row contributes 16 plus the LENGTH of each text column, with NULLs counted as 0
        // through IFNULL; for text, LENGTH counts characters, not bytes. A row with a 7-character
        // network name, 6-character self_nickname, 23-character timestamp, 4-character sender,
        // 5-character target, 12-character body and all other columns NULL adds 16 + 7 + 6 + 23 +
        // 4 + 5 + 12 = 73. Rows are grouped by network and conversation name ignoring case, with
        // private conversations named by target.
        ArrayList<MessageStore> totals;
        Cursor cur = null;
        totals = new ArrayList<MessageStore>();
        try {
            // The WHERE clause leaves out rows whose target or sender equals self_nickname. A NULL
            // in target, sender or self_nickname makes the test unknown rather than true, which
            // also leaves the row out of every total.
            cur = readableDatabase
                    .rawQuery(
                            "SELECT network_name, IFNULL(channel_name, target) AS "
                                    + "name, "
                                    + "SUM(16) "
                                    + "  + SUM(LENGTH(network_name)) "
                                    + "  + SUM(LENGTH(IFNULL(channel_name, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(server_host, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(server_hostname, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(self_nickname, ''))) "
                                    + "  + SUM(LENGTH(timestamp)) "
                                    + "  + SUM(LENGTH(IFNULL(tags, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(command, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(sender_prefix, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(sender, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(target, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(body, ''))) "
                                    + "  + SUM(LENGTH(IFNULL(ctcp_type, ''))) "
                                    + "  AS bytes FROM message "
                                    + "WHERE (target <> self_nickname AND (SUBSTR(sender, "
                                    + "0, INSTR(sender, '!')) <> "
                                    + "self_nickname AND sender <> self_nickname)) "
                                    + "GROUP BY network_name COLLATE NOCASE, "
                                    + "(CASE WHEN channel_name IS NULL THEN target ELSE "
                                    + "channel_name END) COLLATE NOCASE "
                                    + "ORDER BY bytes DESC", null);
            // Each total carries the conversation name from the name alias, the same value
            // deleteMessagesBefore compares with channel_name or target. These stores can
            // therefore be passed directly to it.
            while (cur.moveToNext()) {
                MessageStore total = new MessageStore();
                total.networkName = cur.getString(cur
                        .getColumnIndex("network_name"));
                total.name = cur.getString(cur.getColumnIndex("name"));
                total.bytes = cur.getLong(cur.getColumnIndex("bytes"));
                totals.add(total);
            }
        } finally {
            AppUtils.closeCursor(cur);
        }
        return totals;
    }

    /**
     * Copies one message row into a Message by column name; the channel_name column, which is the
     * IFNULL alias in getRecentChannelMessages, becomes fallbackTarget. The raw time text is kept
     * in time and also parsed with inputDateFormat. If parsing fails, or the time is NULL,
     * parsedTime becomes new Date(0), the epoch, so parsedTime is never left null.
     */
    public final static Message readMessage(Cursor cur,
                                            SimpleDateFormat inputDateFormat) {
        Message msg = new Message();
        msg.id = cur.getLong(cur.getColumnIndex("id"));
        msg.fallbackTarget = cur.getString(cur.getColumnIndex("channel_name"));
        msg.serverHost = cur.getString(cur.getColumnIndex("server_host"));
        msg.serverHostname = cur.getString(cur.getColumnIndex("server_hostname"));
        msg.nickname = cur.getString(cur.getColumnIndex("self_nickname"));
        msg.time = cur.getString(cur.getColumnIndex("timestamp"));
        msg.setTags(cur.getString(cur.getColumnIndex("tags")));
        msg.command = cur.getString(cur.getColumnIndex("command"));
        msg.senderPrefix = cur.getString(cur.getColumnIndex("sender_prefix"));
        msg.sender = cur.getString(cur.getColumnIndex("sender"));
        msg.target = cur.getString(cur.getColumnIndex("target"));
        msg.body = cur.getString(cur.getColumnIndex("body"));
        msg.isCtcp = cur.getInt(cur.getColumnIndex("is_ctcp")) == 1;
        msg.ctcpType = cur.getString(cur.getColumnIndex("ctcp_type"));
        try {
            msg.parsedTime = inputDateFormat.parse(msg.time);
        } catch (Exception ex) {
            msg.parsedTime = new Date(0);
        }
        return msg;
    }

    /**
     * Reads id and name, so in the JOIN queries those columns must be the network's. The
     * identity's name is aliased to identity_name, which keeps name unambiguous here. Flags are
     * true only for a stored 1.
     */
    public final static Network readNetwork(Cursor cur) {
        Network network = new Network();
        network.id = cur.getLong(cur.getColumnIndex("id"));
        network.name = cur.getString(cur.getColumnIndex("name"));
        network.connectOnStartup = cur.getInt(cur
                .getColumnIndex("connect_on_startup")) == 1;
        network.displayInNav = cur.getInt(cur
                .getColumnIndex("display_in_nav")) == 1;
        return network;
    }

    /**
     * The query must select id, host, port, character_set, password, ssl and network_default.
     * getServer selects fewer columns and therefore builds its ServerConfig itself. The password
     * is decrypted and is null when absent or unreadable.
     */
    public final static ServerConfig readServer(Cursor cur,
                                                ContextWrapper serviceContext) {
        ServerConfig server = new ServerConfig();
        server.id = cur.getLong(cur.getColumnIndex("id"));
        server.host = cur.getString(cur.getColumnIndex("host"));
        server.port = cur.getInt(cur.getColumnIndex("port"));
        server.characterSet = cur.getString(cur.getColumnIndex("character_set"));
        server.password = decryptPassword(serviceContext,
                cur.getString(cur.getColumnIndex("password")));
        server.ssl = cur.getInt(cur.getColumnIndex("ssl")) == 1;
        server.networkDefault = cur
                .getInt(cur.getColumnIndex("network_default")) == 1;
        return server;
    }

    /**
     * Reads the plain name column, not identity_name, so it fits only queries shaped like the one
     * in getIdentitySummaries. Passwords and away settings stay unset.
     */
    public final static Identity readIdentitySummary(Cursor cur) {
        Identity identity = new Identity();
        identity.id = cur.getLong(cur.getColumnIndex("id"));
        identity.name = cur.getString(cur.getColumnIndex("name"));
        identity.autoIdentify = cur
                .getInt(cur.getColumnIndex("auto_identify")) == 1;
        identity.authType = cur.getString(cur
                .getColumnIndex("auth_type"));
        return identity;
    }

    /**
     * created_at is parsed with the same pattern formatTimestamp writes. If that text cannot be
     * parsed, the exception is swallowed and createdAt keeps whatever value a new UrlPreview
     * holds.
     */
    public final static UrlPreview readUrlPreview(Cursor cur) {
        UrlPreview preview = new UrlPreview();
        preview.id = cur.getLong(cur.getColumnIndex("id"));
        preview.iconUrl = cur.getString(cur.getColumnIndex("icon_url"));
        preview.siteName = cur.getString(cur.getColumnIndex("site_name"));
        preview.title = cur.getString(cur.getColumnIndex("title"));
        preview.description = cur.getString(cur.getColumnIndex("description"));
        preview.url = cur.getString(cur.getColumnIndex("url"));
        preview.imageUrl = cur.getString(cur.getColumnIndex("image_url"));
        try {
            preview.createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .parse(cur.getString(cur.getColumnIndex("created_at")));
        } catch (Exception ex) {
        }
        return preview;
    }

    /**
     * Adds one nickname to the identity's priorities, with its _order value as the priority. It is
     * called once per row, so nicknames accumulate over a whole cursor. saveIdentity writes _order
     * from sortedKeys, counting up from 1.
     */
    public final static void readNicknames(Cursor cur,
                                           Identity identity) {
        String nick = cur.getString(cur.getColumnIndex("nickname"));
        int priority = cur.getInt(cur.getColumnIndex("_order"));
        identity.priorities.put(nick, priority);
    }

    /**
     * Fills only id, name and the decrypted password; each caller sets channel.network itself.
     */
    public final static Channel readChannel(Cursor cur,
                                         ContextWrapper serviceContext) {
        Channel channel = new Channel();
        channel.id = cur.getLong(cur.getColumnIndex("id"));
        channel.name = cur.getString(cur.getColumnIndex("name"));
        channel.password = decryptPassword(serviceContext,
                cur.getString(cur.getColumnIndex("password")));
        return channel;
    }

    /**
     * Inserts a batch with one compiled statement inside one transaction, writing each new rowid
     * back into msg.id. All 14 placeholders are bound explicitly, using bindNull for null fields
     * because bindString does not accept null. The network name comes from msg.network and the
     * channel from msg.getChannel(), so msg.network must be set. If any insert throws, the
     * transaction rolls back, and the statement is still closed in finally after endTransaction.
     */
    public final static void insertMessages(List<Message> messages,
                                            SQLiteDatabase writableDatabase) {
        SQLiteStatement stmt = writableDatabase
                .compileStatement("INSERT INTO "
                        + "message (network_name, channel_name, server_host, "
                        + "server_hostname, self_nickname, timestamp, tags, "
                        + "command, sender_prefix, sender, target, body, is_ctcp, "
                        + "ctcp_type) VALUES "
                        + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        try {
            writableDatabase.beginTransaction();
            for (Message msg : messages) {
                // Drops the previous message's values before this message's values are bound to
                // the reused statement.
                stmt.clearBindings();
                if (msg.network.name == null)
                    stmt.bindNull(1);
                else
                    stmt.bindString(1, msg.network.name);
                if (msg.getChannel() == null)
                    stmt.bindNull(2);
                else
                    stmt.bindString(2, msg.getChannel());
                if (msg.serverHost == null)
                    stmt.bindNull(3);
                else
                    stmt.bindString(3, msg.serverHost);
                if (msg.serverHostname == null)
                    stmt.bindNull(4);
                else
                    stmt.bindString(4, msg.serverHostname);
                if (msg.nickname == null)
                    stmt.bindNull(5);
                else
                    stmt.bindString(5, msg.nickname);
                if (msg.time == null)
                    stmt.bindNull(6);
                else
                    stmt.bindString(6, msg.time);
                if (msg.tags == null)
                    stmt.bindNull(7);
                else
                    stmt.bindString(7, msg.tags);
                if (msg.command == null)
                    stmt.bindNull(8);
                else
                    stmt.bindString(8, msg.command);
                if (msg.senderPrefix == null)
                    stmt.bindNull(9);
                else
                    stmt.bindString(9, msg.senderPrefix);
                if (msg.sender == null)
                    stmt.bindNull(10);
                else
                    stmt.bindString(10, msg.sender);
                if (msg.target == null)
                    stmt.bindNull(11);
                else
                    stmt.bindString(11, msg.target);
                if (msg.body == null)
                    stmt.bindNull(12);
                else
                    stmt.bindString(12, msg.body);
                // is_ctcp is stored as 1 or 0, which readMessage turns back into a boolean by
                // testing for 1.
                stmt.bindLong(13, msg.isCtcp ? 1 : 0);
                if (msg.ctcpType == null)
                    stmt.bindNull(14);
                else
                    stmt.bindString(14, msg.ctcpType);
                msg.id = stmt.executeInsert();
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            stmt.close();
        }
    }

    /**
     * Inserts or updates a channel and marks it for auto-join on its network, in one transaction,
     * and returns its id. An id of 0 or less counts as new: NULL goes into the id column so SQLite
     * assigns a rowid, which is read back and stored in channel.id. Because of the unique
     * (network_id, name) index, saving a new channel whose name already exists on that network
     * makes REPLACE remove the older row, and the returned id is that of the new row.
     */
    public final static long saveChannel(Channel channel,
                                         SQLiteDatabase writableDatabase, NetworkEditorActivity activityContext) {
        // Captured before channel.id changes below, so the branch after the REPLACE still knows
        // whether a rowid must be fetched.
        boolean isInsert = channel.id <= 0;
        SharedPreferences sharedSecurityPref = activityContext
                .getSharedPreferences(
                        "co.zalsavik.coreirc.AppSecurity",
                        Context.MODE_PRIVATE);
        long channelId = -1;
        // channel.network must be set. Its id is read once and used for both the channel row and
        // the auto-join row.
        long networkId = channel.network.id;
        Cursor cur = null;
        try {
            writableDatabase.beginTransaction();
            // The password column gets channel.encryptPassword's result, computed with
            // AppUtils.keyStore and the security preferences opened above.
            writableDatabase.execSQL(
                    "REPLACE INTO channel (id, network_id, name, "
                            + "password) VALUES (?, ?, ?, ?)",
                    new Object[] {
                            (channel.id <= 0 ? null : channel.id),
                            networkId, channel.name,
                            channel.encryptPassword(AppUtils.keyStore,
                                    sharedSecurityPref) });
            // last_insert_rowid is read on the same connection, inside the transaction and before
            // any other insert, so it returns the id of the channel row just written.
            if (isInsert) {
                cur = writableDatabase.rawQuery(
                        "SELECT last_insert_rowid()", null);
                if (cur.moveToNext()) {
                    channelId = cur.getLong(0);
                    channel.id = channelId;
                }
            } else {
                channelId = channel.id;
            }
            // The link row is written with REPLACE, so saving the same channel twice leaves a
            // single link under the unique (network_id, channel_id) index; its _order takes the
            // default 0.
            if (channelId > -1)
                writableDatabase
                        .execSQL(
                                "REPLACE INTO network_auto_join "
                                        + "(network_id, channel_id) VALUES (?, ?)",
                                new Object[] { networkId, channelId });
            writableDatabase.setTransactionSuccessful();
        } finally {
            AppUtils.closeCursor(cur);
            writableDatabase.endTransaction();
        }
        return channelId;
    }

    /**
     * Writes one transfer row outside any transaction and returns its id; a transfer without an id
     * gets one from last_insert_rowid, as in saveChannel. The row is written with bytes_completed
     * 0, a NULL finished_at, and started_at in formatTimestamp's text. Under the unique filename
     * index, a new transfer with an existing filename replaces that row. The result is -1 if no
     * rowid could be read.
     */
    public final static long saveFileTransfer(FileTransfer transfer,
                                              SQLiteDatabase writableDatabase) {
        long transferId;
        Cursor cur = null;
        boolean isInsert = transfer.id <= 0;
        try {
            writableDatabase
                    .execSQL(
                            "REPLACE INTO file_transfer (id, network_id, "
                                    + "download_path, filename, sender, ip_address, "
                                    + "port, size, bytes_completed, incoming, "
                                    + "started_at, finished_at) "
                                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                    + "?, ?, ?)",
                            new Object[] {
                                    (transfer.id <= 0 ? null
                                            : transfer.id),
                                    transfer.network.id, transfer.downloadPath,
                                    transfer.filename, transfer.sender,
                                    transfer.ipAddress, transfer.port,
                                    transfer.size, 0L,
                                    transfer.incoming ? 1 : 0,
                                    formatTimestamp(transfer.started),
                                    formatTimestamp(null), });
            if (isInsert) {
                cur = writableDatabase.rawQuery(
                        "SELECT last_insert_rowid()", null);
                if (cur.moveToNext()) {
                    transferId = cur.getLong(0);
                    transfer.id = transferId;
                } else
                    transferId = -1;
            } else
                transferId = transfer.id;
        } finally {
            AppUtils.closeCursor(cur);
        }
        return transferId;
    }

    /**
     * Inserts or updates an identity and rewrites its nickname list in one transaction, returning
     * the id. REPLACE rewrites the whole row, so the identity's _order column, which is not in the
     * column list, returns to its default 0 on every save. The password column gets
     * identity.encryptPassword's result. Nicknames are inserted in sortedKeys order with _order
     * numbered from 1; keys sorted as a, b, c get 1, 2 and 3, which readNicknames later loads as
     * priorities.
     */
    public final static long saveIdentity(Identity identity,
                                          SQLiteDatabase writableDatabase,
                                          IdentityEditorActivity activityContext) {
        long identityId;
        Cursor cur = null;
        boolean isInsert = identity.id <= 0;
        SharedPreferences sharedSecurityPref = activityContext
                .getSharedPreferences(
                        "co.zalsavik.coreirc.AppSecurity",
                        Context.MODE_PRIVATE);
        try {
            writableDatabase.beginTransaction();
            writableDatabase
                    .execSQL(
                            "REPLACE INTO identity (id, name, real_name, "
                                    + "ident, quit_reason, part_reason, kick_reason, "
                                    + "auto_identify, auth_type, nickserv_service, "
                                    + "nickserv_command, account, password, "
                                    + "pem_file_path, default_away_message, "
                                    + "away_nickname, auto_away, inactivity_timeout, "
                                    + "return_on_activity, custom_away_commands, "
                                    + "away_command, unaway_command) VALUES "
                                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                    + "?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[] {
                                    (isInsert ? null : identity.id),
                                    identity.name, identity.realName,
                                    identity.ident, identity.quitReason,
                                    identity.partReason,
                                    identity.kickReason,
                                    identity.autoIdentify ? 1 : 0,
                                    identity.authType,
                                    identity.nickservService,
                                    identity.nickservCommand,
                                    identity.account,
                                    identity.encryptPassword(
                                            AppUtils.keyStore,
                                            sharedSecurityPref),
                                    identity.pemFilePath,
                                    identity.defaultAwayMessage,
                                    identity.awayNickname,
                                    identity.autoAway ? 1 : 0,
                                    identity.inactivityTimeout,
                                    identity.returnOnActivity ? 1 : 0,
                                    identity.customAwayCommands ? 1 : 0,
                                    identity.awayCommand,
                                    identity.unawayCommand, });
            if (isInsert) {
                cur = writableDatabase.rawQuery(
                        "SELECT last_insert_rowid()", null);
                if (cur.moveToNext()) {
                    identityId = cur.getLong(0);
                    identity.id = identityId;
                } else
                    identityId = -1;
                AppUtils.closeCursor(cur);
            } else
                identityId = identity.id;
            // Old nickname rows are removed before the new ones are inserted, so the unique
            // (identity_id, nickname) index does not reject a nickname that was already stored. A
            // new identity has no rows to remove.
            if (!isInsert)
                writableDatabase
                        .execSQL(
                                "DELETE FROM identity_nickname WHERE identity_id = ?",
                                new Object[] { identity.id });
            Iterator iterator = identity.sortedKeys().iterator();
            int i = 1;
            while (iterator.hasNext()) {
                String nick = (String) iterator.next();
                writableDatabase
                        .execSQL(
                                "INSERT INTO identity_nickname (identity_id, "
                                        + "nickname, _order) VALUES (?, ?, ?)",
                                new Object[] { identityId, nick, i++ });
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            AppUtils.closeCursor(cur);
            writableDatabase.endTransaction();
        }
        return identityId;
    }

    /**
     * Inserts or updates one network row and returns its id, filling network.id when the network
     * is new. identity_id is NULL when the network has no identity, and such a network is then
     * left out of every JOIN query in this class until an identity is set. REPLACE also resets the
     * network's _order to its default 0.
     */
    public final static long saveNetwork(Network network,
                                         SQLiteDatabase writableDatabase) {
        long networkId;
        Cursor cur = null;
        boolean isInsert = network.id <= 0;
        try {
            writableDatabase
                    .execSQL(
                            "REPLACE INTO network (id, identity_id, name, "
                                    + "connect_on_startup, display_in_nav) "
                                    + "VALUES (?, ?, ?, ?, ?)",
                            new Object[] {
                                    (isInsert ? null : network.id),
                                    (network.identity == null ? null
                                            : network.identity.id),
                                    network.name,
                                    network.connectOnStartup ? 1 : 0,
                                    network.displayInNav ? 1 : 0, });
            if (isInsert) {
                cur = writableDatabase.rawQuery(
                        "SELECT last_insert_rowid()", null);
                if (cur.moveToNext()) {
                    networkId = cur.getLong(0);
                    network.id = networkId;
                } else
                    networkId = -1;
            } else
                networkId = network.id;
        } finally {
            AppUtils.closeCursor(cur);
        }
        return networkId;
    }

    /**
     * Inserts or updates a server in one transaction and returns its id, filling server.id when
     * the server is new. A new server with the same network, host and port as an existing row
     * replaces that row under idx_server. The password column gets server.encryptPassword's
     * result.
     */
    public final static long saveServer(ServerConfig server,
                                        SQLiteDatabase writableDatabase, NetworkEditorActivity activityContext) {
        long serverId;
        SharedPreferences sharedSecurityPref = activityContext
                .getSharedPreferences(
                        "co.zalsavik.coreirc.AppSecurity",
                        Context.MODE_PRIVATE);
        boolean isInsert = server.id <= 0;
        long networkId = server.network.id;
        Cursor cur = null;
        try {
            writableDatabase.beginTransaction();
            // Only one server per network can be the default
            if (server.networkDefault)
                writableDatabase.execSQL(
                        "UPDATE server SET network_default = 0 WHERE "
                                + "network_id = ?",
                        new Object[] { networkId });
            // The flag is cleared for the whole network before this row is written. In the other
            // order the UPDATE would also clear the flag just set on this server.
            writableDatabase.execSQL(
                    "REPLACE INTO server (id, network_id, host, "
                            + "port, character_set, password, ssl, network_default) VALUES (?, ?, ?, "
                            + "?, ?, ?, ?, ?)",
                    new Object[] {
                            server.id <= 0 ? null : server.id,
                            networkId, server.host, server.port, server.characterSet,
                            server.encryptPassword(
                                    AppUtils.keyStore,
                                    sharedSecurityPref),
                            server.ssl ? 1 : 0,
                            server.networkDefault ? 1 : 0, });
            if (isInsert) {
                cur = writableDatabase.rawQuery(
                        "SELECT last_insert_rowid()", null);
                if (cur.moveToNext()) {
                    serverId = cur.getLong(0);
                    server.id = serverId;
                } else
                    serverId = -1;
            } else
                serverId = server.id;
            writableDatabase.setTransactionSuccessful();
        } finally {
            AppUtils.closeCursor(cur);
            writableDatabase.endTransaction();
        }
        return serverId;
    }

    /**
     * Stores a preview keyed by its url. No id is passed, so each save gets a fresh rowid, and the
     * unique url index makes a second save of the same url replace the first row. The new rowid is
     * read back into preview.id. created_at is written with formatTimestamp, the pattern
     * readUrlPreview parses.
     */
    public final static void saveUrlPreview(UrlPreview preview,
                                            SQLiteDatabase writableDatabase) {
        Cursor cur = null;
        try {
            writableDatabase
                    .execSQL(
                            "REPLACE INTO url_preview_cache (url, "
                                    + "icon_url, site_name, title, description, image_url, "
                                    + "created_at) VALUES (?, ?, ?, ?, ?, ?, ?)",
                            new Object[] {
                                    (preview.url),
                                    (preview.iconUrl),
                                    (preview.siteName),
                                    preview.title,
                                    preview.description,
                                    preview.imageUrl,
                                    formatTimestamp(preview.createdAt), });
            cur = writableDatabase.rawQuery(
                    "SELECT last_insert_rowid()", null);
            if (cur.moveToNext())
                preview.id = cur.getLong(0);
        } finally {
            AppUtils.closeCursor(cur);
        }
    }

    // Stored passwords are Base64 encoded ciphertext; returns null when absent or unreadable
    public final static String decryptPassword(ContextWrapper serviceContext,
                                               String encryptedPassword) {
        String result;
        if (encryptedPassword == null || encryptedPassword.length() == 0)
            return null;
        // Preferences are opened only after the empty check, so an absent password needs no
        // context work. The text is decoded as Base64 without line wrapping, the bytes go to
        // AppUtils.decryptBytes with the key store and preferences, and the result is read as
        // UTF-8.
        SharedPreferences sharedSecurityPref = serviceContext
                .getSharedPreferences(
                        "co.zalsavik.coreirc.AppSecurity",
                        Context.MODE_PRIVATE);
        try {
            byte data[] = Base64
                    .decode(encryptedPassword, Base64.NO_WRAP);
            result = new String(AppUtils.decryptBytes(data,
                    AppUtils.keyStore, sharedSecurityPref),
                    StandardCharsets.UTF_8.name());
        } catch (Exception ex) {
            // Any failure, from malformed Base64 to a failed decryption, yields null, the same
            // result as an absent password, so callers cannot tell the two cases apart.
            result = null;
        }
        return result;
    }

    /**
     * Unlinks a channel from its network's auto-join list without touching the channel row, and
     * returns how many link rows were removed. changes() reports rows changed by the most recent
     * statement on this connection, so it must run right after the DELETE. Given the unique
     * (network_id, channel_id) index, the result is 0 or 1.
     */
    public final static int deleteChannelAutoJoin(Channel channel,
                                                  SQLiteDatabase writableDatabase) {
        Cursor cur = null;
        try {
            writableDatabase
                    .execSQL(
                            "DELETE FROM network_auto_join WHERE "
                                    + "network_id = ? AND channel_id = ?",
                            new Object[] { channel.network.id, channel.id });
            cur = writableDatabase
                    .rawQuery("SELECT changes()", null);
            return cur.moveToNext() ? cur.getInt(0) : 0;
        } finally {
            AppUtils.closeCursor(cur);
        }
    }

    // Identity 1 is the default identity; networks of deleted identities fall back to it
    public final static void deleteIdentities(List<Long> ids,
                                              SQLiteDatabase writableDatabase) {
        // If the list contains id 1, the method returns before doing anything, so none of the
        // listed ids is deleted, not only id 1.
        if (ids.contains(1L))
            return;
        try {
            writableDatabase.beginTransaction();
            // Networks are moved to identity 1 before the identity row is deleted. If the order
            // were reversed, the JOIN queries would drop those networks until they were moved.
            // Nickname rows for the deleted id go too, so a new identity reusing the id starts clean.
            for (Long id : ids) {
                writableDatabase
                        .execSQL("UPDATE network SET identity_id = 1 WHERE "
                                + "identity_id = ?", new Object[] { id });
                writableDatabase.execSQL("DELETE FROM identity_nickname WHERE "
                        + "identity_id = ?", new Object[] { id });
                writableDatabase.execSQL("DELETE FROM identity WHERE id "
                        + "= ?", new Object[] { id });
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Builds a new database in a fixed order: tables, then the indexes on them, then the seed
     * networks and servers, then the default identity, whose final UPDATE needs the networks to be
     * present. SQLiteOpenHelper runs this inside its own transaction, so a failure leaves no
     * half-built schema.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        for (String sql : SQL_V0_CREATE_TABLES)
            db.execSQL(sql);
        for (String sql : SQL_V0_CREATE_INDEXES)
            db.execSQL(sql);
        for (String sql : SQL_V0_SEED_NETWORKS)
            db.execSQL(sql);
        for (String sql : SQL_V0_SEED_IDENTITY)
            db.execSQL(sql);
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade. Here the
     * schema is left as it is and the helper records the lower version.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
    }

    /**
     * Each guard runs its step when the stored version predates it, in ascending order, so an
     * older database passes through every later step exactly once. For example oldVersion 3 runs
     * the V4, V5 and V6 steps, while oldVersion 5 runs only V6. newVersion is not consulted.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
        if (oldVersion < 2) {
            for (String sql : SQL_V2_ADD_TAGS_COLUMN)
                db.execSQL(sql);
        }
        if (oldVersion < 3) {
            for (String sql : SQL_V3_ADD_SENDER_PREFIX_COLUMN)
                db.execSQL(sql);
        }
        if (oldVersion < 4) {
            for (String sql : SQL_V4_CREATE_TABLE_URL_PREVIEW_CACHE)
                db.execSQL(sql);
        }
        if (oldVersion < 5) {
            for (String sql : SQL_V5_UPDATE_INDEX_SERVER)
                db.execSQL(sql);
        }
        if (oldVersion < 6) {
            for (String sql : SQL_V6_ADD_CHARACTER_SET_COLUMN_SERVER)
                db.execSQL(sql);
        }
    }
}

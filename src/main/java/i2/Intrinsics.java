/*
 * Static helpers used across the app: null and argument checks that throw with stack traces
 * trimmed to the caller, coroutine and Result helpers, slash-command parsing of chat input into
 * IrcCommand objects, host name and IPv6 normalization, theme attribute lookup and small Android
 * compatibility checks. Checks and parsers report errors by throwing NullPointerException,
 * IllegalArgumentException, IncompleteCommandException or InvalidInputException, and sneakyThrow
 * passes checked exceptions on unchecked. Both command parsers use the same tokenizing steps; the
 * second adds a current channel and default reasons taken from the network identity. normalizeHost
 * hands any input containing a colon to parseIpv6Address. The only mutable static state is the
 * suppressLayoutSupported flag.
 */
package i2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;


import app.irc3.JoinRequest;
import chat.WhoCommand;

import co.zalsavik.coreirc.MainActivity;


import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

import kotlin.Result;
import kotlin.UninitializedPropertyAccessException;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import irc.IrcModeCommand;
import irc.IrcCapTopicCommand;
import irc.IrcCommand;
import irc.IrcInviteCommand;
import irc.IrcKickUserCommand;
import irc.IrcMessageCommand;
import irc.IrcPartCommand;
import irc.IrcQueryCommand;
import irc.IrcSimpleCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.IDN;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.ClassReference;

import lookup.WhowasCommand;

import protocol.MotdCommand;

import kotlin.reflect.KClass;

import app.irc.Network;
import app.irc.Identity;

import okio.Buffer;
import okio.Okio;
import okio.Sink;
import okio.Source;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;


import okhttp3.internal.Util;

public abstract class Intrinsics {

	/**
	 * Starts true and is cleared by suppressGroupLayout the first time suppressLayout turns out to
	 * be missing on a pre-Q device, so later calls on older releases skip the attempt; nothing
	 * sets it back to true.
	 */
	public static boolean suppressLayoutSupported = true;

	/**
	 * Removes from ex every frame up to and including the last one whose class name equals
	 * trimFrom, so the trace starts at the code that called into that class. If no frame matches,
	 * startIndex stays -1, becomes 0, and the trace is kept whole.
	 */
	public static void trimStackTrace(String trimFrom, RuntimeException ex) {
		StackTraceElement[] fullStackTraceArray = ex.getStackTrace();
		int fullStackTraceLength = fullStackTraceArray.length;
		int startIndex = -1;

		// Scanning continues after a match so the last matching frame wins; example: frames
		// [Intrinsics.checkNotNull, Foo.bar, Main.run] give startIndex 0, then 1 after the
		// increment, leaving [Foo.bar, Main.run].
		for (int i = 0; i < fullStackTraceLength; i++) {
			if (trimFrom.equals(fullStackTraceArray[i].getClassName()))
				startIndex = i;
		}
		startIndex++;
		StackTraceElement[] updatedStackTrace = Arrays.copyOfRange(fullStackTraceArray, startIndex, fullStackTraceLength);
		ex.setStackTrace(updatedStackTrace);
	}

	/**
	 * Throws an IllegalArgumentException without a message when condition is false and returns
	 * normally otherwise.
	 */
	public static void checkArgument(boolean condition) {
		if (!condition) {
			throw new IllegalArgumentException();
		}
		return;
	}

	/**
	 * The exception is created inside this method, so its top frame belongs to this class, and
	 * trimming makes the report start at the caller.
	 */
	public static void checkNotNull(Object value) {
		if (value == null) {
			NullPointerException exception = new NullPointerException();
			trimStackTrace(Intrinsics.class.getName(), exception);
			throw exception;
		}
	}

	public static void checkNotNullWithMessage(Object value, String message) {
		if (value == null) {
			NullPointerException exception = new NullPointerException(message);
			trimStackTrace(Intrinsics.class.getName(), exception);
			throw exception;
		}
	}

	/**
	 * The message is expression followed by " must not be null", e.g. "getInputStream(...) must
	 * not be null" when called from openSocketSource.
	 */
	public static void checkNotNullExpressionValue(Object value, String expression) {
		if (value == null) {
			NullPointerException exception = new NullPointerException(expression.concat(" must not be null"));
			trimStackTrace(Intrinsics.class.getName(), exception);
			throw exception;
		}
	}

	/**
	 * Unlike the other checks, this builds its message from the live thread stack so that it can
	 * name the method that received the null.
	 */
	public static void checkParameterIsNotNull(Object value, String paramName) {
		if (value != null)
			return;
		// The top of Thread.getStackTrace holds frames of the stack walk itself, which come before
		// this class, so the first loop skips those and the second skips every frame of this
		// class, landing on the first outside caller. When reached through another helper here,
		// such as createCoroutine, the reported method is the caller of that helper.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		String trimFrom = Intrinsics.class.getName();
		int i = 0;
		while (!stackTrace[i].getClassName().equals(trimFrom)) {
			i++;
		}
		while (stackTrace[i].getClassName().equals(trimFrom)) {
			i++;
		}
		StackTraceElement stackTraceElement = stackTrace[i];
		StringBuilder message = new StringBuilder();
		message.append("Parameter specified as non-null is null: method ");
		message.append(stackTraceElement.getClassName());
		message.append(".");
		message.append(stackTraceElement.getMethodName());
		message.append(", parameter ");
		message.append(paramName);
		NullPointerException exception = new NullPointerException(message.toString());
		trimStackTrace(Intrinsics.class.getName(), exception);
		throw exception;
	}

	/**
	 * Returns silently for any value that is not a Result.Failure, including null; a failure's
	 * stored exception is rethrown as it is, even when it is a checked exception.
	 */
	public static void throwOnFailure(Object result) {
		if ((result instanceof Result.Failure))
			throw sneakyThrow(((Result.Failure) result).exception);
	}

	public static void throwUninitializedProperty(String propertyName) {
		String message = androidx.activity.i_2.concat("lateinit property ", propertyName, " has not been initialized");
		UninitializedPropertyAccessException exception = new UninitializedPropertyAccessException(message);
		trimStackTrace(Intrinsics.class.getName(), exception);
		throw exception;
	}

	/**
	 * Null-safe equality: two nulls are equal, null never equals a non-null, and otherwise
	 * first.equals decides, so the equals of first's class governs the result.
	 */
	public static boolean areEqual(Object first, Object second) {
		boolean result;
		if (first == null)
			result = second == null;
		else
			result = first.equals(second);
		return result;
	}

	/**
	 * Builds a coroutine for block and receiver that is not yet started and resumes completion
	 * when it finishes; both null checks report the method that called this one.
	 */
	public static Continuation createCoroutine(Object receiver, Continuation completion, Function2 block) {
		checkParameterIsNotNull(block, "<this>");
		checkParameterIsNotNull(completion, "completion");
		Continuation continuation;
		// BaseContinuation instances build their own continuation. Others are wrapped, and the
		// wrapper fits the completion's context.
		if (block instanceof BaseContinuationImpl) {
			continuation = ((BaseContinuationImpl) block).create(receiver, completion);
		} else {
			continuation = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
		}
		return continuation;
	}

	/**
	 * Wraps a non-null throwable in the failure form that throwOnFailure later recognizes and
	 * rethrows.
	 */
	public static final Result.Failure createFailure(Throwable exception) {
		checkParameterIsNotNull(exception, "exception");
		return new Result.Failure(exception);
	}

	/**
	 * time is in milliseconds since the epoch and is formatted for the default locale; on API 24
	 * and later the ICU skeleton asks for year, abbreviated month and day in the locale's own
	 * order, and older releases use the medium date style.
	 */
	public static String formatDate(long time) {
		Locale locale = Locale.getDefault();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return android.icu.text.DateFormat.getInstanceForSkeleton("yMMMd", locale).format(new Date(time));
		}
		return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale).format(new Date(time));
	}

	/**
	 * Follows getCause until it returns null and returns the last throwable seen, so a throwable
	 * without a cause is its own root. Example: A caused by B caused by C returns C.
	 */
	public static Throwable rootCause(Throwable t) {
		if (t == null) {
			throw new IllegalArgumentException("Cannot unwrap null throwable");
		}
		Throwable ancestor = t;
		while (t != null) {
			t = t.getCause();
			if (t != null) {
				ancestor = t;
			}
		}
		return ancestor;
	}

	/**
	 * True only when the error has a cause and its message contains "getsockname failed" with
	 * exact case; an error without a cause is never matched, even when its message fits.
	 */
	public static boolean isGetsocknameFailure(AssertionError e) {
		if (e.getCause() != null) {
			String message = e.getMessage();
			return message != null && StringsKt.contains(message, "getsockname failed", false);
		}
		return false;
	}

	/**
	 * Matches only content URIs whose authority is exactly "media"; null, file URIs and other
	 * providers give false.
	 */
	public static boolean isMediaStoreUri(Uri uri) {
		if (uri != null && "content".equals(uri.getScheme())) {
			return "media".equals(uri.getAuthority());
		}
		return false;
	}

	/**
	 * API 29 and later call suppressLayout directly. Earlier releases try the same call and, on
	 * NoSuchMethodError, record in suppressLayoutSupported that it is absent and then do nothing
	 * on this and all later calls.
	 */
	public static void suppressGroupLayout(ViewGroup v, boolean suppress) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			v.suppressLayout(suppress);
		} else if (suppressLayoutSupported) {
			try {
				v.suppressLayout(suppress);
			} catch (NoSuchMethodError e) {
				suppressLayoutSupported = false;
			}
		}
	}

	/**
	 * Tries up to three lookups in order: the thread's context loader, the loader of context, then
	 * Class.forName. Each while loop runs at most once because classLoader is set to null at its
	 * end, and it is skipped when the loader is null or a class was already found.
	 */
	public static Class loadClassByName(Class context, String className) {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		Class targetClass = null;
		ClassNotFoundException e = null;

		while (targetClass == null && classLoader != null) {
			try {
				targetClass = classLoader.loadClass(className);
			} catch (ClassNotFoundException firstException) {
				// Only the first failure is kept, so the exception finally thrown reports the
				// earliest lookup that failed.
				if (e == null) {
					e = firstException;
				}
			}

			classLoader = null;
		}

		classLoader = context.getClassLoader();
		while (targetClass == null && classLoader != null) {
			try {
				targetClass = classLoader.loadClass(className);
			} catch (ClassNotFoundException secondException) {
				if (e == null) {
					e = secondException;
				}
			}

			classLoader = null;
		}

		if (targetClass == null) {
			try {
				targetClass = Class.forName(className);

			} catch (ClassNotFoundException thrdException) {
				if (e == null) {
					e = thrdException;
				}
			}
		}

		// Reached only after Class.forName has also failed, so e holds a ClassNotFoundException,
		// which is thrown without a checked declaration.
		if (targetClass == null) {
			throw sneakyThrow(e);
		}

		return targetClass;
	}

	/**
	 * Null becomes the empty string; Locale.ENGLISH keeps case mapping the same on every device,
	 * so "I" lowers to "i" even where the default locale has different rules.
	 */
	public static String toLowerCaseEnglish(String text) {
		text = text != null ? text.toLowerCase(Locale.ENGLISH) : "";
		return text;
	}

	/**
	 * Lowers first, then trims; null input yields "".
	 */
	public static String normalizeLowerTrimmed(String text) {
		return toLowerCaseEnglish(text).trim();
	}

	/**
	 * Turns a line typed in the chat input into an IrcCommand. Text not starting with "/" becomes
	 * a raw command holding the whole line, unknown commands are sent as raw text, and missing
	 * arguments throw IncompleteCommandException. The command word is matched without regard to
	 * case.
	 */
	public static IrcCommand parseCommand(String message) {
		IrcCommand command = null;
		// arg is never assigned, so every branch that falls back to it passes null.
		String arg = null;
		if (message.startsWith("/")) {
			String token = message;
			int indexOfSpace = message.indexOf(' ');
			// hasExtra ends up true only when the line contains no space, i.e. the command has no
			// argument text at all.
			boolean hasExtra = true;

			// Splits "/cmd rest" into token "cmd" and message "rest"; without a space the whole
			// line minus "/" is the token and message is empty. Example: "/join #a,#b k1" gives
			// token "join" and message "#a,#b k1".
			if (indexOfSpace > -1) {
				token = message.substring(1, indexOfSpace);
				message = message.substring(indexOfSpace + 1);
				hasExtra = false;
			} else {
				token = token.substring(1);
				message = "";
			}

			// Splitting on single spaces means doubled spaces yield empty tokens, e.g. "a  b"
			// gives ["a", "", "b"]. extra is the text after the first argument when there are at
			// least two arguments, and otherwise the whole argument text.
			String[] tokens = message.isEmpty() ? new String[0] : message.split(" ");
			String extra = message;

			if (tokens.length > 1) {
				extra = message.substring(message.indexOf(' ') + 1);
			}

			if ("J".equalsIgnoreCase(token) || "JOIN".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a channel to join.");
				}
				// Comma lists map by position: "/join #a,#b k1" gives channels [#a, #b] and keys
				// [k1]; a key list is built only when a second argument exists.
				List<String> channels = Arrays.asList(tokens[0].split(","));
				List<String> keys = null;

				if (tokens.length > 1) {
					keys = Arrays.asList(tokens[1].split(","));
				}

				command = new JoinRequest(channels, keys, 12);
			} else if ("LEAVE".equalsIgnoreCase(token) || "PART".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a channel to leave.");
				}
				String channelName = tokens[0];
				// With only a channel argument the reason is null; otherwise it is everything
				// after the first space, spaces included.
				String reason = arg;

				if (tokens.length > 1) {
					reason = message.substring(message.indexOf(' ') + 1);
				}

				command = new IrcPartCommand(channelName, reason);
			} else if ("MSG".equalsIgnoreCase(token) || "SAY".equalsIgnoreCase(token) || "CTCP".equalsIgnoreCase(token)) {
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick and the message you want to send.");
				}
				String nick = tokens[0];
				// The message is everything after the nick with its spaces kept, e.g. "/msg bob hi
				// there" sends "hi there" to bob.
				String msg = message.substring(message.indexOf(' ') + 1);

				// A bare CTCP PING gets the current time in whole seconds appended, e.g. 5000 ms
				// gives "PING 5"; the untrimmed text is kept in front of the number.
				if ("CTCP".equalsIgnoreCase(token) && msg.trim().equalsIgnoreCase("PING")) {
					double time = (double)System.currentTimeMillis();
					time = time / 1000; // convert to seconds
					msg = String.format("%s %d", msg, (int)time);
				}

				command = new IrcMessageCommand(1, nick, msg, "CTCP".equalsIgnoreCase(token));
			} else if ("OP".equalsIgnoreCase(token) || "DEOP".equalsIgnoreCase(token)) {
				// The first check fires only when there are no arguments, and a single argument
				// then fails the second. Only tokens[1] is used as the nick, so further nicks are
				// ignored; VOICE and BAN below follow the same pattern.
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify the channel where you want to change operator privileges.");
				}
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick to change operator privileges for.");
				}
				String channel = tokens[0];
				boolean grant = "OP".equalsIgnoreCase(token);
				String nick = tokens[1];

				command = new IrcModeCommand(channel, "o", nick, grant);
			} else if ("VOICE".equalsIgnoreCase(token) || "UNVOICE".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify the channel where you want to change voice privileges.");
				}
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick to change voice privileges for.");
				}
				String channel = tokens[0];
				boolean grant = "VOICE".equalsIgnoreCase(token);
				String nick = tokens[1];

				command = new IrcModeCommand(channel, "v", nick, grant);
			} else if ("BAN".equalsIgnoreCase(token) || "UNBAN".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify the channel where you want to set the ban.");
				}
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick to change the ban mode for.");
				}
				String channel = tokens[0];
				boolean grant = "BAN".equalsIgnoreCase(token);
				String nick = tokens[1];

				command = new IrcModeCommand(channel, "b", nick, grant);
			} else if ("NICK".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please enter a new nickname.");
				}
				command = new IrcSimpleCommand(tokens[0], 2);
			} else if ("KICK".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify the channel where you want to kick a nick.");
				}
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick to kick.");
				}
				String channel = tokens[0];
				String target = tokens[1];
				// Worked cases: "/kick #c bob go away" gives tokens [#c, bob, go, away], extra
				// "bob go away" and reason "go away". "/kick #c bob" gives extra "bob"; indexOf
				// returns -1, so substring(0) is "bob" again, which matches the target and resets
				// the reason to null.
				String reason = extra.substring(extra.indexOf(' ') + 1);

				if (target != null && target.equalsIgnoreCase(extra)) {
					reason = arg;
				}
				command = new IrcKickUserCommand(channel, target, reason);
			} else if ("LIST".equalsIgnoreCase(token)) {
				command = new IrcQueryCommand();
			} else if ("MOTD".equalsIgnoreCase(token)) {
				command = new MotdCommand(2);
			} else if ("NAMES".equalsIgnoreCase(token)) {
				String channel = arg;

				// NAMES without an argument passes a null channel.
				if (tokens.length > 0) {
					channel = tokens[0];
				}
				command = new IrcQueryCommand(channel, 2);
			} else if ("NOTICE".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a target and the notice you want to send.");
				}
				String target = tokens[0];
				// With a single argument indexOf returns -1, so the notice text becomes the target
				// itself: "/notice bob" sends "bob" to bob.
				message = message.substring(message.indexOf(' ') + 1);
				command = new IrcMessageCommand(0, target, message);
			} else if ("AWAY".equalsIgnoreCase(token)) {
				// "/away" with no text passes null (arg), "/away brb" passes "brb", and "/away "
				// with a trailing space passes the empty string. QUIT below treats its text the
				// same way.
				String awayMsg = message;
				if (hasExtra) {
					awayMsg = arg;
				}
				command = new IrcSimpleCommand(awayMsg, 1);
			} else if ("UNAWAY".equalsIgnoreCase(token)) {
				command = new IrcSimpleCommand();
			} else if ("QUIT".equalsIgnoreCase(token)) { // Quit the IRC session
				String quitMessage = message;

				if (hasExtra) {
					quitMessage = arg;
				}

				command = new IrcSimpleCommand(quitMessage, 4);
			} else if ("WHO".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick for the WHO command.");
				}
				String mask = tokens[0];
				command = new WhoCommand(mask);
			} else if ("WHOIS".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick for the WHOIS command.");
				}

				String mask = tokens[0];

				command = new IrcQueryCommand(mask, 3);
			} else if ("WHOWAS".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick for the WHOWAS command.");
				}
				String mask = tokens[0];

				command = new WhowasCommand(mask);
			} else if ("TOPIC".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a channel for the TOPIC command.");
				}
				String channelName = tokens[0];
				// The topic text is extra only when something follows the channel; otherwise null
				// is passed along with the channel alone.
				command = new IrcCapTopicCommand(1, channelName, tokens.length > 1 ? extra : null);
			} else if ("MODE".equalsIgnoreCase(token)) {
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick / channel and the mode to set or remove.");
				}

				String channelOrNick = tokens[0];
				String mode = tokens[1];

				// Only the first mode word is inspected: its sign sets grant, the letters after
				// the sign become the mode, and at most one parameter (tokens[2]) is kept. Channel
				// targets give a mode command; other targets go through the three-argument
				// IrcMessageCommand constructor.
				if (mode.startsWith("+") || mode.startsWith("-")) {
					boolean grant = mode.startsWith("+");
					String parameter = null;
					if (tokens.length > 2) {
						parameter = tokens[2];
					}

					if (AppUtils.isChannelName(channelOrNick)) {
						command = new IrcModeCommand(channelOrNick, mode.substring(1), parameter, grant);
					} else {
						command = new IrcMessageCommand(channelOrNick, mode.substring(1), grant);
					}
				} else {
					throw new InvalidInputException("Please enter a valid mode to set or remove. The mode should start with a + or -.");
				}
			} else if ("INVITE".equalsIgnoreCase(token)) {
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick and channel for the invite.");
				}
				String nickname = tokens[0];
				String channelName = tokens[1];

				command = new IrcInviteCommand(nickname, channelName);
			} else if ("MONITOR".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify the MONITOR operation to perform.");
				}
				// One argument sends only the subcommand; with more, only tokens[1] is passed as
				// targets, and any words after it are dropped.
				if (tokens.length == 1) {
					String subcommand = tokens[0];
					command = new IrcQueryCommand(subcommand, 1);
				} else if (tokens.length > 1) {
					String subcommand = tokens[0];
					String targets = tokens[1];

					command = new IrcQueryCommand(1, subcommand, targets);
				}
			} else if ("SETNAME".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a name to set.");
				}
				// The whole argument text, spaces included, is sent as the new name.
				command = new IrcSimpleCommand(message, 6);
			} else if ("ZNC".equalsIgnoreCase(token)) {
				// The rest of the line is sent after a fixed upper-case prefix, with the same code
				// 5 that QUOTE and unknown commands use.
				String znc = String.format("%s %s", "ZNC", message);
				command = new IrcSimpleCommand(znc, 5);
			} else if ("QUOTE".equalsIgnoreCase(token)) {
				command = new IrcSimpleCommand(message, 5);
			} else {
				// Unknown commands are rebuilt as "token rest" and sent raw; e.g. "/foo a b"
				// becomes "foo a b", and a bare "/foo" becomes "foo " with a trailing space.
				String unfiltered = String.format("%s %s", token, message);
				command = new IrcSimpleCommand(unfiltered, 5);
			}
		}

		// Only lines without "/" reach here with command still null, since every slash branch
		// either sets command or throws; message is then the untouched input.
		if (command == null) {
			command = new IrcSimpleCommand(message, 5);
		}

		return command;
	}


	/**
	 * Like parseCommand, but OP, VOICE, BAN, KICK and ME act on channelName. Blank PART, KICK and
	 * QUIT texts take a value from the identity of the network found by identifier, or else
	 * fixed text. Unlike parseCommand, this returns null for input without "/" and for unknown
	 * commands. A non-null ctx must be a MainActivity or the cast throws ClassCastException.
	 */
	public static IrcCommand parseCommandWithContext(String message, String channelName, long identifier, Context ctx) {
		IrcCommand command = null;
		if (message.startsWith("/")) {
			String token = message;
			// param is never assigned, so every branch that falls back to it gets null.
			String param = null;
			// This flag has the opposite sense of hasExtra in parseCommand: it is true when the
			// line contains a space.
			boolean hasParameter = true;
			int indexOfSpace = message.indexOf(' ');

			if (indexOfSpace > -1) {
				token = message.substring(1, indexOfSpace);
				message = message.substring(indexOfSpace + 1);
			} else {
				token = message.substring(1);
				message = "";
				hasParameter = false;
			}

			String[] tokens = message.isEmpty() ? new String[0] : message.split(" ");
			String extra = message;

			if (tokens.length > 1) {
				extra = message.substring(message.indexOf(' ') + 1);
			}

			if ("J".equalsIgnoreCase(token) || "JOIN".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a channel to join.");
				}
				List<String> channels = Arrays.asList(tokens[0].split(","));
				List<String> keys = null;

				if (tokens.length > 1) {
					keys = Arrays.asList(tokens[1].split(","));
				}

				command = new JoinRequest(channels, keys, 12);
			} else if ("LEAVE".equalsIgnoreCase(token) || "PART".equalsIgnoreCase(token)) {
				MainActivity mainActivity;
				String channel = channelName;
				String partReason = param;

				// "/part" alone keeps the current channelName and a null reason, while "/part #x
				// bye now" uses #x with the reason "bye now".
				if (tokens.length > 0) {
					channel = tokens[0];
				}
				if (tokens.length > 1) {
					partReason = message.substring(message.indexOf(' ') + 1);
				}

				// Defaults are filled in only when ctx is given and the reason is blank: the
				// identity's part reason if that is not blank, otherwise a fixed farewell text.
				// With a null ctx a blank reason passes through unchanged.
				if (ctx != null) {
					mainActivity = (MainActivity)ctx;
					if (AppUtils.isStringBlank(partReason)) {
						Network network = mainActivity.findNetwork(identifier);
						partReason = "CoreIRC terminated.";

						if (network != null) {
							Identity identity = network.identity;

							if (identity != null && !AppUtils.isStringBlank(identity.partReason))
								partReason = identity.partReason;
						}
					}
				}

				command = new IrcPartCommand(channel, partReason);
			} else if ("ME".equalsIgnoreCase(token)) {
				// Wraps the text as a CTCP ACTION sent to the current channel, e.g. "/me waves"
				// sends "ACTION waves"; "/me" alone sends "ACTION " with an empty body.
				String actionMessage = String.format("ACTION %s", message);
				command = new IrcMessageCommand(1, channelName, actionMessage, true);
			} else if ("MSG".equalsIgnoreCase(token) || "SAY".equalsIgnoreCase(token) || "CTCP".equalsIgnoreCase(token)) {
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick and the message you want to send.");
				}
				String nick = tokens[0];
				String msg = message.substring(message.indexOf(' ') + 1);
				boolean isCtcp = false;
				if ("CTCP".equalsIgnoreCase(token)) {
					isCtcp = true;
					if (msg.trim().equalsIgnoreCase("PING")) {
						double time = (double)System.currentTimeMillis();
						time = time / 1000; // convert to seconds
						msg = String.format("%s %d", msg, (int)time);
					}
				}

				command = new IrcMessageCommand(1, nick, msg, isCtcp);
			} else if ("OP".equalsIgnoreCase(token) || "DEOP".equalsIgnoreCase(token)) {
				// Here the target channel is always channelName, so the first argument is the nick
				// and further arguments are ignored; VOICE and BAN follow the same form.
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick to change operator privileges for.");
				}
				boolean grant = "OP".equalsIgnoreCase(token);
				String nick = tokens[0];

				command = new IrcModeCommand(channelName, "o", nick, grant);
			} else if ("VOICE".equalsIgnoreCase(token) || "UNVOICE".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick to change voice privileges for.");
				}
				boolean grant = "VOICE".equalsIgnoreCase(token);
				String nick = tokens[0];

				command = new IrcModeCommand(channelName, "v", nick, grant);
			} else if ("BAN".equalsIgnoreCase(token) || "UNBAN".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick to change the ban mode for.");
				}
				boolean grant = "BAN".equalsIgnoreCase(token);
				String nick = tokens[0];
				command = new IrcModeCommand(channelName, "b", nick, grant);
			} else if ("NICK".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please enter a new nickname.");
				}

				command = new IrcSimpleCommand(tokens[0], 2);
			} else if ("KICK".equalsIgnoreCase(token)) {
				String toKick;
				MainActivity mainActivity;
				// kickReason starts as extra: "/kick bob spam now" gives tokens [bob, spam, now]
				// and reason "spam now". "/kick bob" leaves extra as "bob", equal to the nick, so
				// the reason falls back to null and then to a default below.
				String kickReason = extra;

				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick to kick.");
				}
				// This runs after the argument count check, so a missing nick is reported before a
				// non-channel context is.
				if (!AppUtils.isChannelName(channelName)) {
					throw new InvalidInputException("You can only use the KICK command in a channel.");
				}

				toKick = tokens[0];

				if (toKick != null && toKick.equalsIgnoreCase(extra)) kickReason = param;

				if (ctx != null) {
					mainActivity = (MainActivity)ctx;
					// Same defaulting as PART: the identity's kick reason when it is set and not
					// blank, otherwise a fixed text.
					if (AppUtils.isStringBlank(kickReason)) {
						Network network = mainActivity.findNetwork(identifier);
						kickReason = "Bye.";

						if (network != null) {
							Identity identity = network.identity;

							if (identity != null && !AppUtils.isStringBlank(identity.kickReason))
								kickReason = identity.kickReason;
						}
					}
				}

				command = new IrcKickUserCommand(channelName, toKick, kickReason);
			} else if ("LIST".equalsIgnoreCase(token)) {
				command = new IrcQueryCommand();
			} else if ("MOTD".equalsIgnoreCase(token)) {
				command = new MotdCommand(2);
			} else if ("NAMES".equalsIgnoreCase(token)) {
				String channelOrNick = param;

				if (tokens.length > 0) {
					channelOrNick = tokens[0];
				}
				command = new IrcQueryCommand(channelOrNick, 2);
			} else if ("NOTICE".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a target and the notice you want to send.");
				}
				String target = tokens[0];
				message = message.substring(message.indexOf(' ') + 1);
				command = new IrcMessageCommand(0, target, message);
			} else if ("AWAY".equalsIgnoreCase(token)) {
				String awayMsg = message;
				if (!hasParameter) {
					awayMsg = param;
				}
				command = new IrcSimpleCommand(awayMsg, 1);
			} else if ("UNAWAY".equalsIgnoreCase(token)) {
				command = new IrcSimpleCommand();
			} else if ("QUIT".equalsIgnoreCase(token)) {
				String quitMessage = message;
				MainActivity mainActivity;
				// "/quit" without a space yields null, which the default step replaces when ctx is
				// non-null; "/quit later" keeps "later".
				if (!hasParameter) {
					quitMessage = param;
				}

				if (ctx != null) {
					mainActivity = (MainActivity)ctx;
					if (AppUtils.isStringBlank(quitMessage)) {
						Network network = mainActivity.findNetwork(identifier);
						// Same default chain: the identity's quit reason when it is not blank,
						// otherwise a fixed message.
						quitMessage = "CoreIRC for Android - www.coreirc.com";

						if (network != null) {
							Identity identity = network.identity;

							if (identity != null && !AppUtils.isStringBlank(identity.quitReason))
								quitMessage = identity.quitReason;
						}
					}
				}

				command = new IrcSimpleCommand(quitMessage, 4);
			} else if ("WHO".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick for the WHO command.");
				}
				String nick = tokens[0];
				command = new WhoCommand(nick);
			} else if ("WHOIS".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick for the WHOIS command.");
				}
				String nick = tokens[0];
				command = new IrcQueryCommand(nick, 3);
			} else if ("WHOWAS".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a nick for the WHOWAS command.");
				}
				String nick = tokens[0];

				command = new WhowasCommand(nick);
			} else if ("TOPIC".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a channel for the TOPIC command.");
				}
				String topicChannelName = tokens[0];
				command = new IrcCapTopicCommand(1, topicChannelName, tokens.length > 1 ? extra : null);
			} else if ("MODE".equalsIgnoreCase(token)) {
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick / channel and the mode to set or remove.");
				}

				String channelOrNick = tokens[0];
				String mode = tokens[1];

				if (mode.startsWith("+") || mode.startsWith("-")) {
					boolean grant = mode.startsWith("+");
					String parameter = null;

					if (tokens.length > 2) {
						parameter = tokens[2];
					}
					if (AppUtils.isChannelName(channelOrNick)) {
						command = new IrcModeCommand(channelOrNick, mode.substring(1), parameter, grant);
					} else {
						command = new IrcMessageCommand(channelOrNick, mode.substring(1), grant);
					}
				} else {
					throw new InvalidInputException("Please enter a valid mode to set or remove. The mode should start with a + or -.");
				}
			} else if ("INVITE".equalsIgnoreCase(token)) {
				if (tokens.length < 2) {
					throw new IncompleteCommandException("Please specify a nick and channel for the invite.");
				}
				String nickname = tokens[0];
				String channel = tokens[1];

				command = new IrcInviteCommand(nickname, channel);
			} else if ("MONITOR".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify the MONITOR operation to perform.");
				}
				if (tokens.length == 1) {
					String subcommand = tokens[0];
					command = new IrcQueryCommand(subcommand, 1);
				} else if (tokens.length > 1) {
					String subcommand = tokens[0];
					String targets = tokens[1];

					command = new IrcQueryCommand(1, subcommand, targets);
				}
			} else if ("SETNAME".equalsIgnoreCase(token)) {
				if (tokens.length < 1) {
					throw new IncompleteCommandException("Please specify a name to set.");
				}
				command = new IrcSimpleCommand(message, 6);
			} else if ("ZNC".equalsIgnoreCase(token)) {
				String znc = String.format("%s %s", "ZNC", message);
				command = new IrcSimpleCommand(znc, 5);
			} else if ("QUOTE".equalsIgnoreCase(token)) {
				command = new IrcSimpleCommand(message, 5);
			}
		}
		return command;
	}

	/**
	 * Returns the text after the first space of a slash command, or null for plain text and for a
	 * command without a space: "/me" gives null, "/me " gives "", and "/me a b" gives "a b".
	 */
	public static String getCommandArgument(String message) {
		if (message.startsWith("/")) {
			int indexOfSpace = message.indexOf(' ');
			if (indexOfSpace > -1) {
				return message.substring(indexOfSpace + 1);
			}
		}

		return null;
	}


	/**
	 * False only for exactly "GET" and "HEAD"; the comparison is case-sensitive, so "get" permits
	 * a body. XOR with true negates each equality.
	 */
	public static final boolean permitsRequestBody(String method) {
		checkParameterIsNotNull(method, "method");
		return (areEqual(method, "GET") ^ true) && (areEqual(method, "HEAD") ^ true);
	}

	/**
	 * The only abstract member; every other method here is static.
	 */
	public abstract List resolveAll(String nick, List lines);

	/**
	 * With resolveRefs set to true, the theme follows attribute references to their final value;
	 * the method returns null when the theme does not define resId.
	 */
	public static TypedValue resolveThemeAttribute(Context context, int resId) {
		TypedValue typedValue = new TypedValue();
		boolean resolved = context.getTheme().resolveAttribute(resId, typedValue, true);
		if (resolved) {
			return typedValue;
		}

		return null;
	}

	public static boolean resolveBooleanAttribute(Context context, int resId, boolean fallback) {
		TypedValue value = resolveThemeAttribute(context, resId);

		// Only a value stored with the boolean type counts, and any non-zero data reads as true; a
		// missing attribute or a value of another type returns fallback.
		if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
			return value.data != 0;
		}

		return fallback;
	}

	/**
	 * Never returns null: a missing attribute throws IllegalArgumentException whose message names
	 * errorMessageContext and the attribute's resource name.
	 */
	public static TypedValue requireThemeAttribute(
			int attributeResId,
			Context context,
			String errorMessageContext) {
		TypedValue value = resolveThemeAttribute(context, attributeResId);
		if (value == null) {
			String errorMessage =
					String.format(
							"%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute "
									+ "in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
							errorMessageContext, context.getResources().getResourceName(attributeResId));
			throw new IllegalArgumentException(errorMessage);
		}
		return value;
	}

	/**
	 * Fetching the input stream first makes a closed or unconnected socket fail here with
	 * IOException before Okio wraps it; the returned Source is built from the socket itself, not
	 * from the stream fetched here.
	 */
	public static final Source openSocketSource(Socket socket) throws IOException {
		InputStream inputStream = socket.getInputStream();
		checkNotNullExpressionValue(inputStream, "getInputStream(...)");
		Source socketSource = Okio.source(socket);
		return socketSource;
	}

	/**
	 * Same order as openSocketSource: the output stream is fetched and null-checked before Okio
	 * wraps the socket for writing.
	 */
	public static final Sink openSocketSink(Socket socket) throws IOException {
		OutputStream outputStream = socket.getOutputStream();
		checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
		Sink socketSink = Okio.sink(socket);
		return socketSink;
	}

	/**
	 * Returns the canonical form of a host name or IP literal, or null if it is not valid.
	 */
	public static final String normalizeHost(String host) {
		checkParameterIsNotNull(host, "<this>");
		String result = null;
		// Any colon sends the host down the IP literal path, so a name with a port such as
		// "host:80" also lands here and comes back null.
		if (StringsKt.contains(host, ":", false)) {
			// IPv6 literal, optionally wrapped in brackets
			InetAddress inetAddress;
			// Brackets are stripped only as a matching pair; "[::1" keeps its bracket and fails to
			// parse.
			if (StringsKt.startsWith(host, "[", false) && host.endsWith("]")) {
				inetAddress = parseIpv6Address(host, 1, host.length() - 1);
			} else {
				inetAddress = parseIpv6Address(host, 0, host.length());
			}
			if (inetAddress == null) {
				return null;
			}
			byte[] address = inetAddress.getAddress();
			if (address.length == 16) {
				// Find the longest run of at least two zero groups to collapse into "::"
				int longestRunOffset = -1;
				int longestRunLength = 0;
				int runEnd;
				// Scans two-byte groups: the inner loop extends a run over consecutive zero
				// groups, and the outer step skips past the run and the non-zero group that ends
				// it. A run must cover at least four bytes (two groups) to be collapsed, and the
				// strict comparison keeps the earliest of equally long runs. Example:
				// 1:2:0:0:3:0:0:4 has runs at offsets 4 and 10, both four bytes long, so offset 4
				// wins.
				for (int runStart = 0; runStart < address.length; runStart = runEnd + 2) {
					for (runEnd = runStart; runEnd < 16 && address[runEnd] == 0 && address[runEnd + 1] == 0; runEnd += 2) {
					}
					int runLength = runEnd - runStart;
					if (runLength > longestRunLength && runLength >= 4) {
						longestRunOffset = runStart;
						longestRunLength = runLength;
					}
				}
				// Writes groups as lowercase hex without leading zeros, with one separator between
				// them; at the run offset one separator is written and the run skipped, and the
				// next group supplies the second. A run that reaches the end gets its second
				// separator at once. Traced, the address above becomes "1:2::3:0:0:4", and an
				// address that is zero except for a final 1 becomes "::1".
				Buffer buffer = new Buffer();
				int i = 0;
				while (i < address.length) {
					if (i == longestRunOffset) {
						buffer.writeByte(58);
						i += longestRunLength;
						if (i == 16) {
							buffer.writeByte(58);
						}
						continue;
					}
					if (i > 0) {
						buffer.writeByte(58);
					}
					byte high = address[i];
					buffer.writeHexadecimalUnsignedLong((high & 0xff) << 8 | address[i + 1] & 0xff);
					i += 2;
				}
				return buffer.readString(Charsets.UTF_8);
			}
			if (address.length != 4) {
				throw new AssertionError("Invalid IPv6 address: '" + host + "'");
			}
			return inetAddress.getHostAddress();
		}
		try {
			// IDN.toASCII encodes non-ASCII labels in ASCII-compatible form and throws
			// IllegalArgumentException for labels it rejects, which the catch below turns into
			// null. Lower-casing uses Locale.US so the result does not depend on the device
			// locale.
			String ascii = IDN.toASCII(host);
			checkNotNullExpressionValue(ascii, "toASCII(host)");
			Locale locale = Locale.US;
			checkNotNullExpressionValue(locale, "US");
			String lowerCase = ascii.toLowerCase(locale);
			checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
			// An empty host, including "", returns null.
			if (lowerCase.length() == 0) {
				return null;
			}
			int length = lowerCase.length();
			for (int i = 0; i < length; i++) {
				char ch = lowerCase.charAt(i);
				// Rejects the whole host when any character falls outside the allowed range or is
				// one of the listed delimiters, such as a space or "/"; result is still null at
				// this point.
				if (compareInts(ch, 31) <= 0 || compareInts(ch, 127) >= 0 || StringsKt.indexOf(" #%/:?@[\\]", ch, 0, false) != -1) {
					return result;
				}
			}
			result = lowerCase;
		} catch (IllegalArgumentException e) {
			// Host names that IDN rejects are invalid.
		}
		return result;
	}

	/**
	 * Decodes an IPv6 address in host[startInclusive..limit), or returns null if it is malformed.
	 */
	public static final InetAddress parseIpv6Address(String host, int startInclusive, int limit) {
		// Groups are written into a 16-byte array, with b as the next byte offset. A "::" reserves
		// one zero group and records in compress where the groups after it start; once input ends,
		// those groups are moved to the end of the array and the gap is zero-filled. Fewer than 16
		// bytes without "::", more than 16 bytes, a second "::", and empty or over-long groups all
		// give null.
		byte[] address = new byte[16];
		int b = 0;
		int compress = -1;
		int groupOffset = -1;
		int i = startInclusive;
		while (i < limit) {
			// Input that remains after eight groups means there are too many groups.
			if (b == 16) {
				return null;
			}
			int next = i + 2;
			if (next <= limit && StringsKt.startsWith(host, "::", i, false)) {
				// At most one compression marker is allowed per address.
				if (compress != -1) {
					return null;
				}
				// Example "1::2": group 1 fills bytes 0-1, "::" moves b to 4 and sets compress to
				// 4, group 2 fills bytes 4-5, and b ends at 6.
				b += 2;
				compress = b;
				// A trailing "::" ends parsing, and its reserved zero group counts toward b.
				if (next == limit) {
					break;
				}
				groupOffset = next;
			} else {
				// Every group after the first must be preceded by one separator; a dot instead
				// starts an embedded IPv4 part, and anything else is malformed.
				if (b != 0) {
					if (!StringsKt.startsWith(host, ":", i, false)) {
						if (StringsKt.startsWith(host, ".", i, false)) {
							// Embedded IPv4 address replaces the last group that was read.
							int addressOffset = b - 2;
							int ipv4Start = addressOffset;
							int digitsEnd;
							for (; groupOffset < limit; groupOffset = digitsEnd) {
								if (addressOffset == 16) {
									return null;
								}
								if (addressOffset != ipv4Start) {
									if (host.charAt(groupOffset) != '.') {
										return null;
									}
									groupOffset++;
								}
								digitsEnd = groupOffset;
								int value = 0;
								for (; digitsEnd < limit; digitsEnd++) {
									char ch = host.charAt(digitsEnd);
									if (compareInts(ch, 48) < 0 || compareInts(ch, 57) > 0) {
										break;
									}
									// Leading zeroes are not allowed.
									if (value == 0 && groupOffset != digitsEnd) {
										return null;
									}
									value = value * 10 + ch - 48;
									// Each octet is capped at 255, checked after every digit, so
									// "256" fails on its last digit.
									if (value > 255) {
										return null;
									}
								}
								// An empty octet, as in "1..2.3", returns null.
								if (digitsEnd - groupOffset == 0) {
									return null;
								}
								address[addressOffset] = (byte) value;
								addressOffset++;
							}
							if (addressOffset == b + 2) {
								b += 2;
								break;
							}
						}
						return null;
					}
					i++;
				}
				// groupOffset marks where the current group's digits start, which the IPv4 branch
				// relies on when it rewinds.
				groupOffset = i;
			}
			i = groupOffset;
			int hextet = 0;
			// Reads hex digits up to the first character for which parseHexDigit yields -1.
			for (; i < limit; i++) {
				int digit = Util.parseHexDigit(host.charAt(i));
				if (digit == -1) {
					break;
				}
				hextet = (hextet << 4) + digit;
			}
			int groupLength = i - groupOffset;
			// Each group needs one to four hex digits; "12345" or an empty group is rejected.
			if (groupLength == 0 || groupLength > 4) {
				return null;
			}
			// Each group is stored big-endian, high byte at b and low byte at b + 1; e.g. "db8"
			// gives 0x0d then 0xb8.
			int lowIndex = b + 1;
			address[b] = (byte) (hextet >>> 8 & 0xff);
			b += 2;
			address[lowIndex] = (byte) (hextet & 0xff);
		}
		if (b != 16) {
			if (compress == -1) {
				return null;
			}
			// Moves the groups written after "::" to the end and zero-fills from compress up to
			// their new start. For "1::2", bytes 4-5 move to 14-15 and bytes 4 to 13 are cleared,
			// giving the full 16-byte form.
			int compressedLength = b - compress;
			System.arraycopy(address, compress, address, 16 - compressedLength, compressedLength);
			Arrays.fill(address, compress, 16 - b + compress, (byte) 0);
		}
		try {
			// getByAddress throws UnknownHostException only for an array of illegal length, which
			// a 16-byte array is not; the handler rethrows it unchecked.
			return InetAddress.getByAddress(address);
		} catch (UnknownHostException e) {
			throw sneakyThrow(e);
		}
	}


	/**
	 * Three-way comparison returning -1, 0 or 1; called here with chars, which widen to their code
	 * values.
	 */
	public static int compareInts(int x, int y) {
		if (x < y) {
			return -1;
		}
		return x == y ? 0 : 1;
	}

	/**
	 * Maps a KClass to its Java class and gives the wrapper class for primitives, e.g. int gives
	 * Integer and void gives Void. Because of the cast, a KClass that is not a ClassReference
	 * throws ClassCastException.
	 */
	public static final Class toBoxedClass(KClass kClass) {
		checkParameterIsNotNull(kClass, "<this>");
		Class clazz = ((ClassReference) kClass).getJClass();
		if (!clazz.isPrimitive()) {
			return clazz;
		}
		String name = clazz.getName();
		if (name != null) {
			// Switching on the name's hash and then confirming with equals is how a string switch
			// works, so a name whose hash collides but whose text differs falls through to
			// returning clazz.
			switch (name.hashCode()) {
				case -1325958191:
					if (name.equals("double")) {
						return Double.class;
					}
					break;
				case 104431:
					if (name.equals("int")) {
						return Integer.class;
					}
					break;
				case 3039496:
					if (name.equals("byte")) {
						return Byte.class;
					}
					break;
				case 3052374:
					if (name.equals("char")) {
						return Character.class;
					}
					break;
				case 3327612:
					if (name.equals("long")) {
						return Long.class;
					}
					break;
				case 3625364:
					if (name.equals("void")) {
						return Void.class;
					}
					break;
				case 64711720:
					if (name.equals("boolean")) {
						return Boolean.class;
					}
					break;
				case 97526364:
					if (name.equals("float")) {
						return Float.class;
					}
					break;
				case 109413500:
					if (name.equals("short")) {
						return Short.class;
					}
					break;
			}
		}
		return clazz;
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown unchanged and
		// callers need not declare it. The RuntimeException return type lets callers write throw
		// sneakyThrow(e) so the compiler treats that path as ending; the method never returns
		// normally.
		throw (T) thrown;
	}
}

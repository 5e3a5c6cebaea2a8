/*
 * Decides whether an incoming IRC message should raise an Android notification and, if so, posts
 * or updates one messaging-style notification per conversation. loadRuleSets parses per-network
 * rule sets from JSON in shared preferences and caches them in ruleSets. notifyMessage tests them
 * against the sender, target and text, and returns without notifying when no rule set matches or
 * none was loaded for that network. Each conversation (network plus channel or nick) maps to a
 * random notification id in activeIds, and the builder and last built notification are kept under
 * that same id so later messages append to the existing thread. As a preference listener it
 * reloads rule sets or the always-show flag when their keys change.
 */
package app.dcc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import irc.message.Message;
import irc.message.MessageSource;
import irc.message.UserInfoMessage;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.gson.Gson;

import members.ChannelMember;

import app.irc.RuleSet;
import app.irc.RuleSetData;
import app.irc.Rule;

import i2.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;


public final class MessageNotifier implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final Context context;

	/**
	 * Maps each posted notification id to the network and channel or nick it belongs to.
	 * notifyMessage searches its values to reuse an id for the same conversation and checks its
	 * keys to avoid id collisions.
	 */
	public final HashMap<Integer, MessageTarget> activeIds;

	/**
	 * Keyed by the same notification ids as activeIds; the stored builder and the last posted
	 * notification let a later message be appended instead of starting a new thread.
	 */
	public final HashMap<Integer, NotificationCompat.Builder> builders;
	public final HashMap<Integer, Notification> notifications;

	/**
	 * Network id to (rule set id to parsed RuleSet), filled only by loadRuleSets; a network
	 * missing here gets no notifications at all.
	 */
	public final HashMap<Long, Map<Long, RuleSet>> ruleSets = new HashMap<>();
	/**
	 * Set once the messaging channel has been registered; before Android O it stays false, so the
	 * creation block is only re-checked on each call.
	 */
	public boolean channelCreated;

	/**
	 * When true, notifications are posted even while MainActivity is resumed.
	 */
	public boolean alwaysShowMessages;

	public MessageNotifier(Context context) {
		this.context = context;

		activeIds = new HashMap<>();

		builders = new HashMap<>();
		notifications = new HashMap<>();

		// Reads the file name that PreferenceManager's default preferences use, so this is the
		// same store that loadRuleSets and the listener read.
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
		alwaysShowMessages = prefs.getBoolean("co.zalsavik.coreirc.preference.AlwaysShowMessageNotifications", false);
	}

	/**
	 * The first matching rule set ends the search. A match then passes the foreground check, the
	 * own-nick check and the conversation lookup before the notification is built or extended. The
	 * sender nick is read through a cast to Message, so ms must be one.
	 */
	public final void notifyMessage(long networkId, String networkNickname, MessageSource ms) {
		Map<Long, RuleSet> rsList;
		if (!ruleSets.containsKey(networkId)) {
			return;
		}
		rsList = ruleSets.get(networkId);

		boolean notify = false;

		for (RuleSet rs : rsList.values()) {
			ArrayList<Rule> rules = rs.rules;
			if (rules.size() == 0) {
				continue;
			}

			// Make sure the type of message is enabled for this rule
			boolean shouldApplyRule = false;
			// A rule set applies only if one of its messageTypes names, looked up in
			// RuleSet.messageClasses, is exactly the runtime class of ms; subclasses do not match
			// because canonical names are compared.
			for (String typeStr : rs.messageTypes) {
				Class<? extends MessageSource> type = (Class<? extends MessageSource>) RuleSet.messageClasses.get(typeStr);
				if (ms.getClass().getCanonicalName().equals(type.getCanonicalName())) {
					shouldApplyRule = true;
				}
			}

			if (!shouldApplyRule) {
				continue;
			}

			List<String> logicalOperators = new ArrayList<>();
			List<Boolean> ruleResults = new ArrayList<>();

			final String senderNick;
			senderNick = ChannelMember.stripPrefix(((Message) ms).getPrefixNick());

			final String channel = ms.getTarget();

			final String message = ms.getText();

			// Rules with a non-blank rule string are logical operators and go to one list; all
			// others are field tests that each add one boolean. An unknown field or operator
			// yields false.
			for (int i = 0; i < rules.size(); i++) {
				Rule r = rules.get(i);
				if (!AppUtils.isStringBlank(r.rule)) {
					logicalOperators.add(r.rule);
					continue;
				}

				boolean result = false;

				if (r.field.equalsIgnoreCase("sender")) {
					if (r.operator.equalsIgnoreCase("$equals")) {
						if (senderNick.equalsIgnoreCase(r.value)) {
							result = true;
						}
					}

					// Case-insensitive substring test, e.g. value "bot" matches sender "MyBot".
					if (r.operator.equalsIgnoreCase("$contains")) {
						if (senderNick.toLowerCase().indexOf(r.value.toLowerCase()) > -1) {
							result = true;
						}
					}
				} else if (r.field.equalsIgnoreCase("channel")) {
					if (r.operator.equalsIgnoreCase("$equals")) {
						if (channel.equalsIgnoreCase(r.value)) {
							result = true;
						}
					}

					if (r.operator.equalsIgnoreCase("$contains")) {
						if (channel.toLowerCase().indexOf(r.value.toLowerCase()) > -1) {
							result = true;
						}
					}
				} else if (r.field.equalsIgnoreCase("message")) {
					if (r.operator.equalsIgnoreCase("$equals")) {
						if (message.equalsIgnoreCase(r.value)) {
							result = true;
						}
					}

					if (r.operator.equalsIgnoreCase("$contains")) {
						if (message.toLowerCase().indexOf(r.value.toLowerCase()) > -1) {
							result = true;
						}
					}
				}

				ruleResults.add(result);
			}

			// Each operator sits between two results, so n results need exactly n-1 operators. A
			// rule set that breaks this, or that has no field test, is skipped.
			if (logicalOperators.size() != ruleResults.size() - 1) {
				continue;
			}

			// Results fold strictly left to right with no precedence: results [true, false, true]
			// with operators [$or, $and] give (true || false) && true = true. An operator other
			// than $and or $or leaves the running value unchanged.
			boolean applyRule = false;
			if (ruleResults.size() == 1) {
				applyRule = ruleResults.get(0);
			} else {
				applyRule = ruleResults.get(0);
				for (int i = 1; i < ruleResults.size(); i++) {
					String lo = logicalOperators.get(i - 1);
					if (lo.equalsIgnoreCase("$and")) {
						applyRule = (applyRule && ruleResults.get(i));
					} else if (lo.equalsIgnoreCase("$or")) {
						applyRule = (applyRule || ruleResults.get(i));
					}
				}
			}

			if (applyRule) {
				notify = true;
				break;
			}
		}

		if (!notify) {
			return;
		}

		// Suppresses notifications while the activity is in the foreground, unless the user opted
		// into always showing them.
		if (!alwaysShowMessages && MainActivity.resumed) {
			return;
		}

		// On O and later a notification posted to a channel that does not exist is not shown, so
		// the channel is registered before the first notification; the flag avoids repeating that
		// for every message.
		if (!channelCreated) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager =
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				NotificationChannel mNotificationChannel =
						new NotificationChannel("co.zalsavik.coreirc.NotificationChannel.Messaging",
								context.getString(R.string.coreirc_messages),
								NotificationManager.IMPORTANCE_HIGH);
				mNotificationChannel.setDescription(context.getString(R.string.coreirc_messages_desc));

				notificationManager.createNotificationChannel(mNotificationChannel);

				channelCreated = true;
			}
		}

		String nickOnly = ChannelMember.stripPrefix(((Message) ms).getPrefixNick());

		String msgStr;
		// A UserInfoMessage is shown as a joined-target line rather than its text.
		if (ms instanceof UserInfoMessage) {
			msgStr = context.getString(R.string.joined_target, ms.getTarget());
		} else {
			msgStr = ms.getText();
		}

		// Messages whose sender matches the user's own nick on this network are not notified. The
		// check comes after rule matching, so it holds whichever rule set matched.
		final boolean isMe = networkNickname.equalsIgnoreCase(nickOnly);

		boolean isChan = AppUtils.isChannelName(ms.getTarget());

		// Channel messages are grouped by channel name and private messages by the sender's nick,
		// so each private-message partner gets their own notification.
		String target = nickOnly;
		if (isChan) {
			target = ms.getTarget();
		}

		String senderPersonNick = nickOnly;

		Person.Builder senderPerson = new Person.Builder();
		senderPerson.setName(senderPersonNick);

		Person senderChat = senderPerson.build();

		if (isMe) {
			return;
		}

		int targetNotificationId = -1;
		boolean isNewChat = false;

		// Looks for an existing conversation on this network with a case-insensitive target match;
		// -1 means none was found.
		for (MessageTarget mt : activeIds.values()) {
			if (mt.networkId != networkId) {
				continue;
			}

			if (target.equalsIgnoreCase(mt.channelOrTarget)) {
				targetNotificationId = mt.notificationId;
				break;
			}
		}

		// Generated ids are always above 2000, so a value of zero or less means no conversation
		// exists yet.
		if (targetNotificationId <= 0) {
			isNewChat = true;

			Random r = new Random();

			int notificationId = -1;
			// nextInt(63536) yields 0..63535, so ids range from 2001 to 65536; drawing again until
			// the key is free keeps each active conversation on its own id.
			do {
				// Ids start above 2000.
				notificationId = r.nextInt((65536 - 2000)) + 2001;
			} while (activeIds.containsKey(notificationId));

			targetNotificationId = notificationId;

			MessageTarget mt = new MessageTarget();
			mt.channelOrTarget = target;
			mt.networkId = networkId;
			mt.notificationId = notificationId;

			activeIds.put(notificationId, mt);
		}

		Intent broadcastIntent = new Intent("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED");
		broadcastIntent.putExtra("notificationId", targetNotificationId);

		// Using the notification id as request code keeps each conversation's PendingIntents
		// apart; with the same request code and an equal intent Android would return the same
		// PendingIntent.
		PendingIntent deleteIntent = PendingIntent.getBroadcast(
				context,
				targetNotificationId,
				broadcastIntent,
				PendingIntent.FLAG_IMMUTABLE);

		Intent actIntent = new Intent(context, MainActivity.class);
		actIntent.putExtra("notificationId", targetNotificationId);
		actIntent.putExtra("networkId", networkId);
		actIntent.putExtra("target", target);

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent for this id, so
		// the activity receives the current network and target.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, targetNotificationId,
				actIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		Person.Builder chatPerson = new Person.Builder();
		chatPerson.setName(target);

		Person chatPersonObj = chatPerson.build();

		NotificationCompat.Builder builder;
		Notification notification;

		// A new conversation starts a fresh MessagingStyle whose user is the target and whose
		// first message comes from the sender.
		if (isNewChat) {
			builder = new NotificationCompat.Builder(context, "co.zalsavik.coreirc.NotificationChannel.Messaging");

			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.ic_notification);

			builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
			builder.setContentIntent(pendingIntent);
			builder.setDeleteIntent(deleteIntent);

			// Sender: The actual person who sent the message
			// Target: The channel or PM thread that conversation is happening in
			NotificationCompat.MessagingStyle chatStyle = new NotificationCompat.MessagingStyle(chatPersonObj);

			chatStyle.setConversationTitle(target);
			chatStyle.setGroupConversation(isChan);
			chatStyle.addMessage(msgStr, ms.getTime(), senderChat);

			builder.setStyle(chatStyle);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setGroup("co.zalsavik.coreirc.ConnectionManagerService.CONNECTION_MANAGER_SERVICE_GROUP");
			}

			builders.put(targetNotificationId, builder);
		} else {
			// If either stored piece is gone, the thread is rebuilt from scratch with only this
			// message, the same as for a new chat.
			builder = builders.get(targetNotificationId);
			notification = notifications.get(targetNotificationId);
			if (builder == null || notification == null) {
				builder = new NotificationCompat.Builder(context, "co.zalsavik.coreirc.NotificationChannel.Messaging");

				builder.setAutoCancel(true);
				builder.setSmallIcon(R.drawable.ic_notification);

				builder.setContentIntent(pendingIntent);
				builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
				builder.setDeleteIntent(deleteIntent);

				NotificationCompat.MessagingStyle chatStyle = new NotificationCompat.MessagingStyle(chatPersonObj);

				chatStyle.setConversationTitle(target);
				chatStyle.setGroupConversation(isChan);
				chatStyle.addMessage(msgStr, ms.getTime(), senderChat);

				builder.setStyle(chatStyle);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder.setGroup("co.zalsavik.coreirc.ConnectionManagerService.CONNECTION_MANAGER_SERVICE_GROUP");
				}

				builders.put(targetNotificationId, builder);
			} else {
				// Restore the messaging style from the previous notification's extras
				Bundle extras = notification.extras;
				NotificationCompat.MessagingStyle messageStyle = null;
				NotificationCompat.Style style;
				// Works out which style the last notification used: first from the compat template
				// name, then from style-specific extra keys, then from the framework template
				// class name. Afterwards only whether some style was found matters.
				if (extras != null) {
					String compatTemplate = extras.getString("androidx.core.app.extra.COMPAT_TEMPLATE");
					if (compatTemplate != null) {
						switch (compatTemplate) {
							case "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle":
								style = new NotificationCompat.DecoratedCustomViewStyle();
								break;
							case "androidx.core.app.NotificationCompat$BigPictureStyle":
								style = new NotificationCompat.BigPictureStyle();
								break;
							case "androidx.core.app.NotificationCompat$CallStyle":
								style = null;
								break;
							case "androidx.core.app.NotificationCompat$InboxStyle":
								style = new NotificationCompat.InboxStyle();
								break;
							case "androidx.core.app.NotificationCompat$BigTextStyle":
								style = new NotificationCompat.BigTextStyle();
								break;
							case "androidx.core.app.NotificationCompat$MessagingStyle":
								style = new NotificationCompat.MessagingStyle(chatPersonObj);
								break;
							default:
								style = null;
								break;
						}
					} else {
						style = null;
					}

					if (style == null) {
						if (extras.containsKey("android.selfDisplayName")
								|| extras.containsKey("android.messagingStyleUser")) {
							style = new NotificationCompat.MessagingStyle(chatPersonObj);
						} else if (extras.containsKey("android.picture")
								|| extras.containsKey("android.pictureIcon")) {
							style = new NotificationCompat.BigPictureStyle();
						} else if (extras.containsKey("android.bigText")) {
							style = new NotificationCompat.BigTextStyle();
						} else if (extras.containsKey("android.textLines")) {
							style = new NotificationCompat.InboxStyle();
						} else if (extras.containsKey("android.callType")) {
							style = null;
						} else {
							String template = extras.getString("android.template");
							if (template == null) {
								style = null;
							} else if (template.equals(Notification.BigPictureStyle.class.getName())) {
								style = new NotificationCompat.BigPictureStyle();
							} else if (template.equals(Notification.BigTextStyle.class.getName())) {
								style = new NotificationCompat.BigTextStyle();
							} else if (template.equals(Notification.InboxStyle.class.getName())) {
								style = new NotificationCompat.InboxStyle();
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								if (template.equals(Notification.MessagingStyle.class.getName())) {
									style = new NotificationCompat.MessagingStyle(chatPersonObj);
								} else if (template.equals(Notification.DecoratedCustomViewStyle.class.getName())) {
									style = new NotificationCompat.DecoratedCustomViewStyle();
								} else {
									style = null;
								}
							} else {
								style = null;
							}
						}
					}

					// For any recognized style the messaging style is extracted again from the
					// notification itself. If that yields no MessagingStyle or throws
					// ClassCastException, a fresh style is started below and earlier messages are
					// dropped.
					if (style != null) {
						try {
							style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
						} catch (ClassCastException ex) {
							style = null;
						}
					}
				} else {
					style = null;
				}

				if (style instanceof NotificationCompat.MessagingStyle) {
					messageStyle = (NotificationCompat.MessagingStyle) style;
				}
				if (messageStyle == null) {
					messageStyle = new NotificationCompat.MessagingStyle(chatPersonObj);
					messageStyle.setConversationTitle(target);
					messageStyle.setGroupConversation(isChan);
				}

				messageStyle.addMessage(msgStr, ms.getTime(), senderChat);
				// The stored builder is reused, so its content and delete intents from the first
				// message stay; only the style, now holding the added message, is replaced.
				builder.setStyle(messageStyle);
			}
		}

		// The built notification is stored so that the next message for this id can recover its
		// style from the extras.
		notification = builder.build();

		notifications.put(targetNotificationId, notification);

		NotificationManagerCompat.from(context).notify(targetNotificationId, notification);
	}

	/**
	 * Replaces the cached rule sets for one network with the JSON stored under the rule-set key
	 * suffixed with the network id, e.g. "...NotificationRuleSets.7" for network 7. Blank or
	 * unparsable JSON yields an empty map, which still records the network but disables its
	 * notifications.
	 */
	public final void loadRuleSets(long networkId) {
		String prefKey = String.format("%s.%d", "co.zalsavik.coreirc.preference.NotificationRuleSets", networkId);
		String rsJson = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, null);

		Map<Long, RuleSetData> mapRsData = new HashMap<>();
		if (!AppUtils.isStringBlank(rsJson)) {
			Gson gson = new Gson();
			Type mapType = new RuleSetMapToken().getType();

			try {
				mapRsData = gson.fromJson(rsJson , mapType);
			} catch (Exception ex) {
				mapRsData = new HashMap<>();
			}
		}

		HashMap<Long, RuleSet> mapRs = new HashMap<>();

		for (Map.Entry<Long, RuleSetData> entry: mapRsData.entrySet()) {
			Long ruleSetId = entry.getKey();
			RuleSetData rsData = entry.getValue();

			// rsData.rules supplies the message type names and rsData.entries the rule strings; a
			// null list leaves the new RuleSet's starting value in place.
			RuleSet rs = new RuleSet();
			if (rsData.rules != null) {
				rs.messageTypes = rsData.rules;
			}

			if (rsData.entries != null) {
				for (String ruleStr : (List<String>) rsData.entries) {
					Rule r = Rule.parse(ruleStr);
					// Duplicate tests within a set are stored once, operators each time. Whether two rules count as
					// equal depends on Rule's equality.
					if (r.rule != null || !rs.rules.contains(r)) {
						rs.rules.add(r);
					}
				}
			}

			mapRs.put(ruleSetId, rs);
		}

		ruleSets.put(networkId, mapRs);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys outside the rule-set prefix matter only when they are the always-show flag; every
		// other key is ignored.
		if (!key.startsWith("co.zalsavik.coreirc.preference.NotificationRuleSets")) {
			if (key.equalsIgnoreCase("co.zalsavik.coreirc.preference.AlwaysShowMessageNotifications")) {
				alwaysShowMessages = sharedPreferences.getBoolean(key, false);
			}
			return;
		}

		// The network id is the text after the last dot, e.g. "...NotificationRuleSets.12" reloads
		// network 12; a parsed value of zero or less is ignored.
		long networkId  = AppUtils.parseLongSafe(key.substring(key.lastIndexOf('.')+1));
		if (networkId <= 0) {
			return;
		}

		loadRuleSets(networkId);
	}
}

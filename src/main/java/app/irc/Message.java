/*
 * Turns parsed IRC protocol messages into one record per event and renders that record as a line
 * of chat text. Each from* factory copies the command, tags, sender and body from one kind of
 * parsed message, then calls applyEnvelope to add the shared context: network, own nickname, time
 * and server. formatDisplay chooses a wording by command name or numeric code and fills
 * DisplayFormats templates; formatWithTimestamp puts a bracketed date in front of that text. The
 * senders list lets one record stand for several users joining, parting or quitting, and
 * getSenderNicknames turns it into display names. Equality and hashing use only time, command,
 * senderPrefix, sender, target and body.
 */
package app.irc;

import i2.AppUtils;
import members.ChannelMember;
import irc.message.MonitorMessage;
import irc.message.NoticeMessage;
import irc.message.NumericMessage;
import irc.message.QuitMessage;
import irc.message.ServerStatusMessage;
import irc.message.UserMessage;
import app.messages.IrcMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * IRC message domain model.
 */
public final class Message
{
	public long id;
	public Network network;
	/**
	 * fallbackTarget is what getChannel returns when target is not a channel, and the KICK and
	 * INVITE wording uses it as the channel. nickname is the local user's own nick, which
	 * formatDisplay compares with the sender to set self.
	 */
	public String fallbackTarget, nickname, time;
	// Parsed time
	public Date parsedTime;
	// IRC server parsed
	public String serverHost, serverHostname;
	/**
	 * command holds either a word such as "PRIVMSG" or numeric text such as "332"; formatDisplay
	 * compares it as a string and also as an int.
	 */
	public String tags, command;
	// If supplied from message, prefix
	public String senderPrefix;
	// Extracted sender nick
	public String sender;
	// Extracted target (nick or channel name)
	public String target;
	// Extracted body text
	public String body;
	// CTCP properties if applicable
	public boolean isCtcp;
	/**
	 * Only read when isCtcp is set on a PRIVMSG or NOTICE. "ACTION" and "DCC" have their own
	 * wording, and any other non-blank type uses the generic CTCP template.
	 */
	public String ctcpType;
	// Aggregated senders and their display nicknames
	public ArrayList senders, senderNicknames;
	// Lazy loaded URL preview data
	public String url;
	public UrlPreview urlPreview;
	// High-level derived attributes
	public HashMap parsedTags;
	/**
	 * When true, formatWithTimestamp uses AppUtils.isoDateFormat instead of
	 * AppUtils.blankDateFormat.
	 */
	public boolean logMode;
	
	/**
	 * The quit reason becomes the body, and target stays null, so getChannel falls back to
	 * fallbackTarget. Every factory calls setTags first, which fills parsedTags only when the tag
	 * string is not blank.
	 */
	public static Message fromQuitMessage(final QuitMessage m, final String time, final Date parsedTime, final String serverHost, final String serverHostname, final String nickname, final Network network)
	{
		Message message;
		
		message = new Message();
		message.setTags((String)m.tags);
		message.command = (String)m.command;
		message.sender = m.getPrefixNick();
		message.body = m.reason;
		Message.applyEnvelope(message, time, parsedTime, serverHost, serverHostname, nickname, network);
		
		return message;
	}
	
	/**
	 * The notice's whole params value becomes the body and target is not set.
	 */
	public static Message fromNoticeMessage(final NoticeMessage m, final String time, final Date parsedTime, final String serverHost, final String serverHostname, final String nickname, final Network network)
	{
		Message message;
		
		message = new Message();
		message.setTags((String)m.tags);
		message.command = (String)m.command;
		message.sender = m.getPrefixNick();
		message.body = (String)m.params;
		Message.applyEnvelope(message, time, parsedTime, serverHost, serverHostname, nickname, network);
		
		return message;
	}
	
	/**
	 * The body joins source and text with '@'. For example, source "x" and text "hello" give
	 * "x@hello", and a null source gives "null@hello".
	 */
	public static Message fromNumericMessage(final NumericMessage m, final String time, final Date parsedTime, final String serverHost, final String serverHostname, final String nickname, final Network network)
	{
		Message message;
		
		message = new Message();
		message.setTags((String)m.tags);
		message.command = (String)m.command;
		message.sender = m.getPrefixNick();
		message.body = String.format("%s@%s", m.source, m.text);
		Message.applyEnvelope(message, time, parsedTime, serverHost, serverHostname, nickname, network);
		
		return message;
	}
	
	/**
	 * The only factory that copies a target, which getChannel and the JOIN, PART, KICK and MODE
	 * wording depend on.
	 */
	public static Message fromUserMessage(final UserMessage m, final String time, final Date parsedTime, final String serverHost, final String serverHostname, final String nickname, final Network network)
	{
		Message message;
		
		message = new Message();
		message.setTags((String)m.tags);
		message.command = (String)m.command;
		message.sender = m.getPrefixNick();
		message.target = m.target;
		message.body = m.getText();
		Message.applyEnvelope(message, time, parsedTime, serverHost, serverHostname, nickname, network);
		
		return message;
	}
	
	/**
	 * Unlike fromNumericMessage, the sender is taken from the numeric's source, not its prefix,
	 * and the body is the text alone. Source "nick!user@host" gives sender "nick". A source with
	 * no '!' is kept whole, and a null source leaves sender null.
	 */
	public static Message fromPrefixedNumericMessage(final NumericMessage m, final String time, final Date parsedTime, final String serverHost, final String serverHostname, final String nickname, final Network network)
	{
		Message message;
		int offset;
		
		message = new Message();
		message.setTags((String)m.tags);
		message.command = (String)m.command;
		// Sender nick is the source up to the '!' of the hostmask
		offset = (null != m.source) ? m.source.indexOf('!') : -1;
		message.sender = (offset > -1) ? m.source.substring(0, offset) : m.source;
		message.body = m.text;
		Message.applyEnvelope(message, time, parsedTime, serverHost, serverHostname, nickname, network);
		
		return message;
	}
	
	/**
	 * Overwrites all seven context fields at once. Each factory calls it after setting the content
	 * fields.
	 */
	public static void applyEnvelope(final Message m, final String time, final Date parsedTime, final String serverHost, final String serverHostname, final String nickname, final Network network)
	{
		m.network = network;
		m.time = time;
		m.nickname = nickname;
		m.parsedTime = parsedTime;
		// Parsed server information
		m.serverHost = serverHost;
		m.serverHostname = serverHostname;
	}
	
	/**
	 * Creates the list on first use and keeps insertion order. It skips a sender only when the
	 * exact string is already present, so entries that differ only in case are both kept;
	 * getSenderNicknames later removes case-insensitive duplicates.
	 */
	public final void addSender(final String sender)
	{
		if (null == this.senders)
			this.senders = new ArrayList<>();
		if (!this.senders.contains(sender))
			this.senders.add(sender);
	}
	
	/**
	 * Compares the same six fields as hashCode, treating two nulls as equal. id, network, tags,
	 * nickname, CTCP data and senders are ignored, so records from two networks with the same
	 * time, command, sender, target and body are equal.
	 */
	@Override
	public final boolean equals(final Object other)
	{
		Message that;
		
		if (other == this)
			return (true);
		if (!(other instanceof Message))
			return (false);
		that = (Message)other;
		if (this.time == null ? that.time != null : !this.time.equals(that.time))
			return (false);
		if (this.command == null ? that.command != null : !this.command.equals(that.command))
			return (false);
		if (this.senderPrefix == null ? that.senderPrefix != null : !this.senderPrefix.equals(that.senderPrefix))
			return (false);
		if (this.sender == null ? that.sender != null : !this.sender.equals(that.sender))
			return (false);
		if (this.target == null ? that.target != null : !this.target.equals(that.target))
			return (false);
		if (this.body == null ? that.body != null : !this.body.equals(that.body))
			return (false);
		return (true);
	}
	
	/**
	 * Extracts a channel name from the message target or fallback duplicated to the message.
	 *
	 * @return String Channel name
	 */
	public final String getChannel()
	{
		// A target starting with '&' or '#' wins. For a null target, or a nick target such as
		// "bob" in a private message, fallbackTarget is returned instead.
		return (null != this.target && (this.target.startsWith("&") || this.target.startsWith("#"))) ? this.target : this.fallbackTarget;
	}
	
	/**
	 * Formats a target IRC Message object data into a displayable string depending on type of IRC Message.
	 *
	 * @return Formatted message
	 */
	public final String formatDisplay()
	{
		// Assigned only in the DCC branch, from the body.
		final String text;
		
		// These commands are printed as "* body" before any sender or numeric handling.
		if ("__CONNECTION_STATE".equalsIgnoreCase(this.command) || "__ISUPPORT_CAP".equalsIgnoreCase(this.command) || "ERROR".equalsIgnoreCase(this.command))
			return (String.format("* %s", this.body));
		
		int command;
		String sender;
		int offset;
		boolean self;
		
		// The numeric checks below use this int; all word commands are matched against
		// this.command directly.
		command = AppUtils.parseIntOrZero(this.command);
		sender = this.sender;
		offset = -1;
		
		// Everything up to the closing brace needs a non-blank sender. A blank or null sender
		// skips straight to the numeric, BATCH and default handling at the end.
		if (null != sender && sender.trim().length() > 0)
		{
			// From here on the local sender holds only the nick. self is true when that nick
			// matches our own ignoring case.
			sender = ChannelMember.extractNick(this.sender);
			self = sender.equalsIgnoreCase(this.nickname);
			
			if (332 == command) // Topic
				return (String.format(DisplayFormats.topic, this.body));
			else
			{
				// The topic-setter line passes this.sender as received, not the extracted nick.
				if (333 == command) // Topic Who
					return (String.format(DisplayFormats.topicWho, this.sender, this.body));
				else
				{
					if ("PRIVMSG".equalsIgnoreCase(this.command) || "NOTICE".equalsIgnoreCase(this.command))
					{
						// PRIVMSG prints as "<nick> body", with senderPrefix placed before the
						// nick: prefix "@" and sender "alice" give "<@alice> hi". NOTICE prints as
						// "-alice- hi" and never shows the prefix.
						if (!this.isCtcp)
							return (String.format((!"NOTICE".equalsIgnoreCase(this.command)) ? "<%s> %s" : "-%s- %s",
							   (!AppUtils.isStringBlank(this.senderPrefix) && !"NOTICE".equalsIgnoreCase(this.command)) ? String.format("%s%s", this.senderPrefix, sender) : sender,
							   this.body));
						else
						{
							// An action prints only the body after "* ", with no sender name.
							if ("ACTION".equalsIgnoreCase(this.ctcpType))
								return (String.format("* %s", this.body));
							else
							{
								if ("DCC".equalsIgnoreCase(this.ctcpType))
								{
									text = this.body;
									// A DCC body starting with "SEND" is parsed for filename and
									// size. One starting with "ACCEPT" is parsed for filename and
									// resume position. Both numbers pass through
									// AppUtils.formatFileSize. Any other DCC body is shown in
									// notice style.
									if (text.startsWith("SEND"))
									{
										final DccSend send;
										
										send = DccSend.parse(text);
										return (String.format(DisplayFormats.dccSend, sender, send.filename, AppUtils.formatFileSize(send.size, false)));
									}
									else
									{
										if (text.startsWith("ACCEPT"))
										{
											final DccAccept accept;
											
											accept = DccAccept.parse(text);
											return (String.format(DisplayFormats.dccAccept, accept.filename, sender, AppUtils.formatFileSize(accept.position, false)));
										}
										else
											return (String.format("-%s- %s", sender, text));
									}
								}
								else
								{
									// A CTCP whose type is null or blank gets no wording here. It
									// falls out of the PRIVMSG/NOTICE block, matches none of the
									// commands below, and ends at the default "* body".
									if (null != this.ctcpType && this.ctcpType.trim().length() > 0)
										return (String.format(DisplayFormats.ctcp, this.ctcpType, sender));
								}
							}
						}
					}
					// CAP is printed only when it has a body. A CAP with a null body falls through
					// the rest of the chain to the default at the end.
					if (null != this.body && "CAP".equalsIgnoreCase(this.command))
						return (String.format("* %s", this.body));
					else
					{
						// A body of "*" selects the logout wording. Any other body, including
						// null, is passed as the account name.
						if ("ACCOUNT".equalsIgnoreCase(this.command))
							return ("*".equals(this.body) ? String.format(DisplayFormats.accountLogout, sender) : String.format(DisplayFormats.accountLogin, sender, this.body));
						else
						{
							// Three cases: a null body means the user is back, a blank body means
							// away with no message, and anything else is the away message.
							if ("AWAY".equalsIgnoreCase(this.command))
								return ((null == this.body) ? String.format(DisplayFormats.awayBack, sender) :
								        ((this.body.trim().length() == 0) ? String.format(DisplayFormats.away, sender) :
								         String.format(DisplayFormats.awayMessage, sender, this.body)));
							else
							{
								if ("CHGHOST".equalsIgnoreCase(this.command))
									return (String.format(DisplayFormats.chghost, sender, this.body));
								else
								{
									// With more than one aggregated sender, all names go into one
									// line. For a single sender, a body other than null or "*" is
									// shown as that user's account, unless the join is our own,
									// which uses joinSelf.
									if ("JOIN".equalsIgnoreCase(this.command))
									{
										if (null != this.senders && this.senders.size() > 1)
											return (String.format(DisplayFormats.join, AppUtils.joinWithConjunction(DisplayFormats.conjunction, getSenderNicknames()), this.target));
										else
										{
											if (!self && null != this.body && !"*".equals(this.body))
												return (String.format(DisplayFormats.joinAccount, sender, this.body, this.target));
											else
												return (self ? String.format(DisplayFormats.joinSelf, this.target) :
												        String.format(DisplayFormats.join, sender, this.target));
										}
									}
									else
									{
										// Aggregated parts list every name without reasons. A
										// single part shows its reason only when the body is not
										// blank.
										if ("PART".equalsIgnoreCase(this.command))
										{
											if (null != this.senders && this.senders.size() > 1)
												return (String.format(DisplayFormats.part, AppUtils.joinWithConjunction(DisplayFormats.conjunction, getSenderNicknames()), this.target));
											else
												return ((null != this.body && this.body.trim().length() > 0) ? String.format(DisplayFormats.partReason, sender, this.target, this.body) :
												        String.format(DisplayFormats.part, sender, this.target));
										}
										else
										{
											// The kicked nick is target and the channel is
											// fallbackTarget. When someone else kicks, their nick
											// is passed first. A blank body drops the reason.
											if ("KICK".equalsIgnoreCase(this.command))
											{
												if (self)
												{
													// When we are the sender, a target equal to our own
													// nickname (a self-kick) takes the same arguments
													// as the other branch: nick, channel[, reason].
													if (this.nickname.equalsIgnoreCase(this.target))
														return (AppUtils.isStringBlank(this.body) ? String.format(DisplayFormats.kickBySelf, this.target, this.fallbackTarget) :
														        String.format(DisplayFormats.kickBySelfReason, this.target, this.fallbackTarget, this.body));
													else
														return (AppUtils.isStringBlank(this.body) ? String.format(DisplayFormats.kickBySelf, this.target, this.fallbackTarget) :
														        String.format(DisplayFormats.kickBySelfReason, this.target, this.fallbackTarget, this.body));
												}
												else
													return (AppUtils.isStringBlank(this.body) ? String.format(DisplayFormats.kick, sender, this.target, this.fallbackTarget) :
													        String.format(DisplayFormats.kickReason, sender, this.target, this.fallbackTarget, this.body));
											}
											else
											{
												// Aggregated quits list every name. A single quit
												// shows its reason only when the body is not blank.
												if ("QUIT".equalsIgnoreCase(this.command))
												{
													if (null != this.senders && this.senders.size() > 1)
														return (String.format(DisplayFormats.quit, AppUtils.joinWithConjunction(DisplayFormats.conjunction, getSenderNicknames())));
													else
														return ((null != this.body && this.body.trim().length() > 0) ? String.format(DisplayFormats.quitReason, sender, this.body) :
														        String.format(DisplayFormats.quit, sender));
												}
												else
												{
													// The body is the new topic.
													if ("TOPIC".equalsIgnoreCase(this.command))
														return (String.format(DisplayFormats.topicChange, sender, this.body));
													else
													{
														// A NICK with a blank body does not match here and
														// falls through to the later checks and the default.
														if ("NICK".equalsIgnoreCase(this.command) && !AppUtils.isStringBlank(this.body))
															return (self ? String.format(DisplayFormats.nickSelf, this.body) : String.format(DisplayFormats.nick, sender, this.body));
														else
														{
															// If we sent the invite, it names target and
															// fallbackTarget. If we are the one invited, the
															// body is used as the channel when it is a channel
															// name, else fallbackTarget. Otherwise it names the
															// inviter, the invitee and the body.
															if ("INVITE".equalsIgnoreCase(this.command))
															{
																if (self)
																	return (String.format(DisplayFormats.inviteBySelf, this.target, this.fallbackTarget));
																else if (this.target.equalsIgnoreCase(this.nickname))
																	return (String.format(DisplayFormats.inviteToSelf, sender, AppUtils.isChannelName(this.body) ? this.body : this.fallbackTarget));
																	
																else
																	return (String.format(DisplayFormats.invite, sender, this.target, this.body));
															}
															else
															{
																// Mode changes on our own nick use the user-mode
																// wording, split by whether we set it ourselves. A
																// non-channel target that is not our nick matches
																// nothing here and ends at the default.
																if ("MODE".equalsIgnoreCase(this.command))
																{
																	if (self && this.nickname.equalsIgnoreCase(this.target))
																		return (String.format(DisplayFormats.userModeSelf, this.body));
																	else if (this.nickname.equalsIgnoreCase(this.target))
																		return (String.format(DisplayFormats.userMode, sender, this.body));
																	else
																	{
																		if (AppUtils.isChannelName(this.target))
																		{
																			String string;
																			final StringBuilder stringBuilder;
																			ArrayList<String> descriptions;
																			ArrayList<String> textList;
																			char c, opType;
																			String arg, modeString;
																			boolean affirm;
																			int argIndex;
																			String[] modeArgs;
																			char[] modeChars;
																			String args;
																			
																			// The body splits at its first space into a mode
																			// string and space-separated arguments. "+ov-n alice
																			// bob" gives modeString "+ov-n" and modeArgs
																			// ["alice", "bob"]. A body with no space gives an
																			// empty argument array.
																			offset = this.body.indexOf(' ');
																			modeString = (offset > -1) ? this.body.substring(0, offset) : this.body;
																			args = (offset > -1) ? this.body.substring(offset + 1) : null;
																			modeArgs = (null != args) ? args.split(" ") : new String[0];
																			argIndex = 0;
																			affirm = false;
																			modeChars = modeString.toCharArray();
																			descriptions = new ArrayList<>();
																			textList = new ArrayList<>();
																			
																			for (int i = 0; i < modeChars.length; i++)
																			{
																				c = modeChars[i];
																				
																				// A sign sets the direction for every letter after
																				// it until the next sign. Letters before any sign
																				// count as removals, because affirm starts false.
																				if (c == '+')
																				{
																					affirm = true;
																					continue;
																				}
																				else if (c == '-')
																				{
																					affirm = false;
																					continue;
																				}
																				
																				// Only modes that take an argument consume one
																				arg = "";
																				// Letters not in modesWithArgument leave argIndex unchanged,
																				// so a flag like 'n' between 'o' and 'v' does not
																				// shift which argument each gets. When arguments run
																				// out, arg becomes "".
																				if (AppUtils.containsChar(c, AppUtils.modesWithArgument))
																				{
																					arg = (modeArgs.length > argIndex) ? modeArgs[argIndex] : "";
																					argIndex++;
																				}
																				string = null;
																				
																				// Strips the ':' that can introduce a trailing IRC
																				// parameter, so ":alice" prints as "alice".
																				if (arg.startsWith(":"))
																					arg = arg.substring(1);
																				
																				// Modes aimed at a member, plus key and limit,
																				// become whole sentences for textList. Removing a
																				// key or limit omits the argument. Any other letter
																				// leaves string null and goes to the channel-wide
																				// switch.
																				switch (c)
																				{
																					case 'o': // Operator
																						string = (affirm) ? String.format(DisplayFormats.op, sender, arg) : String.format(DisplayFormats.deop, sender, arg);
																						break;
																					
																					case 'v': // Voice
																						string = (affirm) ? String.format(DisplayFormats.voice, sender, arg) : String.format(DisplayFormats.devoice, sender, arg);
																						break;
																					
																					case 'q': // Quiet
																						string = (affirm) ? String.format(DisplayFormats.quiet, sender, arg) : String.format(DisplayFormats.unquiet, sender, arg);
																						break;
																					
																					case 'b': // Ban
																						string = (affirm) ? String.format(DisplayFormats.ban, sender, arg) : String.format(DisplayFormats.unban, sender, arg);
																						break;
																					
																					case 'h': // Half-op
																						string = (affirm) ? String.format(DisplayFormats.halfop, sender, arg) : String.format(DisplayFormats.dehalfop, sender, arg);
																						break;
																					
																					case 'k': // Key
																						string = (affirm) ? String.format(DisplayFormats.key, sender, arg) : String.format(DisplayFormats.unkey, sender);
																						break;
																					
																					case 'l': // Limit
																						string = (affirm) ? String.format(DisplayFormats.limit, sender, arg) : String.format(DisplayFormats.unlimit, sender);
																						break;
																				}
																				
																				// Channel-wide modes
																				if (string != null)
																					textList.add(string);
																				else
																				{
																					// Known flags map to fixed descriptions. An unknown
																					// letter is shown raw with its sign and argument,
																					// trimmed, so 'z' set with no argument gives "+z".
																					switch (c)
																					{
																						case 's': // Secret
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeSecret;
																							else
																								string = DisplayFormats.modeNotSecret;
																							
																							break;
																						
																						case 'i': // Invite-only
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeInviteOnly;
																							else
																								string = DisplayFormats.modeNotInviteOnly;
																							
																							break;
																						
																						case 't': // Topic
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeTopicLocked;
																							else
																								string = DisplayFormats.modeTopicOpen;
																							
																							break;
																						
																						case 'C': // CTCPs
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeNoCtcp;
																							else
																								string = DisplayFormats.modeCtcp;
																							
																							break;
																						
																						case 'c': // Color filter
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeNoColors;
																							else
																								string = DisplayFormats.modeColors;
																							
																							break;
																						
																						case 'n': // No external messages
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeNoExternal;
																							else
																								string = DisplayFormats.modeExternal;
																							
																							break;
																						
																						case 'm': // Moderated
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeModerated;
																							else
																								string = DisplayFormats.modeNotModerated;
																							
																							break;
																						
																						case 'p': // Private
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modePrivate;
																							else
																								string = DisplayFormats.modeNotPrivate;
																							
																							break;
																						
																						case 'r': // Registered account
																							opType = affirm ? '+' : '-';
																							
																							if (opType == '+')
																								string = DisplayFormats.modeRegisteredOnly;
																							else
																								string = DisplayFormats.modeNotRegisteredOnly;
																							
																							break;
																						
																						default:
																							string = String.format("%s%s %s", (affirm ? '+' : '-'), c, arg).trim();
																							break;
																					}
																					
																					descriptions.add(string);
																				}
																			}
																			
																			stringBuilder = new StringBuilder();
																			
																			// Flag descriptions are joined with ", " into one
																			// sentence naming the sender and channel, using the
																			// singular template for exactly one. The member and
																			// key/limit sentences follow, separated by spaces. A
																			// mode string with only signs yields just "*** ".
																			if (descriptions.size() > 0)
																				stringBuilder.append(String.format((descriptions.size() == 1) ? DisplayFormats.channelMode : DisplayFormats.channelModes, sender, this.target, AppUtils.joinWithSeparator(", ", descriptions)));
																			
																			if (textList.size() > 0)
																			{
																				if (stringBuilder.length() > 0)
																					stringBuilder.append(' ');
																				
																				stringBuilder.append(AppUtils.joinWithSeparator(" ", textList));
																			}
																			
																			return (String.format("*** %s", stringBuilder.toString()));
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
		}
		
		// Reached when the sender is blank or no word command above returned. Each case here is
		// picked by the numeric code.
		if (341 == command) // RPL_INVITING
			return (String.format("*** %s", this.body));
		else
		{
			if (ServerStatusMessage.NUMERIC_CODES.contains(command)) // Server status numerics
				return (String.format("* %s", this.body));
			else
			{
				// For 730, the template is chosen by how many comma-separated nicks are in target:
				// "a,b" selects monitorOnlineMany. Monitor codes other than 730–732 fall through
				// to the checks below.
				if (MonitorMessage.MONITOR_CODES.contains(command)) // Monitor response targets
				{
					final String[] split;
					
					split = this.target.split(",");
					
					if (command == 730) // Online
						return (String.format((split.length == 1) ? DisplayFormats.monitorOnline : DisplayFormats.monitorOnlineMany, this.body));
					else
					{
						if (command == 731) // Offline
							return (String.format(DisplayFormats.monitorOffline, this.body));
						else
						{
							if (command == 732) // Monitor list
								return (String.format(DisplayFormats.monitorList, this.body));
						}
					}
				}
			}
		}
		
		// Batch bodies are returned unchanged, without the "* " marker.
		if ("BATCH".equalsIgnoreCase(this.command))
			return (this.body);
		
		// Every other case prints "* body", or just "*" when there is no body.
		return ((null != this.body) ? String.format("* %s", this.body) : "*");
	}
	
	@Override
	public final int hashCode()
	{
		int result;
		
		result = 1;
		// Mixes the same six fields that equals compares, so equal records get equal hashes. 59 is
		// the multiplier and 43 stands in for a null field.
		result = result * 59 + (this.time == null ? 43 : this.time.hashCode());
		result = result * 59 + (this.command == null ? 43 : this.command.hashCode());
		result = result * 59 + (this.senderPrefix == null ? 43 : this.senderPrefix.hashCode());
		result = result * 59 + (this.sender == null ? 43 : this.sender.hashCode());
		result = result * 59 + (this.target == null ? 43 : this.target.hashCode());
		result = result * 59 + (this.body == null ? 43 : this.body.hashCode());
		return result;
	}
	
	/**
	 * Formats an target IRC Message object data into a displayable string with a formatted time and date for output.
	 *
	 * @return Formatted message with time/date
	 */
	public final String formatWithTimestamp()
	{
		final String formatted, date;
		final long time;
		
		// parsedTime must already be set, as applyEnvelope does. The result is "[date] text": the
		// date comes from the logMode-chosen format, and the display text passes through
		// DisplayFormats.stripFormatting.
		time = this.parsedTime.getTime();
		date = String.format("[%s]", (this.logMode ? AppUtils.isoDateFormat : AppUtils.blankDateFormat).format(time));
		formatted = String.format("%s %s", date, DisplayFormats.stripFormatting(formatDisplay()));
		return (formatted);
	}
	
	/**
	 * The list is cached and only appended to. Names already present, ignoring case, are skipped,
	 * so repeated calls do not add duplicates. Our own nick is shown as "You": senders "Alice!a@h"
	 * and our own prefix give ["Alice", "You"] when extractNick returns the part before '!'.
	 */
	public final List getSenderNicknames()
	{
		String nickname;
		
		if (null == this.senderNicknames)
			this.senderNicknames = new ArrayList<>();
		
		if (null != this.senders)
		{
			for (String sender : (ArrayList<String>)this.senders)
			{
				nickname = ChannelMember.extractNick(sender);
				if (this.nickname.equalsIgnoreCase(nickname))
					nickname = "You";
				if (!AppUtils.listContainsIgnoreCase(nickname, this.senderNicknames))
					this.senderNicknames.add(nickname);
			}
		}
		
		return (senderNicknames);
	}
	
	/**
	 * parsedTags is replaced only for non-blank tags. For blank or null tags it keeps its previous
	 * value, which is null on a new record.
	 */
	public final void setTags(final String tags)
	{
		this.tags = tags;
		if (!AppUtils.isStringBlank(tags))
			this.parsedTags = IrcMessages.parseTags(tags);
	}
	
	@Override
	public final String toString()
	{
		// getChannel and getSenderNicknames are called here, so printing a record also creates and
		// fills senderNicknames.
		return "Message(" +
		   "id=" + this.id +
		   ", network=" + this.network +
		   ", channel=" + this.getChannel() +
		   ", nickname=" + this.nickname +
		   ", time=" + this.time +
		   ", parsedTime=" + this.parsedTime +
		   ", serverHost=" + this.serverHost +
		   ", serverHostname=" + this.serverHostname +
		   ", tags=" + this.tags +
		   ", command=" + this.command +
		   ", senderPrefix=" + this.senderPrefix +
		   ", sender=" + this.sender +
		   ", target=" + this.target +
		   ", body=" + this.body +
		   ", ctcp=" + this.isCtcp +
		   ", ctcpType=" + this.ctcpType +
		   ", senders=" + this.senders +
		   ", senderNicknames=" + this.getSenderNicknames() +
		   ", url=" + this.url +
		   ", urlPreview=" + this.urlPreview +
		   ", parsedTags=" + this.parsedTags +
		   ", logMode=" + this.logMode +
		   ')';
	}
}

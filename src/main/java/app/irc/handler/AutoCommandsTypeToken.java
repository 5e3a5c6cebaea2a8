package app.irc.handler;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import app.irc.AutoCommand;

/**
 * Gson type of the AutoCommands preference: network id to its auto-commands.
 */
class AutoCommandsTypeToken extends TypeToken<Map<Long, AutoCommand>> {
}

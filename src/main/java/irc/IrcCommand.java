/*
 * Contract for building one outgoing IRC protocol line from a command object.
 */
package irc;

public interface IrcCommand {

    String toIrcLine();

}

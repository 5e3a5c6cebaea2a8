/*
 * Builds a line of device information for a command such as SYSINFO, CPUINFO or UPTIME on a
 * background thread, then sends it to the target on the given network as an IrcMessageCommand. The
 * command is matched without regard to case, and an unknown command produces nothing, so no
 * message is sent.
 */
package app.dcc;

import android.os.AsyncTask;

import co.zalsavik.coreirc.R;
import app.irc.DisplayFormats;

import irc.IrcMessageCommand;
import app.messages.IrcMessages;
import i2.AppUtils;

public final class SysInfoTask extends AsyncTask<Void, Void, String> {

    public final CommandReceiver receiver;
    public final String command;
    public final String target;
    public final long networkId;

    public SysInfoTask(CommandReceiver receiver, String command, String target, long networkId) {
        super();
        this.receiver = receiver;
        this.command = command;
        this.target = target;
        this.networkId = networkId;
    }

    @Override
    public final String doInBackground(Void... args) {
        String info = null;
        if (this.command.equalsIgnoreCase("SYSINFO")) {
            // Order here is the order the details appear in the combined line.
            String[] details = new String[]{DisplayFormats.cpuInfo(),
              DisplayFormats.memoryInfo(receiver.context),
              DisplayFormats.storageInfo(receiver.context),
              DisplayFormats.graphicsInfo(),
              DisplayFormats.uptime()};
            // The result reads "<device> running <os>, <cpu>, <memory>, <storage>, <graphics>,
            // <uptime>", each detail after a comma and a space.
            StringBuilder sb = new StringBuilder();
            sb.append(DisplayFormats.deviceInfo());
                sb.append(" running ");
                    sb.append(DisplayFormats.osInfo());
            for(String detail : details) {
                sb.append(", ");
                        sb.append(detail);
            }
            info = sb.toString();
        } else if (this.command.equalsIgnoreCase("DEVICEINFO")) {
            // The device and OS commands wrap their text in localized string resources; the others
            // send the raw detail text.
            info = receiver.context.getString(R.string.sysinfo_device, DisplayFormats.deviceInfo());
        } else if (this.command.equalsIgnoreCase("OSINFO")) {
            info = receiver.context.getString(R.string.sysinfo_os, DisplayFormats.osInfo());
        } else if (this.command.equalsIgnoreCase("CPUINFO")) {
            info = DisplayFormats.cpuInfo();
        } else if (this.command.equalsIgnoreCase("MEMINFO")) {
            info = DisplayFormats.memoryInfo(receiver.context);
        } else if (this.command.equalsIgnoreCase("STORAGE")) {
            info = DisplayFormats.storageInfo(receiver.context);
        } else if (this.command.equalsIgnoreCase("GFXINFO")) {
            info = DisplayFormats.graphicsInfo();
        } else if (this.command.equalsIgnoreCase("UPTIME")) {
            info = DisplayFormats.uptime();
        }
        return info;
    }

    @Override
    public final void onPostExecute(String userMessage) {
        // A null result from an unknown command, or a blank detail, sends nothing.
        if (!AppUtils.isStringBlank(userMessage)) {
              IrcMessageCommand command = new IrcMessageCommand(1, target, userMessage);
              IrcMessages.sendCommand(command, networkId, receiver.context);
        }
    }
}

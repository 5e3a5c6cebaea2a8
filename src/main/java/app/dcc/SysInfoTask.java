package app.dcc;

import android.os.AsyncTask;

import co.zalsavik.coreirc.R;
import com.bumptech.glide.d_2;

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
        String rv = null;
        if (this.command.equalsIgnoreCase("SYSINFO")) {
            String[] str = new String[]{d_2.O(),
              d_2.Q(receiver.context),
              d_2.R(receiver.context),
              d_2.P(),
              d_2.S()};
            StringBuilder sb = new StringBuilder();
            sb.append(d_2.J());
                sb.append(" running ");
                    sb.append(d_2.X());
            for(String str1 : str) {
                sb.append(", ");
                        sb.append(str1);
            }
            rv = sb.toString();
        } else if (this.command.equalsIgnoreCase("DEVICEINFO")) {
            rv = receiver.context.getString(R.string.sysinfo_device, d_2.J());
        } else if (this.command.equalsIgnoreCase("OSINFO")) {
            rv = receiver.context.getString(R.string.sysinfo_os, d_2.X());
        } else if (this.command.equalsIgnoreCase("CPUINFO")) {
            rv = d_2.O();
        } else if (this.command.equalsIgnoreCase("MEMINFO")) {
            rv = d_2.Q(receiver.context);
        } else if (this.command.equalsIgnoreCase("STORAGE")) {
            rv = d_2.R(receiver.context);
        } else if (this.command.equalsIgnoreCase("GFXINFO")) {
            rv = d_2.P();
        } else if (this.command.equalsIgnoreCase("UPTIME")) {
            rv = d_2.S();
        }
        return rv;
    }

    @Override
    public final void onPostExecute(String userMessage) {
        if (!AppUtils.isStringBlank(userMessage)) {
              IrcMessageCommand command = new IrcMessageCommand(1, target, userMessage);
              IrcMessages.sendCommand(command, networkId, receiver.context);
        }
    }
}

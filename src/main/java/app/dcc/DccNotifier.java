/*
 * Keeps Android notifications for DCC file transfers in step with the transfer events it receives
 * as a DccListener, and also sends DCC SEND offers. Start, progress, completion and failure events
 * each post a notification under a per-transfer id from notificationIdFor, so each event replaces
 * the earlier notification for the same transfer. Each of these events also makes sure the channel
 * exists, and the start, progress and failure events make sure a grouping summary notification
 * with id 51 exists. The listener methods hold ConnectionManagerService.lock while they touch the
 * shared maps and the activeTransfers list. The summary's icon and lifetime follow whether that
 * list is empty.
 */
package app.dcc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.service.ConnectionManagerService;

import i2.AppUtils;
import irc.IrcMessageCommand;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import transfer.DccListener;
import app.transfer.DccSession;
import app.messages.IrcMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public final class DccNotifier implements DccListener
{
	public final Context context;
	/**
	 * Maps a transfer id to the notification id it was given. The entry outlives completion, so
	 * cancelNotification can still find and remove the finished notification.
	 */
	public final HashMap notificationIds;
	/**
	 * Maps a transfer id to the Date of the last progress notification actually posted, which is
	 * used to throttle showProgress.
	 */
	public final HashMap lastUpdateTimes;
	public boolean channelCreated;
	public boolean summaryShown;
	/**
	 * Ids of the transfers still running. Holds boxed Long values, so remove(id) and contains(id)
	 * compare by value, not by index.
	 */
	public final ArrayList activeTransfers;
	/**
	 * Kept after showSummary so updateSummary and showStart can change the icon and re-post the
	 * same summary under id 51.
	 */
	public NotificationCompat.Builder summaryBuilder = null;

	public DccNotifier(final Context context)
	{
		this.context = context;
		this.activeTransfers = new ArrayList<>();
		this.notificationIds = new HashMap<>();
		this.lastUpdateTimes = new HashMap<>();
	}

    /**
     * Shortens a name to fit in length characters and keeps the extension when there is room. A
     * length of 0 or less means 20, which is why callers pass 0. Example with length 30 and a
     * 35-character name ending in ".zip": fnLength = 30 - 4 - 4 = 22, giving 22 chars + "..." +
     * ".zip" = 29 chars. A 25-character name with no dot at length 20 becomes its first 17 chars
     * plus "...".
     */
    public static String ellipsize(int length, String s)
    {
        if(length <= 0)
            length = 20;

        // A string exactly length characters long is still shortened, because this test uses a
        // strict less-than.
        if(s.length() < length)
            return s;

        int lastDotIndex = s.lastIndexOf(".");
        if(lastDotIndex > -1)
        {
            // s = long_file_name.zip
            String extension = s.substring(lastDotIndex); // .zip
            int fnLength = length - extension.length() - 4; // chars of the filename kept before the extension
            // When the extension is too long to leave any room for the name, the code falls
            // through to the plain cut below.
            if(fnLength >= 0)
                return String.format("%s...%s", s.substring(0, fnLength), extension); // ...long_file_n....zip
        }

        return String.format("%s...", s.substring(0, length - 3));
    }

	@Override
	public final void onTransferRemoved(long id)
	{
		synchronized(ConnectionManagerService.lock)
		{
			// The notification is cancelled only if an id was ever handed out for this transfer.
			// cancelNotification may then also drop the summary once the list is empty.
			activeTransfers.remove(id);

			if(notificationIds.containsKey(id))
				cancelNotification(id);
		}
	}
	
	public final void updateSummary(NotificationManagerCompat nmw)
	{
		if(summaryShown && summaryBuilder != null)
		{
			// The done icon is applied only when no transfer is running. Otherwise the icon set by
			// showStart stays. Callers here always hold the lock.
			if(this.activeTransfers.size() == 0)
			{
				summaryBuilder.setColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
				summaryBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
				nmw.notify(51, summaryBuilder.build());
			}
		}
	}

	@Override
	public final void showCompletion(long id, long dccFileSize, String fileName)
	{
		synchronized(ConnectionManagerService.lock)
		{
			// Dropping the throttle timestamp lets a later transfer with the same id post its
			// first progress update without waiting.
			if(this.activeTransfers.contains(id))
			{
				this.activeTransfers.remove(id);
				this.lastUpdateTimes.remove(id);
			}
			
			// Reuses the transfer's progress notification id, so the completed notification
			// replaces the progress one in place.
			int progressId = notificationIdFor(id);

			Intent dismiss = new Intent("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED");
			dismiss.putExtra("notificationId", progressId);
			// The notification id is the request code, so each transfer keeps its own PendingIntent.
			PendingIntent pendingDismiss = PendingIntent.getBroadcast(this.context, progressId, dismiss, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManagerCompat nmw = NotificationManagerCompat.from(this.context);
			NotificationCompat.Builder nb = new NotificationCompat.Builder(this.context, "co.zalsavik.coreirc.NotificationChannel.DCC");
			nb.setColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
			nb.setContentTitle(this.context.getString(R.string.downloaded_filename, ellipsize(30, fileName)));
			nb.setContentText(String.format("%s", AppUtils.formatFileSize(dccFileSize, false)));
			nb.setGroup("co.zalsavik.coreirc.NotificationGroup.DCC");
			// A max of 0 removes the progress bar.
			nb.setProgress(0, 0, false);
			nb.setSmallIcon(android.R.drawable.stat_sys_download_done);
			// Running transfers are ongoing and finished ones are not, so the user can swipe this
			// one away.
			nb.setOngoing(false);
		    nb.setDeleteIntent(pendingDismiss);

		    // clear actions
			nb.clearActions();

			nmw.notify(progressId, nb.build());
			updateSummary(nmw);
		}
	}

	public final void createChannel()
	{
		// On versions before O, channelCreated stays false and the check just runs again on each
		// call. There, the channel id passed to the builders is not used.
		if(!this.channelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager nm = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(
				"co.zalsavik.coreirc.NotificationChannel.DCC",
				this.context.getString(R.string.coreirc_dcc_mgr),
				NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(this.context.getString(R.string.coreirc_dcc_mgr_desc));
			nm.createNotificationChannel(channel);
			this.channelCreated = true;
		}
	}

	public final void showSummary()
	{
		// The summary is built once and then left alone until cancelNotification clears
		// summaryShown after the last transfer is gone.
		if(!this.summaryShown)
		{
			Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED");
			intent.putExtra("notificationId", 51);
            // Request code 51 matches the summary's notification id, so the receiver gets 51 in
            // the notificationId extra.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 51, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManagerCompat nmw = NotificationManagerCompat.from(this.context);
            this.summaryBuilder = new NotificationCompat.Builder(this.context, "co.zalsavik.coreirc.NotificationChannel.DCC");
            this.summaryBuilder.setContentTitle(this.context.getString(R.string.coreirc_file_transfers));
            this.summaryBuilder.setContentText(this.context.getString(R.string.no_active_transfers));
            this.summaryBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            this.summaryBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            this.summaryBuilder.setGroup("co.zalsavik.coreirc.NotificationGroup.DCC");
            this.summaryBuilder.setGroupSummary(true);
            this.summaryBuilder.setOngoing(true);
	        this.summaryBuilder.setDeleteIntent(pendingIntent);
		    nmw.notify(51, this.summaryBuilder.build());
		    this.summaryShown = true;
		}
	}

	/**
	 * Hands out a random id from 1000 to 2000 inclusive that no other transfer holds, which keeps
	 * it clear of the summary's 51. The lookup and the loop read the shared map, so callers here
	 * hold the lock.
	 */
	public final int notificationIdFor(long id)
	{
		// Each transfer keeps its own notification id, since more than one
		// transfer can be active at any one time.
		if(notificationIds.containsKey(id))
			return (int)notificationIds.get(id);

		final Random rand = new Random();
		int randomId;

		do 		
		{
			// nextInt(1001) yields 0..1000, so adding 1000 gives 1000..2000.
			randomId = rand.nextInt(1001) + 1000;
		}
		while(this.notificationIds.containsValue(randomId));

		this.notificationIds.put(id, randomId);
		return randomId;
	}

	@Override
	public final void showFailure(long id, String localFile, long progress, long size)
	{
        String filename = new File(localFile).getName();
	    // A path with no usable base name is ignored entirely, before the lock is taken.
	    if(filename == null || filename.trim().length() == 0)
	        return;

        synchronized(ConnectionManagerService.lock)
		{
            createChannel();
            showSummary();

			double percent;
			try {
				percent = (double)progress / (double)size * 100.0;
			} catch (Throwable t) {
				throw new IllegalMonitorStateException();
			}

			int progressId = notificationIdFor(id);

			Intent dismiss = new Intent("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED");
			dismiss.putExtra("notificationId", progressId);
			// The same request code as showCompletion's for this transfer, so the two share one
			// PendingIntent.
			PendingIntent pendingDismiss = PendingIntent.getBroadcast(this.context, progressId, dismiss, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManagerCompat nmw = NotificationManagerCompat.from(this.context);
			NotificationCompat.Builder nb = new NotificationCompat.Builder(this.context, "co.zalsavik.coreirc.NotificationChannel.DCC");
			nb.setColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
			nb.setContentTitle(this.context.getString(R.string.filename_failed, ellipsize(0, filename)));
			nb.setContentText(this.context.getString(R.string.transfer_incomplete));
			nb.setGroup("co.zalsavik.coreirc.NotificationGroup.DCC");
			nb.setSmallIcon(android.R.drawable.stat_sys_download_done);
			nb.setOngoing(false);
			// Unlike completion, the bar stays at the percent reached. For example, 300 of 1200
			// bytes leaves it at 25.
			nb.setProgress(100, new Double(percent).intValue(), false);
		    nb.setDeleteIntent(pendingDismiss);

		    // clear actions
			nb.clearActions();

			nmw.notify(progressId, nb.build());

			// The transfer is removed after posting. updateSummary is not called here, so the
			// summary icon is not changed by a failure.
			this.activeTransfers.remove(id);
		}
	}

	// Sends a DCC SEND request for the file on the transfer's network
	public final void sendDccSend(long id, String filename, long address, long size)
	{
		// The offer announces the port the transfer thread listens on, to the session's nick.
		DccSession session = (DccSession)((ConnectionManagerService)this.context).dccSessions.get(id);
		int destinationPort = session.port;

		// Example: "a b.txt", address 3232235777, port 5000 and size 1024 give DCC SEND "a b.txt"
		// 3232235777 5000 1024. The quotes keep a name with spaces as one argument.
		String dccSendMessage = String.format("DCC SEND %s %d %d %d",
			String.format("\"%s\"", filename),
			address,
			destinationPort,
			size);

		// The cast above fails unless the context is a ConnectionManagerService holding a session
		// under this id.
		IrcMessageCommand msg = new IrcMessageCommand(1, session.nick, dccSendMessage, true);
		// This requires the context to be a ConnectionManagerService. A transfer with no network
		// entry is sent with network id -1.
		IrcMessages.sendCommand(
		    msg,
			!((ConnectionManagerService)this.context).transferNetworkIds.containsKey(id) ?
				-1L : (Long)((ConnectionManagerService)this.context).transferNetworkIds.get(id),
			this.context);
	}

	@Override
	public final void showStart(final long id, final String localFile)
	{
        String filename = new File(localFile).getName();
	    if(filename == null || filename.trim().length() == 0)
	        return;

        synchronized(ConnectionManagerService.lock)
		{
			// The transfer is added only if it is not already listed, so a repeated start does not
			// add it twice.
			if(!this.activeTransfers.contains(id))
				this.activeTransfers.add(id);

			createChannel();
			showSummary();

			Intent stopIntent = new Intent();
			stopIntent.setAction("co.zalsavik.coreirc.Broadcast.DCC_ABORT_TRANSFER");
			stopIntent.putExtra("id", id);

			// The transfer id is the request code, so FLAG_CANCEL_CURRENT drops only this
			// transfer's earlier stop intent.
			PendingIntent pendingStopIntent = PendingIntent.
				getBroadcast(this.context, (int) id, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManagerCompat nmw = NotificationManagerCompat.from(this.context);
			NotificationCompat.Builder nb = new NotificationCompat.Builder(this.context, "co.zalsavik.coreirc.NotificationChannel.DCC");
			nb.setColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
			nb.setContentTitle(this.context.getString(R.string.downloading_filename, ellipsize(0, filename)));
			nb.setGroup("co.zalsavik.coreirc.NotificationGroup.DCC");
			nb.setPriority(NotificationCompat.PRIORITY_LOW);
			// The bar starts at 0 out of 100. showProgress later fills it using the same
			// notification id.
			nb.setProgress(100, 0, false);
			nb.setSmallIcon(android.R.drawable.stat_sys_download);

                nb.setOngoing(true);
				nb.addAction(android.R.drawable.ic_menu_close_clear_cancel, this.context.getString(R.string.stop), pendingStopIntent);

			int progressId = notificationIdFor(id);
			// notificationIdFor has already stored this mapping, so the put writes back the same
			// value.
			this.notificationIds.put(id, progressId);
			nmw.notify(progressId, nb.build());
			// A new transfer switches the summary back to the downloading icon, undoing the done
			// icon that updateSummary may have set.
			if(this.summaryShown && this.summaryBuilder != null)
			{
				this.summaryBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
				nmw.notify(51, this.summaryBuilder.build());
			}
		}
	}

    @Override
    public final void showProgress(long id, String localFile, long progress, long size, long speed)
    {
        String filename = new File(localFile).getName();
        if(filename == null || filename.trim().length() == 0)
            return;

        synchronized(ConnectionManagerService.lock)
        {
		    // The first call for a transfer records the time and goes on to post. After that,
		    // calls within 1000 ms are dropped. For example, posts happen at t=0 and t=1100, while
		    // t=400 is skipped. A 100% update arriving inside the window is dropped as well.
		    if(!this.lastUpdateTimes.containsKey(id))
                this.lastUpdateTimes.put(id, new Date());
            else // update the notification at most once every 1000ms
            {
                Date lastUpdateTime = (Date)this.lastUpdateTimes.get(id);
                if((new Date().getTime() - lastUpdateTime.getTime()) < 1000)
                    return;
                else
                    this.lastUpdateTimes.put(id, new Date());
            }

            createChannel();
            showSummary();

            double percent;
            try {
                percent = (double)progress / (double)size * 100.0;
            } catch (Throwable t) {
                throw new IllegalMonitorStateException();
            }

            // Below 100 the progress notification is refreshed. At or above 100 it is replaced by
            // the completion notification.
            if(percent < 100.0)
            {
				Intent stopIntent = new Intent();
				stopIntent.setAction("co.zalsavik.coreirc.Broadcast.DCC_ABORT_TRANSFER");
				stopIntent.putExtra("id", id);

				PendingIntent pendingStopIntent = PendingIntent.
					getBroadcast(this.context, (int) id, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				int progressId = notificationIdFor(id);

                NotificationManagerCompat nmw = NotificationManagerCompat.from(this.context);
                NotificationCompat.Builder nb = new NotificationCompat.Builder(this.context, "co.zalsavik.coreirc.NotificationChannel.DCC");
                nb.setColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
                nb.setContentTitle(this.context.getString(R.string.downloading_filename, ellipsize(0, filename)));
                // Example: 49.6% shows as "50%" in the text, while intValue on the bar below
                // truncates it to 49.
                nb.setContentText(String.format("%.0f%% (%s / %s)", percent,
                        AppUtils.formatFileSize(progress, false),
                        AppUtils.formatFileSize(size, false)));
                nb.setGroup("co.zalsavik.coreirc.NotificationGroup.DCC");
                nb.setSmallIcon(android.R.drawable.stat_sys_download);
                    nb.setOngoing(true);
                    nb.setProgress(100, new Double(percent).intValue(), false);
                    nb.addAction(android.R.drawable.ic_menu_close_clear_cancel, this.context.getString(R.string.stop), pendingStopIntent);

				// The speed goes in only when it is positive.
				if(speed > 0)
					nb.setSubText(DccSession.describe(speed));

                // The same id is posted each time, so the notification updates in place rather
                // than stacking.
                nmw.notify(progressId, nb.build());
            }
            else
			{
                // The base filename is passed, and showCompletion shortens it to 30 characters.
                this.showCompletion(id, size, filename);
			}
        }
    }

	/**
	 * Callers here hold the lock. The summary update runs before the empty check, so the summary
	 * may get its done icon just before it is cancelled.
	 */
	public final void cancelNotification(long id)
	{
		int progressId = -1;

		if(this.notificationIds.containsKey(id))
		{
			progressId = (int)this.notificationIds.get(id);
			this.notificationIds.remove(id);
		}

		NotificationManagerCompat nmw = NotificationManagerCompat.from(this.context);
		if(progressId > -1)
			nmw.cancel(progressId);

		this.updateSummary(nmw);

		// Cancel summary if no more active transfer notifications
		if(this.activeTransfers.size() == 0)
		{
			nmw.cancel(51);
			// Clearing the flag lets the next transfer rebuild and re-post the summary through
			// showSummary.
			this.summaryShown = false;
		}		
	}
}

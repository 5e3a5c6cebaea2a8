/*
 * Saves a DCC file transfer to the database on a background thread, then broadcasts the result on
 * the main thread. When the save yields a positive row id, a DCC_SEND_REQUEST_ACCEPTED or
 * DCC_SEND_REQUEST_RECEIVED broadcast carries that id together with the transfer's details;
 * otherwise a DCC_ACCEPT_FAILED broadcast carries a localized error.
 */
package app.dcc;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.FileTransfer;
import app.storage.IrcDatabaseHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class DccSendRequestTask extends AsyncTask<Void, Void, Long> {

    public final ConnectionManagerService service;
    public final FileTransfer transfer;
    public final boolean accepted;
    public final long networkId;
    public final long ip;

    public DccSendRequestTask(ConnectionManagerService service, FileTransfer transfer, boolean accept, long networkId,
      long ip) {
        super();
        this.service = service;
        this.transfer = transfer;
        accepted = accept;
        this.networkId = networkId;
        this.ip = ip;
    }

    @Override
    public final Long doInBackground(Void... voids) {
        // Stays -1 if saving throws, which onPostExecute then reports as a failure.
        long dbKey = -1;
        try {
            dbKey = IrcDatabaseHelper.saveFileTransfer(transfer, service.database);
        } catch (Exception x) {
            Log.e("ConnectionMgrService", x.getMessage(), x);
        }
        return dbKey;
    }

    @Override
    public final void onPostExecute(Long dbKey) {
        // Only a positive id counts as saved; -1 from an exception and a zero or negative result
        // from the save both take the failure branch.
        if (dbKey > 0) {
            // The accept flag given at construction chooses which of the two actions is broadcast.
            Intent intent = new Intent(accepted ? "co.zalsavik.coreirc.Broadcast.DCC_SEND_REQUEST_ACCEPTED"
              : "co.zalsavik.coreirc.Broadcast.DCC_SEND_REQUEST_RECEIVED");
            intent.putExtra("id", dbKey);
            intent.putExtra("networkId", networkId);
            intent.putExtra("sender", transfer.sender);
            intent.putExtra("downloadPath", transfer.downloadPath);
            intent.putExtra("filename", transfer.filename);
            // The IP is the value passed to the constructor, not one read from the transfer.
            intent.putExtra("ip", ip);
            intent.putExtra("port", transfer.port);
            intent.putExtra("size", transfer.size);
            intent.putExtra("incoming", transfer.incoming);

            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        } else {
            Intent unsuccessful = new Intent("co.zalsavik.coreirc.Broadcast.DCC_ACCEPT_FAILED");
            unsuccessful.putExtra("error", service.getString(R.string.could_not_save_file_transfer_info));
            LocalBroadcastManager.getInstance(service).sendBroadcast(unsuccessful);
        }
    }
}

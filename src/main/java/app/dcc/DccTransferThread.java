/*
 * Performs one DCC file transfer on a background thread, with session fields serving as state that
 * other threads read and set (onHold, stopped, progress counters). The receive path resumes from
 * an existing file when asked. It copies socket data in 4096-byte blocks and answers each block
 * with a 4-byte running total. The send path listens on a free port and announces the local IPv4
 * address as a number through the listeners. It then waits for one peer and streams the file,
 * reading a 4-byte reply after each block. Start, progress, stop, failure and completion all go to
 * the session's listeners.
 */
package app.dcc;

import android.util.Log;

import transfer.DccListener;
import app.transfer.DccSession;
import i2.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Runs one DCC transfer on its own thread: when receiving is true it connects out and receives a
 * file, otherwise it listens on a local port and streams data to the peer that connects.
 */
public final class DccTransferThread extends Thread {

    private static final String LOG_TAG = "CoreIRC/DCC";

    /**
     * Read once when run() begins, so it must be set before start().
     */
    public boolean receiving;
    public final DccSession session;

    public DccTransferThread(DccSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // This branch connects to the peer and writes what it receives.
        if( this.receiving ) {
            // The session decides whether an existing target may be continued rather than
            // overwritten.
            boolean appendFile = session.shouldAppend();
            final int bufferSize = 4096;
            final byte[] copyBuffer = new byte[bufferSize];
            final byte[] ackBytes = new byte[4];

            // No connect happens until another thread clears session.onHold.
            while( session.onHold ) {
                // Busy-wait while the session is on hold
            }

            ArrayList<DccListener> notifiers = session.listeners;

            BufferedOutputStream writer = null;
            OutputStream out = null;
            BufferedInputStream in = null;

            try {
                session.socket = new Socket( session.host, session.port );
                // A 30 s read timeout makes a stalled peer throw from read(), which the catch
                // below reports as a failure.
                session.socket.setSoTimeout( 30000 );
            } catch( Exception e ) {
                Log.e( LOG_TAG, e.getMessage(), e );
                // Connect errors are recorded in a flag rather than thrown, so the listeners can
                // be told right away.
                session.connectFailed = true;
            }

            String fileName = session.filePath;

            // A failed connect is reported to the listeners as a failure before returning.
            if( session.connectFailed ) {
                for( DccListener l : notifiers ) {
                    l.onFailure( session.id, session.filePath, session.bytesTransferred, session.fileSize );
                }
                return;
            }

            try {
                long successfulBytesRead = 0;
                session.bytesTransferred = 0;
                session.speedIntervalBytes = 0;

                File targetFile = new File( fileName );
                // A stream supplied by the session takes priority, and the directory step is then
                // skipped; otherwise a plain file at filePath is written, and its parent
                // directories are created first.
                OutputStream targetOut = session.outputStream;
                if( targetOut == null ) {
                    String fileDir = targetFile.getAbsoluteFile().getParentFile().getAbsolutePath();
                    File dirCheck = new File( fileDir );
                    if( !dirCheck.exists() || !dirCheck.isDirectory() ) {
                        // Create the missing target directory
                        dirCheck.mkdirs();
                    }
                }
                androidx.documentfile.provider.DocumentFile docFile = session.documentFile;
                boolean appendFileAtUri = false;
                // Resuming needs both shouldAppend and an existing document file or plain file.
                // Example: with 10,000 bytes already stored, the counters start at 10,000 and the
                // first ack after a 4096-byte read reports 14,096.
                if( appendFile ) {
                    appendFileAtUri = (docFile != null && docFile.exists());
                    appendFileAtUri = (appendFileAtUri || targetFile.exists());
                }
                if( appendFileAtUri ) {
                    successfulBytesRead = (docFile == null ? targetFile.length() : docFile.length());
                    session.bytesTransferred = successfulBytesRead;
                    session.resumePosition = successfulBytesRead;
                    session.onHold = false;
                }
                in = new BufferedInputStream( session.socket.getInputStream() );
                out = session.socket.getOutputStream();
                // The append flag follows the resume decision, so a fresh transfer truncates any
                // existing plain file.
                writer = new BufferedOutputStream( targetOut == null ? new FileOutputStream( targetFile, appendFileAtUri ) : targetOut );
                session.startTime = System.currentTimeMillis();
                session.speedIntervalStart = session.startTime;
                int readBytes;

                while( (readBytes = in.read( copyBuffer, 0, bufferSize )) != -1 ) {
                    // onStart fires once, on the first block received rather than at connect.
                    if( !session.started ) {
                        session.started = true;
                        for( DccListener l : notifiers ) {
                            l.onStart( session.id, session.filePath );
                        }
                    }

                    writer.write( copyBuffer, 0, readBytes );
                    writer.flush();
                    // The running total is built on session.bytesTransferred, so a resume offset
                    // is carried into every ack.
                    successfulBytesRead = session.bytesTransferred;
                    successfulBytesRead += readBytes;
                    session.bytesTransferred = successfulBytesRead;
                    session.speedIntervalBytes += readBytes;

                    // The ack is the low 32 bits of the total in big-endian order. Example: 70,000
                    // = 0x00011170 gives the bytes 00 01 11 70.
                    ackBytes[0] = (byte) ((successfulBytesRead >> 24) & 0xFF);

                    ackBytes[1] = (byte) ((successfulBytesRead >> 16) & 0xFF);
                    ackBytes[2] = (byte) ((successfulBytesRead >> 8) & 0XFF);
                    ackBytes[3] = (byte) (successfulBytesRead & 0xFF);

                    long receiveTime = System.currentTimeMillis();

                    // Acknowledges every block read, as the sender waits for each acknowledgement.
                    out.write( ackBytes );
                    out.flush();

                    // The speed is bytes in the current window divided by whole seconds elapsed,
                    // so under one second it yields 0 and the last speed is reused. Example:
                    // 600,000 bytes over 3,200 ms counts as 3 s, giving 200,000 bytes/s. The
                    // window resets after 5 s.
                    for( DccListener l : notifiers ) {
                        receiveTime = System.currentTimeMillis();
                        long interval = receiveTime - session.speedIntervalStart;
                        long totalIntervalSeconds = (interval / 1000);
                        long averageSpeed = ((totalIntervalSeconds <= 0) ? 0 : (session.speedIntervalBytes / totalIntervalSeconds));
                        if( interval >= 5000 ) {
                            session.speedIntervalStart = receiveTime;
                            session.speedIntervalBytes = 0;
                        }
                        if( averageSpeed == 0 ) averageSpeed = session.lastSpeed;
                        session.lastSpeed = averageSpeed;
                        l.onProgress( session.id, session.filePath, session.bytesTransferred, session.fileSize, averageSpeed );
                    }

                    // A stop request is checked after each block; the socket is closed and the
                    // loop left, which also bypasses the failure and completion reports below.
                    if( session.stopped ) {
                        if( (session.socket != null) && session.socket.isConnected() ) {
                            AppUtils.closeQuietly( session.socket );
                        }
                        for( DccListener l : notifiers ) {
                            l.onStopped( session.id );
                        }
                        break;
                    }
                }

                if( !session.stopped ) {
                    // If the stream ends before fileSize is reached, the transfer counts as
                    // failed. Example: the sender closes at 90,000 of 100,000 bytes.
                    if( session.bytesTransferred < session.fileSize ) {
                        session.failed = true;
                        for( DccListener l : notifiers ) {
                            l.onFailure( session.id, session.filePath, session.bytesTransferred, session.fileSize );
                        }
                    }
                }
            } catch( Exception e ) {
                // Any I/O error, including a read timeout, ends here and marks the transfer
                // failed.
                session.failed = true;
                Log.e( LOG_TAG, e.getMessage(), e );
                for( DccListener l : notifiers ) {
                    l.onFailure( session.id, session.filePath, session.bytesTransferred, session.fileSize );
                }
            } finally {
                // Every stream and the socket are closed whatever the outcome; an unopened one is
                // still null here.
                AppUtils.closeQuietly( writer );
                AppUtils.closeQuietly( out );
                AppUtils.closeQuietly( in );
                AppUtils.closeQuietly( session.socket );
            }

            // Completion is reported only when the transfer was neither stopped nor failed.
            if( !session.stopped && !session.failed ) {
                for( DccListener l : notifiers ) {
                    l.onCompletion( session.id, session.fileSize, (new File( fileName )).getName() );
                }
            }
        } else {
            ServerSocket s = null;
            long ipLong;

            BufferedOutputStream writer = null;
            BufferedInputStream in = null;
            BufferedInputStream receiptIn = null;

            try {
                final int bufferSize = 4096;
                final byte copyBuffer[] = new byte[bufferSize];
                final byte[] receiptBytes = new byte[4];

                // Port 0 lets the system choose a free port. If no peer connects within 60 s,
                // accept() throws and the send is reported as failed.
                s = new ServerSocket( 0 );
                s.setSoTimeout( 60000 );
                String ipAddress = DccSession.getLocalIpAddress();
                byte[] ipBytes = InetAddress.getByName( ipAddress ).getAddress();

                if( ipBytes.length == 4 ) {
                    long bigInt = 0;
                    long multiplier = 1;
                    for( int i = 3; i >= 0; i-- ) {
                        bigInt += ((ipBytes[i] + 256) % 256) * multiplier;
                        multiplier *= 256;
                    }

                    ipLong = bigInt;
                } else {
                    throw new IllegalArgumentException( "byte array must be of length 4" );
                }

                // The chosen port is stored in the session and registered before the listeners are
                // asked to send the offer.
                session.port = s.getLocalPort();
                DccSession.registerListenPort( session.port, ipAddress );

                ArrayList<DccListener> notifiers = session.listeners;
                for( DccListener l : notifiers ) {
                    l.sendDccSend( session.id, new File( session.filePath ).getName(), ipLong, session.fileSize );
                }

                session.socket = s.accept();
                session.socket.setSoTimeout( 60000 );
                session.startTime = System.currentTimeMillis();
                session.speedIntervalStart = System.currentTimeMillis();
                // After one peer is accepted, the listening socket is closed, so no second peer
                // can join.
                s.close();

                receiptIn = new BufferedInputStream( session.socket.getInputStream() );
                writer = new BufferedOutputStream( session.socket.getOutputStream() );

                in = new BufferedInputStream( new FileInputStream( session.filePath ) );
                int readBytes;
                session.bytesTransferred = 0;
                session.speedIntervalBytes = 0;

                while( (readBytes = in.read( copyBuffer, 0, bufferSize )) != -1 ) {
                    if( !session.started ) {
                        session.started = true;
                        for( DccListener l : notifiers ) {
                            l.onStart( session.id, session.filePath );
                        }
                    }

                    writer.write( copyBuffer, 0, readBytes );
                    writer.flush();

                    // After each block the sender waits for a 4-byte reply from the peer; its
                    // contents are not examined, and the 60 s timeout bounds the wait.
                    receiptIn.read( receiptBytes, 0, 4 );

                    long totalSize = session.bytesTransferred;
                    totalSize += readBytes;
                    session.bytesTransferred = totalSize;
                    session.speedIntervalBytes += readBytes;
                }

                for( DccListener l : notifiers ) {
                    l.onCompletion( session.id, session.fileSize, new File( session.filePath ).getName() );
                }
            } catch( Exception e ) {
                // Both setup errors, such as a non-IPv4 local address, and transfer errors end
                // here.
                session.failed = true;
                Log.e( LOG_TAG, "Error occurred: " + e.getMessage(), e );
                for( DccListener l : session.listeners ) {
                    l.onFailure( session.id, session.filePath, session.bytesTransferred, session.fileSize );
                }
            } finally {
                AppUtils.closeQuietly( s );
                AppUtils.closeQuietly( in );
                AppUtils.closeQuietly( writer );
                AppUtils.closeQuietly( receiptIn );
                AppUtils.closeQuietly( session.socket );
            }
        }
    }
}

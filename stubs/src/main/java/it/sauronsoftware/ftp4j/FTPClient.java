/*
 * Stand-in for ftp4j's FTPClient (ftp4j is not served): the members Home calls, handing on to
 * commons-net's FTPClient for the real transfer, in passive mode.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {
    public static final int TYPE_TEXTUAL = 1;
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private int type = TYPE_BINARY;

    public void setType(int type) {
        this.type = type;
    }

    public void connect(String host) throws IOException {
        ftp.connect(host);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new IOException("Connection refused: " + ftp.getReplyString());
        }
    }

    public void login(String username, String password) throws IOException {
        if (!ftp.login(username, password)) {
            throw new IOException("Login failed: " + ftp.getReplyString());
        }
        ftp.enterLocalPassiveMode();
        ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
    }

    public void changeDirectory(String path) throws IOException {
        if (!ftp.changeWorkingDirectory(path)) {
            throw new IOException("Cannot change directory: " + ftp.getReplyString());
        }
    }

    public void createDirectory(String path) throws IOException {
        if (!ftp.makeDirectory(path)) {
            throw new IOException("Cannot create directory: " + ftp.getReplyString());
        }
    }

    /** Stores the file under its own name in the current directory. */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        boolean done = false;
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                throw new IOException("Upload refused: " + ftp.getReplyString());
            }
            listener.started();
            byte[] buffer = new byte[8192];
            int length;
            try {
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    listener.transferred(length);
                }
            } finally {
                out.close();
            }
            if (!ftp.completePendingCommand()) {
                throw new IOException("Upload failed: " + ftp.getReplyString());
            }
            done = true;
        } finally {
            if (done) {
                listener.completed();
            } else {
                listener.failed();
            }
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }
}

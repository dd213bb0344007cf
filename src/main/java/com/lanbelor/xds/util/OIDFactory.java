/*
 * Builds unique object identifiers below a root and checks OID syntax. createUID hands a fresh
 * java.rmi.server.UID a DataOutput whose writeInt, writeLong and writeShort append the host
 * address (or the raw int on loopback), a formatted timestamp and a counter. isValidDicomOID adds
 * a 64-character limit on top of the state machine in isValidOID and nextState. The host address
 * is resolved once, in the static initializer.
 */
package com.lanbelor.xds.util;

import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class OIDFactory {

    /**
     * Prints one validity check, then shows that a Date rebuilt from its millisecond value prints
     * the same.
     */
    public static void main(String[] args) {
        System.out.println(OIDFactory.getInstance().isValidOID("120.12"));

        Date d = new Date();
        System.out.println(d);
        long millis = d.getTime();
        System.out.println(millis + "");
        d = new Date(millis);
        System.out.println(d);
    }

    private static OIDFactory instance = null;

    /**
     * If the host name can't be resolved, the loopback address is used, which makes writeInt
     * append the UID's int instead of an address.
     */
    private final static String IP;
static {
        String tmp;
        try {
            tmp = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            tmp = "127.0.0.1";
        }
        IP = tmp;
    }

    /**
     * Returns the shared OIDFactory instance.
     */
    public static OIDFactory getInstance() {
        // Double-checked locking, so only one instance is created even when threads race on the
        // first call.
        if (instance == null) {
            synchronized (OIDFactory.class) {
                if (instance == null)
                    instance = new OIDFactory();
            }
        }

        return instance;
    }

    /**
     * Constructs a new unique OID with default root and unique prefix.
     */
    public String newOID() {

        return createUID("1.2.40.0.13.1.1");

    }

    /**
     * Constructs a new unique OID below the given root.
     */
    public String newOID(String root) {

        return createUID(root);

    }

    private String createUID(String root) {
        // The capacity matches the 64-character limit checked below. The trailing '.' makes the
        // first appended field start a new arc.
        final StringBuffer sb = new StringBuffer(64).append(root).append('.');
        try {
            new UID().write(new DataOutput() {
                public void write(int b) {
                }

                public void write(byte[] b) {
                }

                public void write(byte[] b, int off, int len) {
                }

                public void writeBoolean(boolean v) {
                }

                public void writeByte(int v) {
                }

                public void writeShort(int v) {
                    sb.append('.').append(v & 0xFFFF);
                }

                public void writeChar(int v) {
                }

                // On loopback the int is masked to unsigned so no minus sign appears. Otherwise
                // the dotted address is appended and adds four arcs.
                public void writeInt(int v) {
                    if ("127.0.0.1".equals(IP))
                        sb.append(v & 0xFFFFFFFFL);
                    else
                        sb.append(IP);
                }

                public void writeLong(long v) {
                    // The timestamp becomes one 17-digit arc.
                    sb.append('.').append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(v)));
                }

                public void writeFloat(float v) {
                }

                public void writeDouble(double v) {
                }

                public void writeBytes(String s) {
                }

                public void writeChars(String s) {
                }

                public void writeUTF(String s) {
                }
            });
        } catch (IOException ex) {
            // should never happen !
            throw new RuntimeException(ex.toString());
        }
        // The length is only checked after building, so an over-long root still costs one UID.
        if (sb.length() > 64) {
            throw new IllegalArgumentException("Too long root prefix");
        }
        return sb.toString();
    }

    public boolean isValidDicomOID(String oid) {

        char[] chars = oid.toCharArray();
        if (chars.length > 64) {
            return false;
        } else {
            return isValidOID(oid);
        }
    }

    public boolean isValidOID(String oid) {
        char[] chars = oid.toCharArray();
        int state = 0; // start state
        // States: 0 expects the start of an arc, 1 is inside an arc that began with 1 to 9, 2
        // follows a lone '0', and -1 rejects.
        for (int i = 0; i < chars.length; i++) {
            if ((state = nextState(state, chars[i])) == -1) {
                return false;
            }
        }
        // Ending in state 0 means the string is empty or ends with '.', so "1.2." fails. "120.12"
        // ends in state 1 and passes.
        if (state == 0) {
            return false;
        }

        return true;
    }

    private int nextState(int state, char c) {
        switch (state) {
        case 0: // start state
            if (c > '0' && c <= '9')
                return 1; // in digit
            else {
                if (c == '0')
                    return 2; // in zero
                return -1;
            }
        // A non-digit falls through to case 2, where only '.' is accepted. "01" fails because
        // state 2 sees '1'.
        case 1: // in digit
            if (c >= '0' && c <= '9')
                return 1;
        case 2: // in zero
            if (c == '.')
                return 0;
        }
        return -1;
    }
}

package com.lanbelor.dicom.service.cfg;

/**
 * DICOM AE Settings
 *
 */
public class DcmConnectSettings {

    /**
     * These defaults stay in place only with the no-argument constructor. The full constructor
     * overwrites every field except PackPDVs.
     */
    private String ConnectionConfigName = "SpiritDcmConnectSettings";
    /**
     * The maximum number of simultaneous accepted connections/clients
     */
    private int MaxClients = 100;
    /**
     * specifies the timeout value in ms for received A-ASSOCIATE-RQ PDUs. The
     * default value 5000 ms = 5 seconds
     */
    private int RqTimeout = 5000;
    /**
     * specifies the timeout value in ms for waiting of responses of DIMSE
     * Requests. The default value 600000 ms = 10 minutes
     */
    private int DimseTimeout = 600000;
    /**
     * defines the delay in ms for closing the TCP connection by issuing a socket
     * close() call after an A-ABORT or A-RELEASE is sent.
     */
    private int SoCloseDelay = 500;
    /**
     * local default maximal PDU length
     */
    private int MaxPDULength = 16352;
    /**
     * local AcTimout - 5 sec
     */
    private int AcTimout = 5000;
    /*
     * buffer size
     */
    private int BufferSize = 512;

    /**
     * KONSTRUKTOR. Initialisation of all parameters
     */
    public DcmConnectSettings(String ConnectionConfigName, int MaxClients, int RqTimeout, int DimseTimeout, int SoCloseDelay,
            int MaxPDULength, int AcTimout, int BufferSize) {
        // Timeouts and the close delay are taken as milliseconds. They are stored as given,
        // without any range check.
        this.ConnectionConfigName = ConnectionConfigName;
        this.MaxClients = MaxClients;
        this.RqTimeout = RqTimeout;
        this.DimseTimeout = DimseTimeout;
        this.SoCloseDelay = SoCloseDelay;
        this.MaxPDULength = MaxPDULength;
        this.AcTimout = AcTimout;
        this.BufferSize = BufferSize;
    }

    /**
     * KONSTRUKTOR. Keeps the default values
     */
    public DcmConnectSettings() {
    }

    /**
     * Neither constructor sets this, so it stays false until setPackPDVs is called.
     */
    private boolean PackPDVs = false;

    public int getAcTimout() {
        return AcTimout;
    }

    /**
     * The setters store values unchanged, so a zero or negative timeout or size passes through as
     * given.
     */
    public void setAcTimout(int acTimout) {
        AcTimout = acTimout;
    }

    public int getBufferSize() {
        return BufferSize;
    }

    public void setBufferSize(int bufferSize) {
        BufferSize = bufferSize;
    }

    public String getConnectionConfigName() {
        return ConnectionConfigName;
    }

    public void setConnectionConfigName(String connectionConfigName) {
        ConnectionConfigName = connectionConfigName;
    }

    public int getDimseTimeout() {
        return DimseTimeout;
    }

    public void setDimseTimeout(int dimseTimeout) {
        DimseTimeout = dimseTimeout;
    }

    public int getMaxClients() {
        return MaxClients;
    }

    public void setMaxClients(int maxClients) {
        MaxClients = maxClients;
    }

    public int getMaxPDULength() {
        return MaxPDULength;
    }

    public void setMaxPDULength(int maxPDULength) {
        MaxPDULength = maxPDULength;
    }

    public boolean isPackPDVs() {
        return PackPDVs;
    }

    public void setPackPDVs(boolean packPDVs) {
        PackPDVs = packPDVs;
    }

    public int getRqTimeout() {
        return RqTimeout;
    }

    public void setRqTimeout(int rqTimeout) {
        RqTimeout = rqTimeout;
    }

    public int getSoCloseDelay() {
        return SoCloseDelay;
    }

    public void setSoCloseDelay(int soCloseDelay) {
        SoCloseDelay = soCloseDelay;
    }

    public String toString() {
        // Each value goes on its own CRLF-terminated line after a leading blank line, so the block
        // stands apart in log output.
        StringBuffer sb = new StringBuffer("\r\n------------------------ DcmConnectSettings ------------------------\r\n");
        sb.append("ConnectionConfigName = " + this.ConnectionConfigName + "\r\n");
        sb.append("MaxClients = " + this.MaxClients + "\r\n");
        sb.append("RqTimeout = " + this.RqTimeout + "\r\n");
        sb.append("DimseTimeout = " + this.DimseTimeout + "\r\n");
        sb.append("SoCloseDelay = " + this.SoCloseDelay + "\r\n");
        sb.append("MaxPDULength = " + this.MaxPDULength + "\r\n");
        sb.append("AcTimout = " + this.AcTimout + "\r\n");
        sb.append("BufferSize = " + this.BufferSize + "\r\n");
        sb.append("PackPDVs = " + this.PackPDVs + "\r\n");

        return sb.toString();
    }

}

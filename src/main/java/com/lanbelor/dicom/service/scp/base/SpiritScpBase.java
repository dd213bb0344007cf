/*
 * Runs a DICOM acceptor on one port and routes incoming DIMSE requests to service handles chosen
 * per called AE title and SOP class. init wires the dcm4che server, handler, socket factory and
 * timeouts from the settings. It also installs a filter that admits only called AE titles having
 * their own sub-policy. bindServiceForAet creates that sub-policy on first use, adds presentation
 * contexts and records the handle. The shared service registry points every bound SOP class at
 * this object, whose c_ and n_ overrides find the real handle through handleFor. start picks a
 * plain or TLS server socket factory and starts listening.
 */
package com.lanbelor.dicom.service.scp.base;

import com.lanbelor.configuration.dicom.dataobjects.DicomTransferCapabilities;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.cfg.DcmSSLSettings;
import com.lanbelor.dicom.service.cfg.DcmScpServiceCfg;
import com.lanbelor.dicom.service.cfg.ScpBaseSettings;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.lanbelor.dicom.service.util.SpiritAssocLog;
import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

import org.dcm4che.data.Command;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.AETFilter;
import org.dcm4che.net.AcceptorPolicy;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.AssociationFactory;
import org.dcm4che.net.AssociationListener;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.DcmServiceRegistry;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.PDU;
import org.dcm4che.server.DcmHandler;
import org.dcm4che.server.Server;
import org.dcm4che.server.ServerFactory;
import org.dcm4che.util.HandshakeFailedEvent;
import org.dcm4che.util.HandshakeFailedListener;

/**
 * Base dicom scp server 
 */

public class SpiritScpBase extends DcmServiceBase implements AssociationListener, HandshakeCompletedListener,
        HandshakeFailedListener
{

    private ServerFactory sf = ServerFactory.getInstance();

    private AssociationFactory af = AssociationFactory.getInstance();

    /**
     * The acceptor policy created here is replaced in init before any setting is applied to it;
     * the service registry is kept and shared by all called AE titles.
     */
    private DcmHandler handler = sf.newDcmHandler( af.newAcceptorPolicy(), af.newDcmServiceRegistry() );

    private Server server = sf.newServer( handler );

    /**
     * Created in init; its SSL helper reports handshake results back to this object, and in start
     * its key store decides whether the server socket uses TLS.
     */
    private DcmSrvSocketFac sockFac = null;

    private ScpBaseSettings scpSettings;

    private DcmSSLSettings sslSettings;

    private DcmConnectSettings connectSettings;

    private String deviceName = "";

    /**
     * Maps calledAet + service name, joined with no separator ("ARCH" and "C-Store" give
     * "ARCHC-Store"), to the handle; used to refuse a second binding and by
     * getHandleForAetService.
     */
    private HashMap serviceControlMap = new HashMap();

    /** The handle bound for a called AET and a SOP class, under calledAet + "/" + SOP class UID. */
    private HashMap serviceForAetSopClassMap = new HashMap();

    public SpiritScpBase( String deviceName, ScpBaseSettings scpSettings,
            DcmSSLSettings sslSettings, DcmConnectSettings connectSettings ) throws Exception
    {
        init( deviceName, scpSettings, sslSettings, connectSettings );
    }

    /**
     * Order matters: listeners and TLS setup come first, then server and handler settings. The
     * acceptor policy is replaced before its PDU length and called-AET filter are set, because
     * those settings live on the new policy object.
     */
    private void init( String deviceName, ScpBaseSettings scpSettings, DcmSSLSettings sslSettings,
            DcmConnectSettings connectSettings ) throws Exception
    {
        this.scpSettings = scpSettings;
        this.sslSettings = sslSettings;
        this.connectSettings = connectSettings;
        this.deviceName = deviceName;

        sockFac = new DcmSrvSocketFac();
        sockFac.getSsl().addHandshakeFailedListener( this );
        sockFac.getSsl().addHandshakeCompletedListener( this );
        // Cipher suites without SSL settings are rejected with an exception; SSL settings without
        // cipher suites skip the TLS setup here.
        if ( sslSettings == null )
        {
            if ( scpSettings.getCipherSuites() != null )
                throw new Exception( "init " + scpSettings.getScpName()
                        + " ?? DcmSSLSettings null but CipherSuites on ScpBaseSettings not null ??" );
        }
        if ( scpSettings.getCipherSuites() != null )
        {
            System.out.println( "init SSLSettings " );
            sockFac.initTLSConf( sslSettings );
        }

        server.addHandshakeFailedListener( this );
        server.addHandshakeCompletedListener( this );

        server.setPort( scpSettings.getPort() );

        server.setMaxClients( connectSettings.getMaxClients() );

        handler.addAssociationListener( this );
        handler.setRqTimeout( connectSettings.getRqTimeout() );

        handler.setDimseTimeout( connectSettings.getDimseTimeout() );

        handler.setSoCloseDelay( connectSettings.getSoCloseDelay() );

        handler.setPackPDVs( connectSettings.isPackPDVs() );

        handler.setAcceptorPolicy( af.newAcceptorPolicy() );
        handler.getAcceptorPolicy().setMaxPDULength( connectSettings.getMaxPDULength() );

        // Verification SOP class (C-ECHO) handled by this instance
        handler.getDcmServiceRegistry().unbind( "1.2.840.10008.1.1" );
        // The unbind just above makes this binding replace any Verification handler the registry
        // already held.
        handler.getDcmServiceRegistry().bind( "1.2.840.10008.1.1", this );

        // A called AE title passes only if initCalled has stored a sub-policy for it, which
        // bindServiceForAet does; unknown titles are logged as a warning and the association is
        // refused.
        AETFilter calledAETFilter = new AETFilter()
        {
            public boolean accept( String aet )
            {
                if ( handler.getAcceptorPolicy().getPolicyForCalledAET( aet ) != null )
                {
                    System.out.println( "calledAETFilter accept aet >" + aet );
                    return true;
                }
                else
                {
                    System.out.println( "calledAETFilter ! accept aet >" + aet );
                    SpiritLog log = new SpiritLog( new Action( "called-AE-title-not-recognized" ), aet
                            + "( called-AE-title-not-recognized )", "SpiritScpBase", SpiritScpBase.this.deviceName );
                    log.addWarn( aet + "( called-AE-title-not-recognized )" );
                    log.log();
                    return false;
                }
            }
        };
        handler.getAcceptorPolicy().setCalledAETFilter( calledAETFilter );

    }

    /**
     * Binding the same service name twice on one called AET throws, while the same service on
     * another AET is allowed. For example, "C-Store" on "ARCH" stores key "ARCHC-Store", and a
     * second identical call throws.
     */
    public void bindServiceForAet( String calledAet, DcmScpServiceCfg dcmServiceCfg, DcmServiceBase serviceHandle,
            SpiritLog log ) throws Exception
    {
        if ( serviceControlMap.containsKey( calledAet + dcmServiceCfg.getServiceName() ) )
        {
            throw new Exception( "service " + dcmServiceCfg.getServiceName() + " already added on calledAET "
                    + calledAet + " unbind before !!!" );
        }
        serviceControlMap.put( calledAet + dcmServiceCfg.getServiceName(), serviceHandle );
        log.addInfo( "SpiritScpBase.bindServiceForAet >" + calledAet + ", service >" + dcmServiceCfg.getServiceName() );

        // A sub-policy is created only for the first service bound to a called AET; later services
        // add their presentation contexts to that same sub-policy.
        AcceptorPolicy ap = handler.getAcceptorPolicy().getPolicyForCalledAET( calledAet );

        if ( ap == null )
        {
            ap = initCalled( calledAet, dcmServiceCfg.getAllowedCalling(), log );
        }

        DcmServiceRegistry serviceRegistry = handler.getDcmServiceRegistry();

        ArrayList listTC = dcmServiceCfg.getListTransferCapabilities();
        // Each capability adds a presentation context to this AET's sub-policy, made of the SOP
        // class UID and its accepted transfer syntaxes. It also maps "calledAet/UID" to the
        // handle, so a SOP class repeated for the same AET keeps the handle bound last.
        for ( int i = 0; i < listTC.size(); i++ )
        {
            String sopC = ( (DicomTransferCapabilities) listTC.get( i ) ).getDicomSOPClass();
            log.addFine( "add TransferCapabilities >" + ( (DicomTransferCapabilities) listTC.get( i ) ).getCN()
                    + " to " + calledAet + ", " + dcmServiceCfg.getServiceName() );

            ap.putPresContext( sopC, ( (DicomTransferCapabilities) listTC.get( i ) ).getDicomTransferSyntax() );
            // The service registry is shared by all called AETs, so the SOP class is bound to this
            // instance, which hands each request on to the handle bound for its called AET.
            serviceForAetSopClassMap.put( calledAet + "/" + sopC, serviceHandle );
            serviceRegistry.bind( sopC, this );

        }

    }

    /**
     * Uses the same concatenated key as bindServiceForAet; returns null for an AET and service
     * pair that was never bound.
     */
    public DcmServiceBase getHandleForAetService( String calledAet, String service )
    {
        return (DcmServiceBase) serviceControlMap.get( calledAet + service );
    }

    /**
     * Returns the existing sub-policy if there is one. Otherwise it builds one for calledAet, adds
     * the allowed calling titles one by one (a null array goes to setCallingAETs as is) and stores
     * it. Storing it is what makes the called-AET filter accept that title.
     */
    private AcceptorPolicy initCalled( String calledAet, String[] allowedCallingAet, SpiritLog log )
    {
        AcceptorPolicy pol = handler.getAcceptorPolicy().getPolicyForCalledAET( calledAet );

        if ( pol == null )
        {
            pol = af.newAcceptorPolicy();
            pol.addCalledAET( calledAet );
            if ( allowedCallingAet == null )
            {
                pol.setCallingAETs( allowedCallingAet );
            }
            else
            {
                for ( int i = 0; i < allowedCallingAet.length; i++ )
                {
                    pol.addCallingAET( allowedCallingAet[i] );
                }
            }
            handler.getAcceptorPolicy().putPolicyForCalledAET( calledAet, pol );
        }
        return pol;

    }

    public void start( SpiritLog log ) throws Exception
    {
        log.addInfo( "############ START SpiritScpBase :" + scpSettings );
        log.addFine( "ConnectSettings >" + connectSettings );
        log.addFine( "SslSettings >" + sslSettings );

        // Without a key store the server listens on a plain default socket; otherwise it uses the
        // SSL helper's factory limited to the configured cipher suites.
        if ( sockFac.getKeyStore() == null )
        {
            server.setServerSocketFactory( ServerSocketFactory.getDefault() );
        }
        else
        {
            server.setServerSocketFactory( sockFac.getSsl().getServerSocketFactory( scpSettings.getCipherSuites() ) );
        }
        server.start();
        log.addInfo( "DcmSrv :" + scpSettings.getScpName() + " started .." );
    }

    public void stop( SpiritLog log ) throws Exception
    {
        log.addInfo( "############ STOP SpiritScpBase :" + scpSettings );
        log.addFine( "ConnectSettings >" + connectSettings );
        log.addFine( "SslSettings >" + sslSettings );

        server.stop();
    }

    @Override
    public void closed( Association arg0 )
    {

    }

    /**
     * Writes out the SpiritAssocLog stored on the association under that property name, if one was
     * set, so its collected entries are logged as the association closes.
     */
    @Override
    public void closing( Association assoc )
    {
        SpiritAssocLog log = (SpiritAssocLog) assoc.getProperty( "SpiritAssocLog" );
        if ( log != null )
        {
            log.log();
        }
    }

    @Override
    public void error( Association arg0, IOException arg1 )
    {

    }

    @Override
    public void received( Association arg0, Dimse arg1 )
    {

    }

    @Override
    public void received( Association arg0, PDU arg1 )
    {

    }

    @Override
    public void write( Association arg0, Dimse arg1 )
    {

    }

    @Override
    public void write( Association assoc, PDU arg1 )
    {

        // state 8: awaiting write of release response
        if ( assoc.getState() == 8 )
        {
            System.out.println( "AWAITING_WRITE_REL_RP.... " );

        }

    }

    /**
     * TLS outcomes from both the socket factory and the server end up here and are only printed to
     * standard error.
     */
    @Override
    public void handshakeCompleted( HandshakeCompletedEvent event )
    {
        System.err.println( "handshakeCompleted >" + scpSettings.getScpName() + "\nsocket >" + event.getSocket()
                + "\n CipherSuite >" + event.getCipherSuite() );
    }

    public void handshakeFailed( HandshakeFailedEvent event )
    {
        System.err.println( "handshakeFailed >" + scpSettings.getScpName() + "\nsocket >" + event.getSocket()
                + "\n Message >" + event.getException().getMessage() );
    }

    public void newActiveAssociation( Association arg0, PDU arg1 )
    {

    }

    /**
     * The handle bound for the called AET of the association and the SOP class of the request, or
     * null when that AET has none for it.
     */
    private DcmServiceBase handleFor( ActiveAssociation assoc, Dimse rq )
    {
        Command cmd = rq.getCommand();
        String cuid = cmd.getAffectedSOPClassUID() != null ? cmd.getAffectedSOPClassUID() : cmd.getRequestedSOPClassUID();
        return (DcmServiceBase) serviceForAetSopClassMap.get( assoc.getAssociation().getCalledAET() + "/" + cuid );
    }

    /**
     * Each DIMSE override below delegates to the handle bound for the called AET and SOP class,
     * and otherwise falls back to the inherited DcmServiceBase handling. handleFor runs twice,
     * once to test and once to call.
     */
    public void c_echo( ActiveAssociation assoc, Dimse rq ) throws IOException
    {
        if ( handleFor( assoc, rq ) == null ) super.c_echo( assoc, rq );
        else handleFor( assoc, rq ).c_echo( assoc, rq );
    }

    public void c_store( ActiveAssociation assoc, Dimse rq ) throws IOException
    {
        if ( handleFor( assoc, rq ) == null ) super.c_store( assoc, rq );
        else handleFor( assoc, rq ).c_store( assoc, rq );
    }

    public void c_find( ActiveAssociation assoc, Dimse rq ) throws IOException
    {
        if ( handleFor( assoc, rq ) == null ) super.c_find( assoc, rq );
        else handleFor( assoc, rq ).c_find( assoc, rq );
    }

    /**
     * The N-operations reach classes bound literally in DcmServiceCfg, such as MPPS and storage
     * commitment; with no handle bound for the AET they get the inherited handling.
     */
    public void n_create( ActiveAssociation assoc, Dimse rq ) throws IOException
    {
        if ( handleFor( assoc, rq ) == null ) super.n_create( assoc, rq );
        else handleFor( assoc, rq ).n_create( assoc, rq );
    }

    public void n_set( ActiveAssociation assoc, Dimse rq ) throws IOException
    {
        if ( handleFor( assoc, rq ) == null ) super.n_set( assoc, rq );
        else handleFor( assoc, rq ).n_set( assoc, rq );
    }

    public void n_action( ActiveAssociation assoc, Dimse rq ) throws IOException
    {
        if ( handleFor( assoc, rq ) == null ) super.n_action( assoc, rq );
        else handleFor( assoc, rq ).n_action( assoc, rq );
    }

    public void n_event_report( ActiveAssociation assoc, Dimse rq ) throws IOException
    {
        if ( handleFor( assoc, rq ) == null ) super.n_event_report( assoc, rq );
        else handleFor( assoc, rq ).n_event_report( assoc, rq );
    }

    /**
     * Answers Verification for this instance: writes one log entry naming the calling and called
     * AE titles together with the request and response command, then sets the success status.
     */
    protected void doCEcho( ActiveAssociation activeAssoc, Dimse rq, Command rspCmd ) throws IOException,
            DcmServiceException
    {

        Association assoc = activeAssoc.getAssociation();
        SpiritLog log = new SpiritLog( Action.CECHO, new StringBuilder().append( "Dicom Echo from " ).append(
                activeAssoc.getAssociation().getCallingAET() ).append( " to " ).append( "" ).append(
                activeAssoc.getAssociation().getCalledAET() ).toString(), "SpiritScpBase", deviceName );

        log.addInfo( "Dicom c-echo Command : " + rspCmd );
        log.addInfo( "Dicom c-echo Dimse : " + rq );
        log.addInfo( "Dicom c-echo assoc : " + assoc );

        log.log();
        // Status (0000,0900) = Success
        rspCmd.putUS( Tags.Status, 0 );

    }
}

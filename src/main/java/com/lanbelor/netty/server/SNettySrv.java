package com.lanbelor.netty.server;

import com.lanbelor.netty.server.handler.SNettyBaseHandler;
import com.lanbelor.netty.server.handler.SNettyChannelUpstreamWrapper;
import com.lanbelor.netty.server.monitoring.BaseMonitorExecuters;
import com.lanbelor.netty.server.monitoring.snmp.SNMPReceiver;
import com.lanbelor.netty.server.monitoring.sys.SysMonitor;
import com.lanbelor.netty.server.throttle.ThrottleImpl;
import com.lanbelor.netty.ssl.ProxySSLContextFactory;
import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.CodeMapper;
import com.lanbelor.xds.codes.mapping.ProxyCodeMapper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.jboss.netty.bootstrap.Bootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBufferFactory;
import org.jboss.netty.buffer.DirectChannelBufferFactory;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.ClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerBossPool;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioWorkerPool;
import org.jboss.netty.logging.InternalLoggerFactory;
import org.jboss.netty.logging.Log4JLoggerFactory;

/**
 * <p>Basisklasse für alle NettyServer
 *
 */
public abstract class SNettySrv {

  /** Log this class */
  private Logger logger = null;
  /** the list of all retrieved configurations */
  private ArrayList<SNettySrv> servers = new ArrayList<SNettySrv>();
  /** snmpReceivers if found in ProxyConfig */
  private ArrayList<SNMPReceiver> snmpReceivers = new ArrayList<SNMPReceiver>();

  /** vector of all open channels , is used to stop and unbind any tcp connection */
  private ChannelGroup channelGroup = null;
  /** factory of the server socket */
  private NioServerSocketChannelFactory srvSocketFac = null;
  private NioServerBossPool bossPool = null;
  /** worker pool of the accepted connections, made at the first bind and kept for later binds */
  private NioWorkerPool workerPool = null;
  /** tcp server config */
  private CodeMap mapCfg = null;
  /** name of the Server - name of the map without '_' + baseName */
  private String name = null;
  /** log the stream - this config is used by application specific handlers */
  private boolean logStream = false;
  /** Paket als Hexdump ausgeben ?? */
  private boolean hexDump = false;
  /** Paket als Bytedump ausgeben ?? */
  private boolean byteDump = false;
  /** the InetSocketAddress with the local server port and local server bind address */
  private InetSocketAddress serverInet = null;
  /** the context of the SSL for server certificates */
  private ProxySSLContextFactory serverSSLContextFac = null;
  /** factory for all client channels factories */
  private ClientSocketChannelFactory clientSocketChannelFac = null;
  /** default read timeout in the receive channel - in ms */
  private int defaultReadWriteTimout = -1;
  /** time to wait for a tcp connect in ms */
  private int connectTimeout = 1000;
  /** port to listen on - loaded from config */
  private int port = -1;
  /** bind address if supported - loaded from config */
  private String bindAddress = null;
  /** shall bindInetToServerBootstrap called automatic on server startup ? */
  private boolean bindOnStartup = true;
  /** my inet address */
  private static InetAddress localhost = null;
  /** the ServerBootstrap of the Server */
  private ServerBootstrap sBoot = null;

  /**
   * The bound listening channel; null while unbound.
   */
  private Channel serverChannel = null;

  /** set worker thread in Netty - default is 2 threads per CPU - if -1 default to this */
  private int maxWorkerThread = -1;

  /**
   * The tcpServerConfig map whose options are applied to the ServerBootstrap.
   */
  private CodeMap mServerCfg = null;
  /** connect to all targets in ChannelStateEvent channelOpen in the handler, this is the old mode connect even if no msg was received - default is FALSE */
  private boolean connectOnChannelOpen = false;
  /** is used to read the right ServerCfg from ProxyConfig */
  private String baseName = "SNettySrv";

  /**
   * Requires sslServerConfig; initServer throws otherwise.
   */
  private boolean useStartTLS = false;
  
  /** instance of this (e.g. XDSRegistryGate or TestClient) extending SNettySrv to create instances from SNettySrv */
  private SNettySrv instanceHandle = null;
  
  /**
   * Null for servers with running == false, since initServer returns before creating it.
   */
  private ThrottleImpl throttleImpl;

  /**
   * Constructor with given 'basename' in the codemap AND handler instance
   *  
   * @param instanceHandle
   * @param baseName
   */
  protected SNettySrv(final SNettySrv instanceHandle, final String baseName)  {
    // baseName names the logger and is the suffix used to find this server type's config maps.
    this.instanceHandle = instanceHandle;
    this.baseName = baseName;
    logger = Logger.getLogger("com.lanbelor.netty.server." + baseName);
  }
  
  /**
   * Constructor with given 'basename' in the codemap
   *  
   * @param baseName
   */
  protected SNettySrv(final String baseName)  {
    this.baseName = baseName;
    logger = Logger.getLogger("com.lanbelor.netty.server." + baseName);
  }

  /**
   * Constructor with 'basename' SNettySrv in the codemap
   */
  protected SNettySrv() {
    // baseName still holds its initializer "SNettySrv" here, since field initializers run before
    // the constructor body.
    logger = Logger.getLogger("com.lanbelor.netty.server." + baseName);
  }
  
  /**
   * create a new server instance
   */
  protected abstract SNettySrv newInstance() throws Exception;

  /**
   * Makes this object the handle that owns the shared server and SNMP receiver lists.
   */
  protected void initInstance() throws Exception {
    this.instanceHandle = this;
  }
  
  /**
   * Init the server from its config, without binding it
   */
  protected void initServer(final CodeMap mapCfg) throws Exception {
    try {
      if (instanceHandle == null) {
        throw new Exception("NO instanceHandle provided");
      }
      
      this.mapCfg = mapCfg;
  
      // The map name with "_" + baseName removed becomes the server name, e.g. "Main_SNettySrv"
      // with baseName "SNettySrv" gives "Main". replaceAll treats baseName as a regular
      // expression, so regex characters in it change what is removed.
      name = mapCfg.getName().replaceAll("_" + baseName + "", "");
      channelGroup = new DefaultChannelGroup(mapCfg.getName());
      
      String ccName = null;
      
      // A server with running == false returns here before it is added to the server list, so
      // startServers never binds it and stopServers never unbinds it; its throttleImpl stays null.
      if (!CMUtil.getCIValueBool(mapCfg, "running", true)) {
        logger.info("init - " + name + " - running == FALSE DO not start !");
        return;
      }
      
      // The overall connection limit is applied only while the shared list is still empty, so only
      // the first server to get this far sets it. A missing GlobalGateCfg map leaves the limit
      // untouched.
      if (instanceHandle.servers.size() == 0) {
        // init global GATE throttle if available exist only per JVM instance 
        CodeMap cm = ProxyCodeMapper.getCodeMapper().getCodeMap("GlobalGateCfg");
        if (cm != null) {
          ThrottleImpl.setOverallConnectionLimit(cm.getCIValueInt("overallConcurrentConnectionLimit", 0));
        }
      }
      
      ccName = mapCfg.getCIValue("throttleCfg", null);
      if (ccName != null) {
        throttleImpl = new ThrottleImpl(ProxyCodeMapper.getCodeMapper().getCodeMapNotNull(ccName), this.name);
      } else {
        throttleImpl = new ThrottleImpl();
      }
      
      // From here on the server is in the shared list. If a later step throws, startServers
      // catches it and calls stopServers, which then also unbinds this half-initialized server.
      instanceHandle.servers.add(this);
  
      connectOnChannelOpen = CMUtil.getCIValueBool(mapCfg, "connectOnChannelOpen", false);
      // port has no default; the other settings below fall back to defaults.
      port = CMUtil.getCINotNullInt(mapCfg, "port");
      bindAddress = CMUtil.getCIValue(mapCfg, "bindAddress", null);
      bindOnStartup = CMUtil.getCIValueBool(mapCfg, "bindOnStartup", true);
      maxWorkerThread = CMUtil.getCIValueInt(mapCfg, "maxWorkerThread", -1);
  
      // add Netty debug parameter for channel open
      System.getProperties().put("org.jboss.netty.debug", "true");
      InternalLoggerFactory.setDefaultFactory(new Log4JLoggerFactory());
  
      // -1 means "use the default": 2 workers per processor, e.g. 4 processors give 8 worker
      // threads.
      if (maxWorkerThread == -1) {
        logger.info("init - maxWorkerThread '" + maxWorkerThread + "', use DEFAULT - availableProcessors '" + Runtime.getRuntime().availableProcessors() + " * 2'");
        maxWorkerThread = Runtime.getRuntime().availableProcessors() * 2;
      }
      
      logStream = CMUtil.getCIValueBool(mapCfg, "logStream", false);
      hexDump = CMUtil.getCIValueBool(mapCfg, "hexDump", false);
      byteDump = CMUtil.getCIValueBool(mapCfg, "byteDump", false);
      connectTimeout = CMUtil.getCIValueInt(mapCfg, "connectTimeout", 1000);
      useStartTLS = CMUtil.getCIValueBool(mapCfg, "useStartTLS", false);
      // After init the value is 3000 ms unless configured. The -1 in the field initializer only
      // holds before initServer runs.
      defaultReadWriteTimout = CMUtil.getCIValueInt(mapCfg, "defaultReadWriteTimout", 3000);
      boolean runMonitor = CMUtil.getCIValueBool(mapCfg, "runMonitor", false);
      
      SysMonitor.setUseUpTimeSo(CMUtil.getCIValueBool(mapCfg, "useSoForUpTime", false));
      
      if (runMonitor) {
        // start the system monitor
        SysMonitor.getInstance().start(true, true);
      }
      
      logger.info("init - bindOnStartup :" + bindOnStartup + ", bindAddress :" + bindAddress + ", port :" + port + ", workerThreads '" + maxWorkerThread + "', availableProcessors '"
          + Runtime.getRuntime().availableProcessors());
      
      // Configure the server.
      mServerCfg = ProxyCodeMapper.getCodeMapper().getCodeMapNotNull(CMUtil.getCINotNull(mapCfg, "tcpServerConfig"));
      
      if (logger.isTraceEnabled()) {
        logger.trace("ProxyConfig :");
        logger.trace(mapCfg);
        logger.trace("tcpServerConfig :");
        logger.trace(mServerCfg);
      }
      
      ccName = CMUtil.getCIValue(mapCfg, "sslServerConfig", null);
      
      logger.debug("init - sslServerConfig found :" + ccName);
    
      if (ccName != null) {
        CodeMap sslConfig = ProxyCodeMapper.getCodeMapper().getCodeMapNotNull(ccName);
        serverSSLContextFac = new ProxySSLContextFactory(false, sslConfig);
      }
      
      // StartTLS needs the server SSL factory, so sslServerConfig must also be configured.
      if (useStartTLS && serverSSLContextFac == null) {
        throw new Exception("Unable to useStartTLS if serverSSLContextFac == null - please configure also  sslServerConfig!");
      }
  
      // Configure the client.
      Executor executor = Executors.newCachedThreadPool();
      clientSocketChannelFac = new NioClientSocketChannelFactory(executor, executor);
    
      BaseMonitorExecuters.startStopMonitor.serverInit(this);
    } catch (Exception e) {
      BaseMonitorExecuters.startStopMonitor.serverInitFailed(this, e);
      throw e;
    }
  }

  /**
   * Bind the InetSocketAddress to the ServerBootstrap
   */
  protected void bindInetToServerBootstrap() throws Exception {
    try {
      // Start time of the bind, used for the elapsed milliseconds in the log.
      long start = System.currentTimeMillis();
      
      // A null bindAddress binds the port on all interfaces of the host.
      if (bindAddress == null) {
        logger.debug("bindInetToServerBootstrap - bind server '" + getName() + "' to all devices of host :" + localhost.getHostName() + ", bindAddress :" + bindAddress + ", port :" + port);
        serverInet = new InetSocketAddress(port);
      } else {
        logger.debug("bindInetToServerBootstrap - bind server '" + getName() + "' to specific inet - host :" + localhost.getHostName() + ", bindAddress :" + bindAddress + ", port :" + port);
        // The socket address keeps the bytes of bindAddress but carries the local host name as its
        // label. localhost must already be set by startServers, here and in the debug logs above.
        serverInet = new InetSocketAddress(InetAddress.getByAddress(localhost.getHostName(), InetAddress.getByName(bindAddress).getAddress()), port);
      }
      
      // is server already bound ? 
      if (channelGroup.size() > 0) {
        logger.warn("bindInetToServerBootstrap - bind server '" + getName() + "' already bound !");
        return;
      }
      
      // Each bind creates a new boss pool. The worker pool keeps the connections that outlive an
      // unbind, so it is made once and reused by later binds.
      Executor executor = Executors.newCachedThreadPool();
  
      // the boss pool runs on this executor, and so does the worker pool made at the first bind
      bossPool = new NioServerBossPool(executor, 1);
      if (workerPool == null) {
        workerPool = new NioWorkerPool(executor, maxWorkerThread);
      }
      srvSocketFac = new NioServerSocketChannelFactory(
          bossPool,
          workerPool);
  
      // ServerBootstrap with the configured srvSocketFactory
      sBoot = new ServerBootstrap(srvSocketFac);
      
      // adjust sBoot with global config Parameter
      applyServerOptionsToBootstrap(sBoot, mServerCfg);
      
      // Create the specific PipelineFactory and apply them to the ServerBootstrap
      sBoot.setPipelineFactory(new WelnoTraPipelineFactory(this));
  
      // Bind and keep the server channel
      serverChannel = sBoot.bind(serverInet);
  
      // remember all open channels for easy close
      channelGroup.add(serverChannel);
  
      logger.info("******************************************************************************************************");
      logger.info("bindInetToServerBootstrap '" + name + "' bound to '" + serverInet + "', done in :" + (System.currentTimeMillis() - start) + ".ms");
      logger.info("******************************************************************************************************\n\n");
      BaseMonitorExecuters.startStopMonitor.serverBind(this);
    } catch (Exception e) {
      // Bind failures are reported to the monitors and then rethrown.
      BaseMonitorExecuters.startStopMonitor.serverBindFailed(this, e);
      throw e;
    }
  }

  /**
   * <p>base handlers of the channel pipeline of this server
   *
   * @throws Exception
   * 
   * @return
   */
  protected ArrayList<SNettyChannelUpstreamWrapper> completeInitPipeline() throws Exception {
    ArrayList<SNettyChannelUpstreamWrapper> list = new ArrayList<SNettyChannelUpstreamWrapper>();
    // Subclasses override this to add their handlers. The base handler comes first in the list.
    list.add(new SNettyChannelUpstreamWrapper(new SNettyBaseHandler(this), "SNettyBaseHandler"));
    return list;
  }

  /**
   * unbind the InetSocketAddress from the ServerBootstrap and remove it from further incoming connections
   */
  protected void unbindInetFromServerBootstrap() throws Exception {
    try {
      long start = System.currentTimeMillis();
      
      logger.debug("unbindInetFromServerBootstrap - server '" + getName() + "', host :" + localhost.getHostName() + ", bindAddress :" + bindAddress + ", port :" + port);
      
      // close the channel    
      if (serverChannel != null) {
        logger.trace("unbindInetFromServerBootstrap - server '" + getName() + "', serverChannel close");
        serverChannel.close();
        // the closed port is let go only when the boss's selector wakes: stop the boss, so the port is free on return
        bossPool.shutdown();
      } else {
        logger.trace("unbindInetFromServerBootstrap - server '" + getName() + "', serverChannel is null");
      }
      
      // close all open channels of the server
      if (channelGroup != null) {
        logger.trace("unbindInetFromServerBootstrap - server '" + getName() + "', channelGroup close");
        channelGroup.close();
        // Removing the server channel from the group keeps the "already bound" check in
        // bindInetToServerBootstrap from seeing it on the next bind.
        channelGroup.remove(serverChannel);
      } else {
        logger.trace("unbindInetFromServerBootstrap - server '" + getName() + "', channelGroup is null");
      }
    
      logger.trace("unbindInetFromServerBootstrap - server '" + getName() + "', ServerBootstrap releaseExternalResources");
      
      logger.info("******************************************************************************************************");
      logger.info("unbindInetFromServerBootstrap '" + name + "' server stopped, done in :" + (System.currentTimeMillis() - start) + ".ms");
      logger.info("******************************************************************************************************\n\n");
      
      // The unbind event is reported only when a channel was bound. serverChannel is then cleared,
      // so a repeated unbind reports nothing.
      if (serverChannel != null) {
        BaseMonitorExecuters.startStopMonitor.serverUnbind(this);
      }
      serverChannel = null;
    } catch (Exception e) {
      BaseMonitorExecuters.startStopMonitor.serverUnbindFailed(this, e);
      throw e;
    }
  }

  /** get all Servers for the given bindAddreess */
  public ArrayList<SNettySrv> getServersForBindAddress(String bindAddress) {
    ArrayList<SNettySrv> list = new ArrayList<SNettySrv>();
    for (int i = 0; i < instanceHandle.servers.size(); i++) {
      // Servers without a bindAddress never match, even when null is passed.
      if (instanceHandle.servers.get(i).getBindAddress() != null) {
        if (instanceHandle.servers.get(i).getBindAddress().equals(bindAddress)) {
          list.add(instanceHandle.servers.get(i));
        }
      }
    }
    return list;
  }
  
  /** get Servers for the given name */
  public ArrayList<SNettySrv> getServersForName(String name) {
    ArrayList<SNettySrv> list = new ArrayList<SNettySrv>();
    for (int i = 0; i < instanceHandle.servers.size(); i++) {
      // Every listed server has a name, because initServer sets it before the server is added.
      if (instanceHandle.servers.get(i).getName().equals(name)) {
        list.add(instanceHandle.servers.get(i));
      }
    }
    return list;
  }

  /** get Servers for the given port */
  public ArrayList<SNettySrv> getServersForPort(String port) {
    ArrayList<SNettySrv> list = new ArrayList<SNettySrv>();
    for (int i = 0; i < instanceHandle.servers.size(); i++) {
      // The int port is compared as a decimal string: "8080" matches, "08080" or " 8080" does not.
      if ((instanceHandle.servers.get(i).getPort()+"").equals(port)) {
        list.add(instanceHandle.servers.get(i));
      }
    }
    return list;
  }
  
  /** get name of the server */
  public String getName() {
    return name;
  }

  /** config as encode BO for this server */
  public CodeMap getMapCfg() {
    return mapCfg;
  }

  /***
   * if running with multiple network interfaces than this could be a concrete network interface
   * 
   * @return null if not set - else IP address (e.g. 192.168.1.3) 
   */
  public String getBindAddress() {
    return bindAddress;
  }
  
  /**
   * Adjust the bootstrap with server and client options
   */
  protected void applyServerOptionsToBootstrap(Bootstrap boot, CodeMap mapCfg) throws Exception {
    // Without a config the Netty defaults stay. Each option is set only when its key is present.
    // The "child." keys apply to the accepted connections, the plain keys to the listening socket.
    if (mapCfg == null) {
      return;
    }
    if (mapCfg.containsKey("reuseAddress")) {
      boot.setOption("reuseAddress", new Boolean(CMUtil.getCINotNullBool(mapCfg, "reuseAddress")));
    }
    if (mapCfg.containsKey("child.reuseAddress")) {
      boot.setOption("child.reuseAddress", new Boolean(CMUtil.getCINotNullBool(mapCfg, "child.reuseAddress")));
    }
    
    if (mapCfg.containsKey("readWriteFair")) {
      boot.setOption("readWriteFair", new Boolean(CMUtil.getCINotNullBool(mapCfg, "readWriteFair")));
    }
    if (mapCfg.containsKey("child.readWriteFair")) {
      boot.setOption("child.readWriteFair", new Boolean(CMUtil.getCINotNullBool(mapCfg, "child.readWriteFair")));
    }
    
    if (mapCfg.containsKey("tcpNoDelay")) {
      boot.setOption("tcpNoDelay", new Boolean(CMUtil.getCINotNullBool(mapCfg, "tcpNoDelay")));
    }
    if (mapCfg.containsKey("child.tcpNoDelay")) {
      boot.setOption("child.tcpNoDelay", new Boolean(CMUtil.getCINotNullBool(mapCfg, "child.tcpNoDelay")));
    }
    
    if (mapCfg.containsKey("keepAlive")) {
      boot.setOption("keepAlive", new Boolean(CMUtil.getCINotNullBool(mapCfg, "keepAlive")));
    }
    if (mapCfg.containsKey("child.keepAlive")) {
      boot.setOption("child.keepAlive", new Boolean(CMUtil.getCINotNullBool(mapCfg, "child.keepAlive")));
    }
    
    if (mapCfg.containsKey("connectTimeoutMillis")) {
      // The value is passed on exactly as read from the config, without conversion to a number.
      boot.setOption("connectTimeoutMillis", CMUtil.getCINotNull(mapCfg, "connectTimeoutMillis"));
    }
    if (mapCfg.containsKey("child.connectTimeoutMillis")) {
      boot.setOption("child.connectTimeoutMillis", CMUtil.getCINotNull(mapCfg, "child.connectTimeoutMillis"));
    }
    
    if (mapCfg.containsKey("bufferFactory")) {
      boot.setOption("bufferFactory", getBufferFactory(CMUtil.getCINotNull(mapCfg, "bufferFactory")));
    }
    if (mapCfg.containsKey("child.bufferFactory")) {
      boot.setOption("child.bufferFactory", getBufferFactory(CMUtil.getCINotNull(mapCfg, "child.bufferFactory")));
    }
  }

  /**
   * Get the Buffer from input 'Direct' or 'Heap' 
   */
  protected ChannelBufferFactory getBufferFactory(final String name) {
    // Only the exact, case-sensitive "Direct" selects direct buffers. Any other value selects heap
    // buffers. A null name throws.
    if (name.equals("Direct")) {
      return DirectChannelBufferFactory.getInstance();
    }
    return HeapChannelBufferFactory.getInstance();
  }

  /**
   * Instantiates the Server and start them
   */
  public void startServers() throws Exception {
    // initInstance (or newInstance plus handle assignment) must run first, because the server list
    // lives on the handle.
    if (instanceHandle == null) {
      throw new Exception("instanceHandle is NULL - did you call initInstance ?");
    }
    
    // Register ShutdownHook for clean JVM shutdown
    Runtime.getRuntime().addShutdownHook(new Thread() {

      @SuppressWarnings("synthetic-access")
      @Override
      public void run() {
        logger.info("received ShutdownHook .....");
        try {
          stopServers(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
    // loads log4j.xml conig file and watch for ANY changes, interval in ms
    DOMConfigurator.configureAndWatch("log4j.xml", 60000);
    
    try {
      // localhost is set here and cleared by stopServers. Bind, unbind and toShortString depend on
      // it.
      localhost = InetAddress.getLocalHost();
      
      // get SNMP configurations
      CodeMapper snmpReceiver = ProxyCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] {".*_SNMPReceiver"});
      logger.debug("startServers - found '" + snmpReceiver.size() + "' _SNMPReceiver");
      
      Iterator<String> it = snmpReceiver.getKeySetIterator();
      while (it.hasNext()) {
        instanceHandle.snmpReceivers.add( new SNMPReceiver(snmpReceiver.getCodeMap(it.next())));
      }
      
      // Monitors are registered before any server is initialized, so they receive the serverInit
      // and serverBind events.
      registerMonitors();
      
      // Every map whose name ends in "_" + baseName gets its own new server instance.
      CodeMapper mapper = ProxyCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] {".*_" + baseName + ""});
      logger.info("startServers - found '" + mapper.size() + "' " + baseName + " configurations");
      System.out.println("startServers - found '" + mapper.size() + "' " + baseName + " configurations");
      
      it = mapper.getKeySetIterator();
      while (it.hasNext()) {
        SNettySrv srv = newInstance();
        // initServer rejects a null instanceHandle, so the new instance must point at this handle
        // first. All servers then share this handle's lists.
        srv.instanceHandle = this;
        srv.initServer(mapper.getCodeMap(it.next()));
      }
      
      // Binding starts only after all servers are initialized. Servers with bindOnStartup == false
      // stay in the list and can be bound later with bindServer.
      for (int i = 0; i < instanceHandle.servers.size(); i++) {
        if (instanceHandle.servers.get(i).bindOnStartup) {
          instanceHandle.servers.get(i).bindInetToServerBootstrap();
        } else {
          logger.debug("init - bindOnStartup == FALSE, do not bind the InetSocketAddress to the ServerBootstrap for gate :" + instanceHandle.servers.get(i).getName());
        }
      }
      
      BaseMonitorExecuters.startStopMonitor.appStarted();

    } catch (Throwable th) {
      logger.error("Error starting " + baseName + " :" + th.getMessage(), th);
      BaseMonitorExecuters.startStopMonitor.appStartFailed(th);
      stopServers(true);
    }
  }

  /**
   * registerMonitors - if provided in CodeMapper
   */
  private void registerMonitors() throws Exception {
    CodeMapper monitors = ProxyCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] {".*_StartStopMonitor"});
    
    logger.debug("startServers - found '" + monitors.size() + "' _StartStopMonitors");
    Iterator<String> it = monitors.getKeySetIterator();
    
    while (it.hasNext()) {
      BaseMonitorExecuters.startStopMonitor.addImplClass(monitors.getCodeMap(it.next()));
    }

    monitors = ProxyCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] {".*_ConnectionMonitor"});
    logger.debug("startServers - found '" + monitors.size() + "' _ConnectionMonitors");
    
    it = monitors.getKeySetIterator();
    
    while (it.hasNext()) {
      BaseMonitorExecuters.connectionMonitor.addImplClass(monitors.getCodeMap(it.next()));
    }

    monitors = ProxyCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] {".*_TransferMonitor"});
    logger.debug("startServers - found '" + monitors.size() + "' _TransferMonitors");
    
    it = monitors.getKeySetIterator();
    while (it.hasNext()) {
      BaseMonitorExecuters.transferMonitor.addImplClass(monitors.getCodeMap(it.next()));
    }

    monitors = ProxyCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] {".*_InOutBoundErrorMonitor"});
    logger.debug("startServers - found '" + monitors.size() + "' _InOutBoundErrorMonitor");
    
    it = monitors.getKeySetIterator();
    while (it.hasNext()) {
      BaseMonitorExecuters.inOutBoundErrorMonitor.addImplClass(monitors.getCodeMap(it.next()));
    }
    
    monitors = ProxyCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] {".*_SSLErrorMonitor"});
    logger.debug("startServers - found '" + monitors.size() + "' _SSLErrorMonitor");
    
    it = monitors.getKeySetIterator();
    
    while (it.hasNext()) {
      BaseMonitorExecuters.sslErrorMonitor.addImplClass(monitors.getCodeMap(it.next()));
    }
  }

  /**
   * Stop all Server
   */
  public void stopServers(boolean removeServerList) throws Exception {
    try {
      if (instanceHandle == null) {
        throw new Exception("instanceHandle is NULL - did you call initInstance ?");
      }
      
      // A null localhost marks the servers as stopped. A second call, e.g. the shutdown hook after
      // an explicit stop, returns here without touching the servers or the monitor pool.
      if (localhost == null) {
        logger.info("stopServers - server already stopped ");
        return;
      }
      
      logger.info("stopServers - found '" + instanceHandle.servers.size() + "' " + baseName + " configurations");
  
      for (int i = 0; i < instanceHandle.servers.size(); i++) {
        logger.info("stopServers - stop '" + instanceHandle.servers.get(i).getName() + "' " + baseName + " ");
        instanceHandle.servers.get(i).unbindServer();
      }
      
      for (int i = 0; i < instanceHandle.snmpReceivers.size(); i++) {
        instanceHandle.snmpReceivers.get(i).stop();
      }
      
      SysMonitor.getInstance().stop();
      BaseMonitorExecuters.startStopMonitor.appStopped();
      
      // With false the lists are kept, so a later start or bind still finds the servers. With true
      // they are emptied.
      if (removeServerList) {
        instanceHandle.servers.clear();
        instanceHandle.snmpReceivers.clear();
      }
    } catch (Exception e) {
      logger.error("Error stopping " + baseName + " :" + e.getMessage(), e);
      BaseMonitorExecuters.startStopMonitor.appStopFailed(e);
    }
    // The monitor thread pool is stopped even when stopping a server failed, but not on the early
    // return above.
    BaseMonitorExecuters.stop(); // stop the monitor ThreadPool in any case
    
    // localhost is cleared last, so bindServer, unbindServer and toShortString fail until
    // startServers sets it again.
    localhost = null;
  }

  /**
   * bind this server to its InetSocketAddress
   */
  public void bindServer() throws Exception {
    bindInetToServerBootstrap();
  }

  /**
   * unbind this server from its InetSocketAddress
   */
  public void unbindServer() throws Exception {
    unbindInetFromServerBootstrap();
  }

  /**
   * dump packet in log file in hexadecimal format
   * <hr><b>DEVELOPMENT TOOL</b><hr>
   *
   * @return
   */
  public boolean isHexDump() {
    return hexDump;
  }

  /**
   * <p>get the client socket channel factory for all client channels
   *
   * @return
   */
  public ClientSocketChannelFactory getClientSocketChannelFac() {
    return clientSocketChannelFac;
  }

  /**
   * <p>get inet socket address with ip and port the server socket is or would bound
   *
   * @return
   */
  public InetSocketAddress getServerInet() {
    return serverInet;
  }

  /**
   * <p>the ssl context factory of the server channel, null if no sslServerConfig is set
   * 
   * @return
   */
  public ProxySSLContextFactory getSSLServerContextFac() {
    return serverSSLContextFac;
  }

  /**
   * dump packet in log file in byte format
   * <hr><b>DEVELOPMENT TOOL</b><hr>
   *
   * @return
   */
  public boolean isByteDump() {
    return byteDump;
  }

  /**
   * read write operation timeout in ms - default 3000ms - 3 s
   *
   * @return
   */
  public int getReadWriteTimout() {
    return defaultReadWriteTimout;
  }

  /**
   * get the connect timeout for all tcp connections in ms - default is 1000ms
   *
   * @return
   */
  public int getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * get current port the server is using to listen
   */
  public int getPort() {
    return port;
  }

  /**
   * This is my local host instance
   *
   * @return
   */
  public static InetAddress getLocalhost() {
    return localhost;
  }

  /**
   * connect to all targets in ChannelStateEvent channelOpen in the handler, this is the old mode connect even if no msg was received - default is FALSE
   */
  public boolean isConnectOnChannelOpen() {
    return connectOnChannelOpen;
  }

  /**
   * base string repr
   */
  @Override
  public String toString() {
    return "" + baseName + " at '" + getLocalhost() + "' - name :" + getName() + ", BindAddress :" + getBindAddress() + ", ServerInet :" + getServerInet();
  }

  /**
   * just '<name>@<localhostname>'
   */
  public String toShortString() {
    // Throws while localhost is null, i.e. before startServers or after stopServers.
    return getName() + "@" + getLocalhost().getHostName();
  }

  public boolean isLogStream() {
    return logStream;
  }

  public void setLogStream(boolean logStream) {
    this.logStream = logStream;
  }
  
  public String getBaseName() {
    return baseName;
  }
  
  public CodeMap getServerCfg() {
    return mapCfg;
  }
  
  public boolean isUseStartTLS() {
    return useStartTLS;
  }
  
  public ThrottleImpl getThrottleImpl() {
    return throttleImpl;
  }
}

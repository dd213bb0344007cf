/*
 * Runs as a startup EJB singleton that loads the HL7 device configuration named
 * "SpiritAdapterSource", creating it from defaults when absent. It builds HL7 servers from that
 * configuration, starts them and then publishes itself as the static instance that Adapter checks
 * on every message. The servers call mappedApplication to find the Application for a message type
 * on a connection. That mapping is built lazily per connection, with one Adapter shared by all of
 * that connection's types. reloadConfiguration stops the servers, drops the mapping and rebuilds
 * everything from the stored device configuration.
 */
package com.lanbelor.archive.hl7.v2;

import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.configuration.hl7.manager.HL7DeviceManager;
import com.lanbelor.hl7.charset.CharsetMapper;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.creator.DtoCreatorFacArchive;
import com.melvitro.hl7.server.HL7Server;
import com.melvitro.hl7.server.HL7Service;
import com.melvitro.hl7.util.ConfigUtils;
import com.melvitro.log.tables.AuditSourceType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Startup 
@Singleton
public class AdapterHL7ServerService implements HL7Service {

	/**
	 * Null until startService runs; isRunning, startServers and stopServers index it directly, so
	 * they need startService to have run first.
	 */
	private HL7Server[] servers = null;
	/**
	 * Keys join a connection CN and a message type, so CN "c1" with "ADT_A01" gives "c1ADT_A01".
	 * Values are the Adapter of that connection.
	 */
	private Hashtable app_mapping = null;
	private HL7DeviceManager _manager = new HL7DeviceManager();
	/**
	 * Static so Adapter can reach the service without injection; it is set as the last step of
	 * startService.
	 */
	private static HL7Service instance = null;
	private Hl7AdapterListener listener = null;
	private HL7Device deviceConfiguration = null;


	static {
		// Runs once when the class loads, before any instance exists.
		DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacArchive());
	}

	/**
	 * Creates a new instance of AdapterHL7Server
	 */
	public AdapterHL7ServerService() {
		super();
	}


	/**
	 * Creates a new instance of AdapterHL7Server
	 */
	public AdapterHL7ServerService(Class eventListener) {
		// The argument is neither stored nor used; configuration happens only in startService.
		super();
	}

	/**
	 * Creates a new instance of AdapterHL7Server
	 */
	public AdapterHL7ServerService(String host) {
		super();
	}

	
	
	/**
	 * Called by the container after construction. Configuration comes first, then servers are
	 * created and started, and only then is the instance published. A message handled before
	 * setInstance makes Adapter throw.
	 */
	@PostConstruct
	public void startService() throws Exception{
		System.setProperty("JMSRemote", "FALSE");
		if (!_manager.isDeviceExisting(getDeviceName())){
			System.out.println("HL7ConfigManager Device " + getDeviceName() + " does not exist .... create it !!! ");
			setDeviceConfiguration(getDefaults());
			// Persists the default configuration so later starts and reloadConfiguration find the
			// device.
			_manager.addDevice(getDeviceConfiguration(), false);				
		}else{
			System.out.println("HL7ConfigManager Device " + getDeviceName() + " existing.");
			setDeviceConfiguration(_manager.getDeviceForName(getDeviceName()));
		}
		
		// The returned array replaces any earlier one; the servers are started separately by
		// startServers.
		servers = ConfigUtils.createHL7Server(this,getDeviceConfiguration(),AuditSourceType.SPIRIT_HL7_ADAPTER);
		startServers();
		setInstance(this);
	}
	
	@PreDestroy
	public void stopService() throws Exception{
		 stopServers();
	}
	
	/**
	 * True only when every server reports running; an empty array gives true.
	 */
	public boolean isRunning() {
		boolean all_running = true;
		 for (int i=0; i<servers.length; i++)
			 all_running = (all_running && servers[i].isRunning());
		 return all_running;
	}

	

	@Override
	public String getDeviceName() {
		// Fixed name used as the configuration lookup key and in log and error texts.
		return "SpiritAdapterSource";
	}
	
	public HL7Server[] getServers(){
		return this.servers;
	}
	public HL7DeviceManager getManager(){
		return this._manager;
	}


	/**
	 * Builds the default device: one connection on port 2360 bound to the local host name, or to
	 * "localhost" when that name can't be resolved.
	 */
	public HL7Device getDefaults() {
		HL7Device device = new HL7Device(getDeviceName(),"Cross Reference Manager");
			HL7NetworkConnection conn;
			try {
				conn = new HL7NetworkConnection("SpiritAdapterHl7Connection",InetAddress.getLocalHost().getHostName(),2360);
			} catch (UnknownHostException e) {
				conn = new HL7NetworkConnection("SpiritAdapterHl7Connection","localhost",2360);
			}
			device.addNetworkConnection(conn);
			device.setHL7Version(new String[]{"2.3","2.4","2.5"});
			device.setHL7AuditLog(true); 
			// Holds the same 42 type codes that createMapping registers for each connection.
			device.setHL7MessageTypes(new String[]{"MDM_T01","MDM_T02","MDM_T05","MDM_T06","MDM_T08","MDM_T09","MDM_T10","MDM_T11","ADT_A28",
										"ADT_A31","ADT_A40","ADT_A45","QBP_Q22","QBP_Q23",
										"OUL_R22","ORU_R01","ADT_A01","ADT_A02","ADT_A03","ADT_A04","ADT_A05","ADT_A06",
										"ADT_A07","ADT_A08","ADT_A11","ADT_A12","ADT_A24","ADT_A30","ADT_A43",
										"ADT_A23","ADT_A29","ADT_A37","ADT_A38","RDE_O01","RDE_O11","RDE_O12","RDE_O22","VXU_V04","ORM_O01","PPR_PC1","PPR_PC2","PPR_PC3"});
			device.setHL7SupportedCharset(CharsetMapper.gethl7charsets());
			device.setHL7XMLMessages(true);
		return device;
	}
	

	@Override
	public void reloadConfiguration() throws Exception {
		// Without a stored device nothing changes and the running servers keep their current
		// configuration.
		if (!_manager.isDeviceExisting(getDeviceName())){
			System.out.println("AdapterHL7ServerService. Device " + getDeviceName() + " does not exist .... cannot reload config !!! ");
		}else{
			 stopServers();
			 // Clearing the mapping makes the next lookup create fresh Adapters, which copy the
			 // current listener.
			 app_mapping = null;
			 setDeviceConfiguration(_manager.getDeviceForName(getDeviceName()));
			 servers = ConfigUtils.createHL7Server(this,getDeviceConfiguration(),AuditSourceType.SPIRIT_HL7_ADAPTER);
			 startServers();
		}		
	}
	
	
	public Application mappedApplication(String hl7Message,HL7NetworkConnection nwCon) throws ApplicationException{
		// The MDM_T01 key serves as a marker that this connection's entries exist. A new
		// connection therefore adds its own entries to the shared table without clearing other
		// connections' entries.
		if ((app_mapping == null) ||  (app_mapping.get(nwCon.getCN() + "MDM_T01") == null)){
			if (app_mapping == null)
				app_mapping = new Hashtable();
			createMapping(nwCon);
		}
		// Collects all keys into one space-separated string, used only for console output.
		StringBuffer s = new StringBuffer();
		Enumeration e = app_mapping.keys();
		while (e.hasMoreElements()){
			s.append((String) e.nextElement() + ' ');
		}
		System.out.println("mapped application request: "+hl7Message);
		System.out.println("available applications for messages: "+s.toString());
		if (app_mapping.get(nwCon.getCN() + hl7Message) != null)
			return (Application) app_mapping.get(nwCon.getCN() + hl7Message);
		else if (hl7Message.trim().endsWith("*")){
			e = app_mapping.keys();
			String key = nwCon.getCN() + hl7Message.substring(0,hl7Message.length()-1);
			while (e.hasMoreElements()){
				String mapKey = e.nextElement() + "";
				if (mapKey.indexOf(key) != -1)
					return (Application) app_mapping.get(mapKey);
			}
			throw new ApplicationException(getDeviceName() + ": (search*) No Available application for message type  '" + hl7Message + "' on conn :" + nwCon.getCN() + ", app_mapping :" + app_mapping);
		}else
			throw new ApplicationException(getDeviceName() + ": No Available application for message type '" + hl7Message + "' on conn :" + nwCon.getCN() + ", app_mapping :" + app_mapping);
	}
	
	private void createMapping(HL7NetworkConnection nwCon)throws ApplicationException {
		// One Adapter per call, registered under every type of this connection and given the
		// listener held at that moment.
		Adapter adapt = new Adapter(getDeviceName(),nwCon);
		adapt.setListener(listener);
		app_mapping.put(nwCon.getCN() + "MDM_T01",adapt);
		app_mapping.put(nwCon.getCN() + "MDM_T02",adapt);
		app_mapping.put(nwCon.getCN() + "MDM_T05",adapt);
		app_mapping.put(nwCon.getCN() + "MDM_T08",adapt);
		app_mapping.put(nwCon.getCN() + "MDM_T09",adapt);
		app_mapping.put(nwCon.getCN() + "MDM_T11",adapt);
		
		app_mapping.put(nwCon.getCN() + "MDM_T06",adapt);
		app_mapping.put(nwCon.getCN() + "MDM_T10",adapt);
		app_mapping.put(nwCon.getCN() + "QBP_Q22",adapt);
		app_mapping.put(nwCon.getCN() + "QBP_Q23",adapt);
		app_mapping.put(nwCon.getCN() + "OUL_R22",adapt);
		
		app_mapping.put(nwCon.getCN() + "ORU_R01",adapt);
		app_mapping.put(nwCon.getCN() + "RDE_O01",adapt);
		app_mapping.put(nwCon.getCN() + "RDE_O11",adapt);
		app_mapping.put(nwCon.getCN() + "RDE_O12",adapt);
		app_mapping.put(nwCon.getCN() + "RDE_O22",adapt);
		
		app_mapping.put(nwCon.getCN() + "ADT_A43",adapt);
		
		app_mapping.put(nwCon.getCN() + "ADT_A23",adapt);
		
		app_mapping.put(nwCon.getCN() + "ADT_A29",adapt);
		
		app_mapping.put(nwCon.getCN() + "ADT_A01",adapt);
		
		app_mapping.put(nwCon.getCN() + "ADT_A04",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A05",adapt);
		
		app_mapping.put(nwCon.getCN() + "ADT_A28",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A40",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A45",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A30",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A08",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A31",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A02",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A03",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A06",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A07",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A11",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A12",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A24",adapt);		
		
		app_mapping.put(nwCon.getCN() + "ADT_A37",adapt);
		app_mapping.put(nwCon.getCN() + "ADT_A38",adapt);
		
		app_mapping.put(nwCon.getCN() + "VXU_V04",adapt);
		app_mapping.put(nwCon.getCN() + "ORM_O01",adapt);
		
		app_mapping.put(nwCon.getCN() + "PPR_PC1",adapt);
		app_mapping.put(nwCon.getCN() + "PPR_PC2",adapt);
		app_mapping.put(nwCon.getCN() + "PPR_PC3",adapt);
	}
	
	
	public static void setInstance(HL7Service inst) throws Exception{
		instance=inst;
	}
	/**
	 * Throws until startService has finished; Adapter calls this for every message.
	 */
	public static HL7Service getInstance()throws Exception{
		if (instance == null)
			throw new Exception("AdapterHL7ServerService not running!!!");
		return instance;
	}
	public static AdapterHL7ServerService getAdapterInstance()throws Exception{
		return (AdapterHL7ServerService) getInstance();
	}
	

	   
	private void stopServers(){
		 // Null slots are skipped; the same guard appears in startServers.
		 for (int i=0; i<servers.length; i++){
			 if (servers[i] != null)
			  servers[i].stop();
		 }
	}
   private void startServers(){
	   for (int i=0; i<servers.length; i++){
		   if (servers[i] != null)
			   servers[i].start();
	   }
	}

	/**
	 * @return the listener
	 */
	public Hl7AdapterListener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(Hl7AdapterListener listener) {
		this.listener = listener;
		// no adapters created yet; they pick up the listener when the mapping is built
		if (app_mapping == null)
			return;
		// Each Adapter sits under many keys, so the same listener is assigned to it repeatedly,
		// which leaves the same end state.
		Iterator it = app_mapping.keySet().iterator();
		while (it.hasNext()){
			((Adapter)app_mapping.get(it.next())).setListener(listener);
		}
	}
	/**
	 * @return the deviceConfiguration
	 */
	public HL7Device getDeviceConfiguration() {
		return deviceConfiguration;
	}


	/**
	 * @param deviceConfiguration the deviceConfiguration to set
	 */
	public void setDeviceConfiguration(HL7Device deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
	}
	

}

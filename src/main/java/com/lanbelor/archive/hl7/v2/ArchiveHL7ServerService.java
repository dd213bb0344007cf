/*
 * Runs the archive's HL7 listeners as a container-started singleton and routes each incoming
 * message type to a handler application. On startup it loads the named device configuration from
 * the device manager, or stores a built-in default if none exists. It then builds and starts one
 * server per configured connection and publishes itself as the static instance. Servers call
 * mappedApplication to pick a handler from a lazily built table. reloadConfiguration stops the
 * servers, clears that table and rebuilds both from the stored device.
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

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Startup
@Singleton
public class ArchiveHL7ServerService implements HL7Service {

	/**
	 * Stays null until startService has started the servers, so getInstance fails before then.
	 */
	private static HL7Service instance = null;
	// HL7Server objects created from the device configuration
	private HL7Server[] servers = null;
	/**
	 * Message-type string to handler; null means not built yet, which makes the next lookup
	 * rebuild it.
	 */
	private Hashtable app_mapping = null;
	private HL7DeviceManager _manager = new HL7DeviceManager();
	private HL7Device deviceConfiguration = null;

	public ArchiveHL7ServerService() {
	}

	public ArchiveHL7ServerService(Class x) {
	}
	
	public ArchiveHL7ServerService(String jndi_name) { 
	}
	
	static {//register archive dto groups
    	// Runs once at class load, before any instance or startup callback.
    	DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacArchive());
    }
	
	@PostConstruct
	public void startService() throws Exception {
				
			// A missing device is created from getDefaults and stored; an existing one is used as
			// stored, without merging defaults.
			if (! _manager.isDeviceExisting(getDeviceName())) {
				System.out.println("HL7ConfigManager Device " + getDeviceName() + " does not exist .... create it !!! ");
				setDeviceConfiguration( getDefaults() );
				_manager.addDevice(getDeviceConfiguration(),false);				 
			}
			else {
				System.out.println("HL7ConfigManager Device "+ getDeviceName()  + " existing.");
				setDeviceConfiguration( _manager.getDeviceForName(getDeviceName())  );
			}

		// create the pool of servers
		servers = ConfigUtils.createHL7Server(this, getDeviceConfiguration(), AuditSourceType.IHE_IMAGE_MANAGER);

		// Servers start before setInstance, so the instance is only published once the listeners
		// have been started.
		startServers();
		
		setInstance(this);
		
	}

	@PreDestroy
	public void stopService() throws Exception {
		stopServers();

	}

	public boolean isRunning() {

		// return true when all servers are listening
		// otherwise false
		boolean all_running = true;
		// Result is the AND over every server, so an empty array reports true.
		for (int i = 0; i < servers.length; i++) {
			all_running = all_running && servers[i].isRunning();
		}
		return all_running;
	}
	
	@Override
	public String getDeviceName() {
		return "SpiritDcmServices";
	}

	public HL7Device getDefaults() {
		
		HL7Device device = new HL7Device(getDeviceName(), "Image Archive");
		
		// Connections
		HL7NetworkConnection conn = null;
		try {
			// Falls back to "localhost" on port 2400 when the local host name cannot be resolved.
			conn = new HL7NetworkConnection("SpiritArchiveHl7Connection", InetAddress.getLocalHost().getHostName(), 2400);
		} catch (UnknownHostException e) {
			conn = new HL7NetworkConnection("SpiritArchiveHl7Connection", "localhost", 2400);
		}

		device.addNetworkConnection(conn);
		
		device.setHL7Version(new String[]{ "2.3", "2.4", "2.5"});
		device.setHL7AuditLog(true);
		device.setHL7MessageTypes(new String[] { "ORM_*", 
									            "ADT_A01",  
									            "ADT_A04",  
									            "ADT_A05",  
									            "ADT_A08",  
									            "ADT_A28",
									            "ADT_A30",
									            "ADT_A31",
									            "ADT_A40",
									            "OMI_O23"}); 
		
		device.setHL7SupportedCharset(CharsetMapper.gethl7charsets());
		
		device.setHL7XMLMessages(true);
		
		return device;
	}
	
	@Override
	public void reloadConfiguration() throws Exception {
		// When the device is gone, the current servers keep running on the old configuration.
		if (! _manager.isDeviceExisting(getDeviceName()) ) {
			System.out.println("AdapterHL7ServerService. Device "+ getDeviceName() + " does not exist .... cannot reload config !!! ");
		}
		else {
			// Old servers are stopped before new ones are created, so the listeners on the same
			// port are released first.
			stopServers();
			app_mapping = null;
			setDeviceConfiguration(_manager.getDeviceForName(getDeviceName())) ;
			servers = ConfigUtils.createHL7Server(this, getDeviceConfiguration(), AuditSourceType.IHE_IMAGE_MANAGER);
			startServers();
		}
	}
	
	public Application mappedApplication(String hl7Message, HL7NetworkConnection nwCon) throws ApplicationException {
		
		// The table is built on the first request after startup or reload.
		if (app_mapping == null) {
			createMapping();
		}
		
		StringBuffer s = new StringBuffer();
		Enumeration e = app_mapping.keys();
		while (e.hasMoreElements())
			s.append((String) e.nextElement() + ' ');

		System.out.println("mapped application request: " + hl7Message);
		System.out.println("available applications for messages: " + s.toString());
		
		// Lookup is an exact key match, so "ADT_A08" returns the PatientUpdate handler and the key
		// "ORM_*" matches only that literal string; any other type raises ApplicationException.
		if(app_mapping.get(hl7Message) != null){
			return (Application) app_mapping.get(hl7Message);	
		}			
		else{
			throw new ApplicationException(getDeviceName() + ": No Available application for message type " + hl7Message);
		}
	}
	
	private void createMapping(){
		
		// One Order instance is shared by all six of its message types, while each merge and
		// update key gets its own handler.
		Order order = new Order(getDeviceName());

		app_mapping = new Hashtable();
		app_mapping.put("ORM_*", order);
		app_mapping.put("ADT_A01", order);
		app_mapping.put("ADT_A04", order);
		app_mapping.put("ADT_A05", order);
		app_mapping.put("ADT_A28", order);
		app_mapping.put("OMI_O23", order);

		app_mapping.put("ADT_A40", new PatientMerge(getDeviceName()));
		app_mapping.put("ADT_A30", new PatientMerge(getDeviceName()));
		app_mapping.put("ADT_A08", new PatientUpdate(getDeviceName()));
		app_mapping.put("ADT_A31", new PatientUpdate(getDeviceName()));
	    }
	
	public static void setInstance(HL7Service inst) throws Exception  {
		instance = inst;		
	}
	
	public static HL7Service getInstance() throws Exception {
		// Fails until startService has completed.
		if (instance == null) 
			throw new Exception("ArchiveHL7ServerService not running!!!");
		return instance; 
	}      		
	
	private void stopServers() {
		for (int i = 0; i < servers.length; i++) {
			// Null entries in the server array are skipped, both here and in startServers.
			if (servers[i] != null) {
				servers[i].stop();
			}
		}
	}

	private void startServers() {
		for (int i = 0; i < servers.length; i++) {
			if (servers[i] != null) {
				servers[i].start();
			}
		}
	}

	public HL7Device getDeviceConfiguration() {
		return deviceConfiguration;
	}

	public void setDeviceConfiguration(HL7Device deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
	}

}

/*
 * Sends SNMP traps or notifications for the server to one receiver configured from a CodeMap. The
 * constructor reads the enterprise OID, community, address, version, timeout and retries, and
 * rejects versions other than 1 and 2. It then picks a TCP or UDP transport from the parsed
 * address and builds the Snmp session and target that every later send reuses. trap() picks the
 * PDU builder by version, and each builder adds the local host's IP as snmpTrapAddress plus one
 * OctetString binding per message under enterpriseOid.trapID.index.
 */
package com.lanbelor.netty.server.monitoring.snmp;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;

import org.apache.log4j.Logger;
import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.AbstractTransportMapping;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPTrapSender {
   
   private static Logger log = Logger.getLogger(SNMPTrapSender.class);
   /**
    * Created once in the constructor around the chosen transport and shared by every send method.
    */
   private Snmp session = null;
   private AbstractTarget target = null;
   /**
    * Source of the uptime stamped on each trap; upTimeTicks divides its upTime() by 10.
    */
   private Clock clock = new Clock();
   private String enterpriseOid;
   private String community;
   private String urlPort;
   private String  protocol=null;
   private int version = 1;//SNMP version (the constructor accepts 1 or 2)


   public SNMPTrapSender(CodeMap cfg) throws Exception {      	

	    // Only setting read with getCINotNull; the others below fall back to defaults. Every trap
	    // and payload OID is built by appending to this string, so it must be a dotted OID.
	    this.enterpriseOid = CMUtil.getCINotNull(cfg,"enterpriseOid");
	    this.community = CMUtil.getCIValue(cfg,"community","public");
	    // Address in snmp4j's GenericAddress form: transport prefix, host, then slash and port, as
	    // in the default udp:localhost/162.
	    this.urlPort = CMUtil.getCIValue(cfg,"protUrlPort", "udp:localhost/162");
	    this.version = CMUtil.getCIValueInt(cfg,"version", 1);

	    // Checked before any transport, session or target is built, so a bad version fails the
	    // constructor with nothing created.
	    if(version!=1&& version!=2 ){
	    		throw new Exception("Unsupported Version :"+version+", only '1' or '2' are supported");
	    }
	    int timeout = CMUtil.getCIValueInt(cfg,"timeout", 5000);
	    int retries = CMUtil.getCIValueInt(cfg,"retries", 2);
	    		
		log.info("init - protocol :"+protocol+", urlPort:"+urlPort+", version :"+version+", community :"+community+", enterpriseOid :"+enterpriseOid+
				", timeout :"+timeout+", retries :"+retries);
		// A tcp-prefixed address parses to a TcpAddress and gets a TCP transport mapping; any
		// other parsed address gets UDP.
		Address adr = GenericAddress.parse(urlPort);
		AbstractTransportMapping ctransport = null;
		TransportMapping transport;
		if(adr instanceof TcpAddress) {
			log.debug("init - create new DefaultTcpTransportMapping and TcpAddress for :"+urlPort);
			transport = new DefaultTcpTransportMapping();
	  	} else {
			log.debug("init - create new DefaultUdpTransportMapping and UdpAddress for :"+urlPort);
			transport = new DefaultUdpTransportMapping();
	  	}
		log.debug("init - establish new SnmpSession ...");	
		session = new Snmp(transport);
		// If this is a V3 trap, we also have to create a USM
	    if (this.version == 3)
	    {
	        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
	        SecurityModels.getInstance().addSecurityModel(usm);

	      session.getUSM().addUser(new OctetString("MD5DES"),
	                new UsmUser(new OctetString("MD5DES"),
	                   AuthMD5.ID,
	                   new OctetString("MD5DESUserAuthPassword"),
	                   PrivDES.ID,
	                   new OctetString("MD5DESUserPrivPassword")));

	      this.target = new UserTarget();

	      // set the security level to authenticated & encrypted
	      ((UserTarget) this.target).setSecurityLevel(SecurityLevel.AUTH_PRIV);
	      ((UserTarget) this.target).setSecurityName(new OctetString("MD5DES"));

	    }
	    else {
	    	log.info("init - create new CommunityTarget with address '"+adr+"' and communityOID '"+community+"'");
	    	this.target = new CommunityTarget(adr, new OctetString(community));
	    }
	    // here, we just set the provided version - no matter what it was
	    target.setRetries(retries);
	    target.setTimeout(timeout);
	    // snmp4j numbers versions from 0 (SnmpConstants.version1 = 0, version2c = 1), so config 1
	    // maps to SNMPv1 and 2 to SNMPv2c.
	    target.setVersion(version - 1);
	    // CommunityTarget already received adr in its constructor; setting it here gives every
	    // target type the same address.
	    target.setAddress(adr);
	    log.info("init - initialization finished");
	}
   
	public void trap( int trapID, String message) throws Exception{
		trap( trapID, new String[]{message});
	}
   
	/**
	 * Dispatches on the version validated in the constructor: 1 sends a v1 trap PDU, 2 a v2c
	 * notification.
	 */
	public void trap( int trapID, String[] messages) throws Exception{
		if(version==1){
			sendV1Trap( trapID, messages);
		} else if(version==2){
			sendV2Trap( trapID, messages);
		} else {
			sendV3Trap( trapID, messages);
		}
	}
	
	
	/**
	 * The uptime in hundredths of a second, as TimeTicks count it (modulo 2^32).
	 */
	private long upTimeTicks() {
		// The mask keeps the low 32 bits, so the count wraps like an unsigned TimeTicks value: if
		// upTime()/10 were 4294967297 (2^32 + 1) the result is 1.
		return (clock.upTime() / 10) & 0xFFFFFFFFL;
	}

	private void sendV1Trap(int trapID, String[] messages) throws Exception{
      // SNMPv1 carries the trap identity in the PDU header (enterprise-specific generic type,
      // trapID as specific code, enterpriseOid, uptime timestamp) instead of the sysUpTime and
      // snmpTrapOID bindings used for v2.
      PDUv1 pdu = new PDUv1();
      pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
      pdu.setSpecificTrap(trapID);
      pdu.setEnterprise(new OID(enterpriseOid));
      pdu.setTimestamp(upTimeTicks());

      // specify the interface on which the trap was generated
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress,
                                  new IpAddress(SNettySrv.getLocalhost().getHostAddress())));

      // add payload
      for(int i=0; i<messages.length; i++){
    	  // Payload OIDs sit under enterpriseOid.trapID, indexed by message position: with
    	  // enterpriseOid 1.2.3, trapID 5 and messages {a, b} the bindings are 1.2.3.5.0 = a and
    	  // 1.2.3.5.1 = b. An empty array sends only the address binding.
    	  pdu.add(new VariableBinding(new OID( this.enterpriseOid + "."+ trapID+"."+i),
                                  new OctetString(messages[i])));
      }
      // The guard keeps the target and PDU from being rendered to strings when trace logging is
      // off.
      if(log.isTraceEnabled()){
    	  log.trace("sendV1Trap :"+target+"\n\t\t\t"+pdu);
      }
      // An IOException from the shared session propagates to the trap() caller.
      session.trap(pdu, target);

   }

	private void sendV2Trap(int trapID, String[] messages) throws Exception{
      // SNMPv2 notifications must begin with sysUpTime.0 and then snmpTrapOID.0, so the order of
      // the first two adds must be kept.
      PDU pdu = new PDU();

      // need to specify the system upTime
      pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(upTimeTicks())));
      // The notification's identity is enterpriseOid.trapID; the payload bindings below are its
      // children, numbered from 0.
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID( this.enterpriseOid + "."+ trapID)));
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress,
                                  new IpAddress(SNettySrv.getLocalhost().getHostAddress())));
      for(int i=0; i<messages.length; i++){
    	  pdu.add(new VariableBinding(new OID( this.enterpriseOid + "."+ trapID+"."+i),
                                  new OctetString(messages[i])));
      }
      if(log.isTraceEnabled()){
    	  log.trace("sendV2Trap :"+target+"\n\t\t\t"+pdu);
      }
      session.notify(pdu, target);
   }
   
   /**
    * Builds the same binding sequence as sendV2Trap, but in a ScopedPDU whose type is set to TRAP,
    * and sends it with session.send.
    */
   private void sendV3Trap(int trapID, String[] messages) throws Exception
   {
      // create v3 pdu
      ScopedPDU pdu = new ScopedPDU();
      pdu.setType(PDU.TRAP);

      // need to specify the system upTime
      pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(upTimeTicks())));
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID( this.enterpriseOid + "."+ trapID)));
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress,
                                  new IpAddress(SNettySrv.getLocalhost().getHostAddress())));
      for(int i=0; i<messages.length; i++){
    	  pdu.add(new VariableBinding(new OID( this.enterpriseOid + "."+ trapID+"."+i),
                                  new OctetString(messages[i])));
      }
      if(log.isTraceEnabled()){
    	  log.trace("sendV3Trap :"+target+"\n\t\t\t"+pdu);
      }
      session.send(pdu, target);

   }
}

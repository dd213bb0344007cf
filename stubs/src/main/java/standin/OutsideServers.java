/*
 * STAND-IN start: the outside servers that the EHR plug-ins and the XDS parts talk to, each a
 * stand-in of this folder, on the ports the shipped ehrbase.ldif and ehrbase.properties name:
 * the XDS registry and repository with WADO (8081), the PIX manager (3600) and PDQ supplier (3601),
 * the RFD form manager, receiver and archiver (8090) and the policy repository (8091).
 *
 *   java -cp "target/classes:target/lib/*" standin.OutsideServers
 */
package standin;

import standin.hl7.PixPdqStandIn;
import standin.pap.PolicyRepositoryStandIn;
import standin.rfd.RfdStandIn;
import standin.xds.XdsStandIn;

public class OutsideServers
{
	public static void main(String[] args) throws Exception
	{
		XdsStandIn.main(new String[0]);
		PixPdqStandIn.main(new String[0]);
		RfdStandIn.main(new String[0]);
		PolicyRepositoryStandIn.main(new String[0]);
	}
}

/*
 * STAND-IN for the PIX manager and the PDQ supplier that the EHR plug-ins talk to over MLLP in HL7
 * v2.5 (connections PIX_Manager, port 3600, and PDQ_Supplier, port 3601, of ehrbase.ldif). Both
 * listeners, on HAPI's own server, keep one patient store that the patient identity feeds fill:
 * ADT A01/A04/A08 keep the patient of PID-3 (the IDs given together there belong to one person,
 * which takes the PID's demographics), A40 merges the person of MRG-1 into that of PID-3 (the MRG-1
 * IDs are retired, its other IDs go over), A23 deletes the person; each is answered with an ACK
 * (AE without an ID). QBP^Q23 (ITI-9, PIX manager) is answered with RSP^K23 holding the IDs
 * linked to the one of QPD-3, in the domains of QPD-4 when given (AE when no fed ID bears the
 * domain of QPD-3, NF for an unknown ID or none linked); QBP^Q22 (ITI-21, PDQ supplier) with RSP^K22 holding the persons whose
 * PID fields match those of QPD-3 (`*` matches any characters, case is not told apart; an empty
 * name type counts as L), with their IDs in the domains of QPD-8 when given, refusing with QAK-2 AE
 * more matches than RCP-2 allows. A message is read in the character set of its MSH-18 and
 * answered in it, with MSH-18 set; without MSH-18 in the MLLP default (ca.uhn.hl7v2.llp.charset).
 */
package standin.hl7;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.AbstractMessage;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.v25.message.RSP_K21;
import ca.uhn.hl7v2.model.v25.message.RSP_K23;
import ca.uhn.hl7v2.model.v25.segment.PID;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.StandardSocketFactory;
import ca.uhn.hl7v2.util.Terser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PixPdqStandIn implements ReceivingApplication<Message>
{
	private static final String[]	FEEDS		= { "A01", "A04", "A08", "A23", "A40" };

	/**
	 * One person: its IDs, each {ID, namespace, universal ID, its type, ID type}, and its PID as fed.
	 */
	private static final class Person
	{
		final List<String[]>	ids	= new ArrayList<String[]>();
		Segment					pid;
	}

	private final List<Person>		_persons	= new ArrayList<Person>();
	private final List<HL7Service>	_services	= new ArrayList<HL7Service>();
	private final int				_pixPort;
	private final int				_pdqPort;

	/**
	 * Arguments: [pixPort pdqPort], 3600 and 3601 by default.
	 */
	public static void main(String[] args) throws Exception
	{
		PixPdqStandIn s = new PixPdqStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 3600, args.length > 1 ? Integer.parseInt(args[1]) : 3601);
		System.out.println("PIX manager on port " + s.getPixPort() + ", PDQ supplier on port " + s.getPdqPort());
	}

	/**
	 * Starts both listeners on the loopback address; port 0 takes a free one.
	 */
	public PixPdqStandIn(int pixPort, int pdqPort) throws Exception
	{
		_pixPort = _listen(pixPort, "Q23");
		_pdqPort = _listen(pdqPort, "Q22");
	}

	public int getPixPort()
	{
		return _pixPort;
	}

	public int getPdqPort()
	{
		return _pdqPort;
	}

	public void stop()
	{
		for (HL7Service s : _services)
		{
			s.stopAndWait();
		}
	}

	private int _listen(int port, String query) throws Exception
	{
		CompletableFuture<Integer> bound = new CompletableFuture<Integer>();
		HapiContext ctx = new DefaultHapiContext();
		ctx.setLowerLayerProtocol(new MinLowerLayerProtocol(true));
		ctx.setSocketFactory(new StandardSocketFactory()
		{
			@Override
			public ServerSocket createServerSocket() throws IOException
			{
				return new ServerSocket()
				{
					@Override
					public void bind(SocketAddress a) throws IOException
					{
						try
						{
							super.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ((InetSocketAddress) a).getPort()));
							bound.complete(getLocalPort());
						}
						catch (IOException e)
						{
							bound.completeExceptionally(e);
							throw e;
						}
					}
				};
			}
		});
		HL7Service s = ctx.newServer(port, false);
		for (String trigger : FEEDS)
		{
			s.registerApplication("ADT", trigger, this);
		}
		s.registerApplication("QBP", query, this);
		s.startAndWait();
		_services.add(s);
		return bound.get(10, TimeUnit.SECONDS);
	}

	public boolean canProcess(Message in)
	{
		return true;
	}

	public synchronized Message processMessage(Message in, Map<String, Object> meta) throws HL7Exception
	{
		try
		{
			Terser t = new Terser(in);
			Message out = "Q23".equals(t.get("MSH-9-2")) ? _pix(t) : "Q22".equals(t.get("MSH-9-2")) ? _pdq(t) : _feed(in, t);
			new Terser(out).set("MSH-18", t.get("/MSH-18"));
			return out;
		}
		catch (IOException e)
		{
			throw new HL7Exception(e);
		}
	}

	//---
	private Message _feed(Message in, Terser t) throws HL7Exception, IOException
	{
		Message ack = in.generateACK();
		List<String[]> ids = _ids(t.getSegment("/.PID"), 3);
		if (ids.isEmpty())
		{
			return _error(ack, "AE", "PID^1^3", "101", "no patient ID in PID-3");
		}
		List<Person> held = _held(ids);
		if ("A23".equals(t.get("/MSH-9-2")))
		{
			_persons.removeAll(held);
			return ack;
		}
		if ("A40".equals(t.get("/MSH-9-2")))
		{
			List<String[]> donor = _ids(t.getSegment("/.MRG"), 1);
			if (donor.isEmpty())
			{
				return _error(ack, "AE", "MRG^1^1", "101", "no patient ID in MRG-1");
			}
			for (Person d : _held(donor))
			{
				d.ids.removeIf(id -> _holds(donor, id));
				if (!held.contains(d)) held.add(d);
			}
		}
		Person p = held.isEmpty() ? new Person() : held.remove(0);
		if (p.pid == null)
		{
			_persons.add(p);
		}
		for (Person h : held)
		{
			_link(p.ids, h.ids);
			_persons.remove(h);
		}
		_link(p.ids, ids);
		p.pid = t.getSegment("/.PID");
		return ack;
	}

	/**
	 * ITI-9: the IDs linked to the one of QPD-3, in the domains of QPD-4 when given.
	 */
	private Message _pix(Terser t) throws HL7Exception, IOException
	{
		RSP_K23 rsp = new RSP_K23();
		Terser r = _rsp(rsp, "K23", t);
		List<String[]> ids = _ids(t.getSegment("QPD"), 3);
		if (ids.isEmpty())
		{
			return _error(rsp, "AE", "QPD^1^3^1^1", "101", "no patient ID in QPD-3");
		}
		String[] asked = ids.get(0);
		if (((asked[1] != null) || (asked[2] != null)) && !_known(asked))
		{
			return _error(rsp, "AE", "QPD^1^3^1^4", "204", "unknown domain " + (asked[2] != null ? asked[2] : asked[1]));
		}
		List<Person> held = _held(ids.subList(0, 1));
		int n = 0;
		// Domains of QPD-4 that no fed ID bears only narrow the answer to nothing here. Under
		// ITI-9 a PIX manager refuses them with AE and an ERR of code 204 at that repetition of
		// QPD-4.
		for (String[] id : held.isEmpty() ? new ArrayList<String[]>() : _inDomains(held.get(0).ids, t.getSegment("QPD"), 4))
		{
			if (!_same(id, asked)) _setCx(r, "/QUERY_RESPONSE/PID-3(" + n++ + ")-", id);
		}
		// An ID of QPD-3 that no fed person holds ends here as AA with QAK-2 NF. Under IHE ITI-9 a
		// PIX manager answers such an ID with AE in MSA-1 and QAK-2 and an ERR of code 204 at
		// QPD^1^3^1^1, and gives NF only for a known ID with nothing linked in the asked domains.
		r.set("QAK-2", n > 0 ? "OK" : "NF");
		return rsp;
	}

	/**
	 * ITI-21: the persons whose PID fields match the parameters of QPD-3, with their IDs in the
	 * domains of QPD-8 when given.
	 */
	private Message _pdq(Terser t) throws HL7Exception, IOException
	{
		RSP_K21 rsp = new RSP_K21();
		Terser r = _rsp(rsp, "K22", t);
		List<Person> found = new ArrayList<Person>();
		List<List<String[]>> ids = new ArrayList<List<String[]>>();
		for (Person p : _persons)
		{
			List<String[]> inDoms = _inDomains(p.ids, t.getSegment("QPD"), 8);
			if (_matches(p, t) && !inDoms.isEmpty())
			{
				found.add(p);
				ids.add(inDoms);
			}
		}
		String max = t.get("RCP-2-1");
		if ((max != null) && (found.size() > Integer.parseInt(max)))
		{
			return _error(rsp, "AA", "RCP^1^2", "207", "too many matches (" + found.size() + "), more than the " + max + " of RCP-2");
		}
		for (int i = 0; i < found.size(); i++)
		{
			PID pid = rsp.getQUERY_RESPONSE(i).getPID();
			pid.parse(found.get(i).pid.encode());
			pid.getSetIDPID().setValue(String.valueOf(i + 1));
			while (pid.getField(3).length > 0)
			{
				pid.removeRepetition(3, 0);
			}
			for (int j = 0; j < ids.get(i).size(); j++)
			{
				_setCx(r, "/QUERY_RESPONSE(" + i + ")/PID-3(" + j + ")-", ids.get(i).get(j));
			}
		}
		r.set("QAK-2", found.isEmpty() ? "NF" : "OK");
		return rsp;
	}

	/**
	 * Whether each parameter of QPD-3 (@PID.field[.component[.subcomponent]] and its value) matches
	 * the person: one of its IDs for the PID-3 ones, its PID for the others.
	 */
	private static boolean _matches(Person p, Terser t) throws HL7Exception
	{
		String[] cx = new String[5];
		for (int i = 0; i < t.getSegment("QPD").getField(3).length; i++)
		{
			String[] f = (t.get("QPD-3(" + i + ")-1") + ".1.1").split("\\.");
			String value = t.get("QPD-3(" + i + ")-2");
			int field = Integer.parseInt(f[1]), comp = Integer.parseInt(f[2]), sub = Integer.parseInt(f[3]);
			if (value == null)
			{
				continue;
			}
			if (field == 3)
			{
				if ((comp == 1) || (comp == 4) || (comp == 5)) cx[comp == 1 ? 0 : comp == 4 ? sub : 4] = value;
				continue;
			}
			String have = Terser.get(p.pid, field, 0, comp, sub);
			if (!_like((have == null) && (field == 5) && (comp == 7) ? "L" : have, value)) return false;
		}
		for (String[] id : p.ids)
		{
			boolean all = true;
			for (int k = 0; k < cx.length; k++)
			{
				all &= (cx[k] == null) || _like(id[k], cx[k]);
			}
			if (all) return true;
		}
		return false;
	}

	/**
	 * The value matches the asked one, where * stands for any characters; case is not told apart.
	 */
	private static boolean _like(String value, String asked)
	{
		String re = Arrays.stream(asked.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
		return (value != null) && Pattern.compile(re, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(value).matches();
	}

	//---
	/**
	 * The IDs of a field of CX (PID-3, MRG-1, QPD-3).
	 */
	private static List<String[]> _ids(Segment s, int field) throws HL7Exception
	{
		List<String[]> ids = new ArrayList<String[]>();
		for (int i = 0; i < s.getField(field).length; i++)
		{
			String[] id = { Terser.get(s, field, i, 1, 1), Terser.get(s, field, i, 4, 1), Terser.get(s, field, i, 4, 2), Terser.get(s, field, i, 4, 3), Terser.get(s, field, i, 5, 1) };
			if (id[0] != null) ids.add(id);
		}
		return ids;
	}

	/**
	 * The IDs in the domains that a field names (component 4 of each repetition), all when it is
	 * empty.
	 */
	private static List<String[]> _inDomains(List<String[]> ids, Segment s, int field) throws HL7Exception
	{
		List<String[]> doms = new ArrayList<String[]>();
		for (int i = 0; i < s.getField(field).length; i++)
		{
			String[] dom = { "", Terser.get(s, field, i, 4, 1), Terser.get(s, field, i, 4, 2) };
			if ((dom[1] != null) || (dom[2] != null)) doms.add(dom);
		}
		if (doms.isEmpty())
		{
			return ids;
		}
		List<String[]> in = new ArrayList<String[]>();
		for (String[] id : ids)
		{
			for (String[] dom : doms)
			{
				if (_sameDom(id, dom))
				{
					in.add(id);
					break;
				}
			}
		}
		return in;
	}

	/**
	 * The persons holding one of the IDs, in the order kept.
	 */
	private List<Person> _held(List<String[]> ids)
	{
		List<Person> held = new ArrayList<Person>();
		for (Person p : _persons)
		{
			for (String[] id : p.ids)
			{
				if (_holds(ids, id))
				{
					held.add(p);
					break;
				}
			}
		}
		return held;
	}

	/**
	 * Whether a fed ID bears the domain of the ID.
	 */
	private boolean _known(String[] dom)
	{
		for (Person p : _persons)
		{
			for (String[] id : p.ids)
			{
				if (_sameDom(id, dom)) return true;
			}
		}
		return false;
	}

	private static void _link(List<String[]> to, List<String[]> ids)
	{
		for (String[] id : ids)
		{
			if (!_holds(to, id)) to.add(id);
		}
	}

	private static boolean _holds(List<String[]> ids, String[] id)
	{
		for (String[] i : ids)
		{
			if (_same(i, id)) return true;
		}
		return false;
	}

	private static boolean _same(String[] a, String[] b)
	{
		return a[0].equals(b[0]) && _sameDom(a, b);
	}

	/**
	 * The same namespace and universal ID, where both give them.
	 */
	private static boolean _sameDom(String[] a, String[] b)
	{
		return ((a[1] == null) || (b[1] == null) || a[1].equals(b[1])) && ((a[2] == null) || (b[2] == null) || a[2].equals(b[2]));
	}

	//---
	/**
	 * The response of the query: MSA, QAK and QPD as the query's.
	 */
	private static Terser _rsp(AbstractMessage rsp, String trigger, Terser q) throws HL7Exception, IOException
	{
		rsp.initQuickstart("RSP", trigger, q.get("MSH-11-1"));
		Terser r = new Terser(rsp);
		r.set("MSH-3-1", q.get("MSH-5-1"));
		r.set("MSH-4-1", q.get("MSH-6-1"));
		r.set("MSH-5-1", q.get("MSH-3-1"));
		r.set("MSH-6-1", q.get("MSH-4-1"));
		r.set("MSA-1", "AA");
		r.set("MSA-2", q.get("MSH-10"));
		r.set("QAK-1", q.get("QPD-2"));
		r.getSegment("QPD").parse(q.getSegment("QPD").encode());
		return r;
	}

	/**
	 * The answer with MSA-1 (and QAK-2 where the answer has one: AE) and the ERR segment: where
	 * (ERR-2), the code of HL7 table 0357 (ERR-3) and the text (ERR-8).
	 */
	private static Message _error(Message out, String ack, String where, String code, String text) throws HL7Exception
	{
		Terser r = new Terser(out);
		r.set("MSA-1", ack);
		if (out instanceof RSP_K23 || out instanceof RSP_K21) r.set("QAK-2", "AE");
		String[] loc = where.split("\\^");
		for (int i = 0; i < loc.length; i++)
		{
			r.set("ERR-2-" + (i + 1), loc[i]);
		}
		r.set("ERR-3-1", code);
		r.set("ERR-3-3", "HL70357");
		r.set("ERR-4", "E");
		r.set("ERR-8", text);
		return out;
	}

	private static void _setCx(Terser r, String cx, String[] id) throws HL7Exception
	{
		r.set(cx + "1", id[0]);
		r.set(cx + "4-1", id[1]);
		r.set(cx + "4-2", id[2]);
		r.set(cx + "4-3", id[3]);
		r.set(cx + "5", id[4]);
	}
}

/*
 * Tests the plug-in framework through the affinity domain plug-in of one session opened on the
 * shared fixture. It covers handler lookup by name and its caching, the transaction that execBase
 * supplies when it is given none, and how execBase passes EhrExceptions on while wrapping other
 * exceptions. It also covers validation of a null request and the error raised for an unknown
 * plug-in.
 */
package com.lanbelor.ehr.base.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainRsp;
import com.lanbelor.ehr.base.plugin.affinityDomain.handler.AffinityDomainHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class EhrBasePluginTest
{
	/**
	 * Shared by all the tests and set once in start().
	 */
	private static EhrSessionBase		session;
	private static EhrBasePlugin<?>		plugin;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		// StandInUser is built from the fixture's settings, so EhrBaseFixture.start() must come
		// first.
		session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		plugin = (EhrBasePlugin<?>) session.getPluginAccess("AffinityDomainPlugin");
	}

	@Test
	public void handlersAreFoundByNameInThePluginsHandlerPackage() throws Exception
	{
		EhrBasePluginHandler<?> handler = plugin.getHandler("AffinityDomainHandler");
		assertTrue(handler instanceof AffinityDomainHandler);
		// The second lookup returns the same instance, which shares the plug-in's configuration
		// and the session.
		assertSame(handler, plugin.getHandler("AffinityDomainHandler"));
		assertSame(plugin.getCfg(), handler.getCfg());
		assertSame(session, handler.getSession());
		try
		{
			plugin.getHandler("NoSuchHandler");
			fail();
		}
		catch (EhrException e)
		{
			assertEquals(EhrExceptionCode.PLUGIN_HANDLER, e.getCode());
		}
	}

	@Test
	public void execBaseWithoutTransactionRunsWithItsOwn() throws Exception
	{
		AffinityDomainHandler handler = (AffinityDomainHandler) plugin.getHandler("AffinityDomainHandler");
		// The call still runs with a null transaction, and the response carries the plug-in's own
		// configuration.
		AffinityDomainRsp rsp = handler.getProvAffDom().execBase(null);
		assertSame(plugin.getCfg(), rsp.getAffinityDomainCfg());
	}

	@Test
	public void execBaseGivesEhrExceptionsOnAndWrapsOthers() throws Exception
	{
		EhrBasePluginHandler<?> handler = plugin.getHandler("AffinityDomainHandler");
		final EhrException ehr = new EhrException(EhrExceptionCode.XDSSRC, "x");
		// The request is the exception to throw, and assertNotNull checks that exec receives a
		// transaction even though execBase is given null.
		SHandlerExecRspRq<String, Exception> exec = new SHandlerExecRspRq<String, Exception>(handler, "throw")
		{
			@Override
			protected String exec(Exception rq, Transaction t) throws Exception
			{
				assertNotNull(t);
				throw rq;
			}
		};
		try
		{
			// An EhrException comes out as the very same object.
			exec.execBase(ehr, null);
			fail();
		}
		catch (EhrException e)
		{
			assertSame(ehr, e);
		}
		IOException io = new IOException("io");
		try
		{
			// Any other exception is wrapped in an EhrException with code PLUGIN_EXEC and the
			// original exception as its cause.
			exec.execBase(io, null);
			fail();
		}
		catch (EhrException e)
		{
			assertEquals(EhrExceptionCode.PLUGIN_EXEC, e.getCode());
			assertSame(io, e.getCause());
		}
	}

	@Test
	public void sessionRqValidationRefusesANullRequest() throws Exception
	{
		// SExecPlanSessionRqValidation rejects the null request before exec runs, and its message
		// names NO_REQUEST.
		SHandlerExecRq<String> exec = new SHandlerExecRq<String>(new SExecPlanSessionRqValidation(plugin.getHandler("AffinityDomainHandler"), "check"))
		{
			@Override
			protected void exec(String rq, Transaction t)
			{
				fail("must not run");
			}
		};
		try
		{
			exec.execBase(null, null);
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage().contains("NO_REQUEST"));
		}
	}

	@Test
	public void unknownPluginIsAnEhrException() throws Exception
	{
		try
		{
			// An unknown plug-in name gives PLUGIN_CREATE.
			session.getPluginAccess("NoSuchPlugin");
			fail();
		}
		catch (EhrException e)
		{
			assertEquals(EhrExceptionCode.PLUGIN_CREATE, e.getCode());
		}
	}
}

/*
 * Supplies the affinity domain plugin configuration to callers as a response object. The handler
 * exposes one executable response named "provideAffDomCfg" through getProvAffDom(). Its exec step
 * calls a private builder that wraps the configuration held by the EhrBasePluginHandler base in an
 * AffinityDomainRsp.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Handler for affinity domain configurations.
 */
public class AffinityDomainHandler extends
        EhrBasePluginHandler<AffinityDomainPluginCfg> {

    /**
     * Public name of the handler that getHandlerName() reports.
     */
    public static final String HANDLER_NAME = "AffinityDomainHandler";
    /**
     * Name passed to the executable response, separate from the handler's own name.
     */
    private static final String HANDLE_PROVAFFDOMCFG = "provideAffDomCfg";

    /**
     * subclasses must provide their own name for easy referencing and 
     * logging.
     */
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    /**
     * Always returns the same response instance, created once for each handler when the handler is
     * constructed.
     */
    public SHandlerExecRsp<AffinityDomainRsp> getProvAffDom() {
        return _provAffDom;
    }

    /**
     * The anonymous subclass passes this handler and the operation name to the SHandlerExecRsp
     * constructor, and routes its exec step to the private builder.
     */
    private SHandlerExecRsp<AffinityDomainRsp> _provAffDom = new SHandlerExecRsp<AffinityDomainRsp>(
            this, HANDLE_PROVAFFDOMCFG) {

        @Override
        protected AffinityDomainRsp exec(Transaction t) throws Exception {
            // The Transaction is passed through but the builder does not use it.
            return _provideAffDomCfg(t);
        }
    };

    // builds the response from the plugin configuration
    private AffinityDomainRsp _provideAffDomCfg(Transaction t)
            throws EhrException {

        // Builds a new response object on each call from the configuration that getCfg() returns
        // from the base handler.
        return new AffinityDomainRsp(this.getCfg());
    }
}

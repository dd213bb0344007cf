/*
 * Query request that adds an XdsQArgs object to the patient-ID list held by EhrXdsQReq. Subclasses
 * expose typed getters and setters that cast to and from these same stored arguments. The
 * two-argument constructor leaves the purpose of transaction untouched, while the three-argument
 * one sets it after storing the patient IDs.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlTransient;

/**
* This class represents XDS Query arguments.
* <p>
* There are subject-specific subclasses.
* </p>
**/
public class EhrXdsQArgsReq extends EhrXdsQReq
{
    //===Class-Properties========================================================
    private static final long serialVersionUID = -6745466950802113032L;

    //===Instance-Properties=====================================================
    private XdsQArgs _queryArguments = null;

    //===Constructors============================================================
    public EhrXdsQArgsReq()
    {
    }

    /** Constructor */
    public EhrXdsQArgsReq( ArrayList<EhrPIDClientDto> pids, XdsQArgs queryArguments )
    {
        super( pids );
        _queryArguments = queryArguments;
    }

    /** Constructor */
    public EhrXdsQArgsReq( ArrayList<EhrPIDClientDto> pids, XdsQArgs queryArguments,  PurposeOfTransaction poT)
    {
        super( pids );
        this.setPurposeOfTransaction(poT);
        _queryArguments = queryArguments;
    }

    /**
     * JAXB skips this property when binding the request to XML.
     */
    @XmlTransient
    public XdsQArgs getQueryArguments() {
        return _queryArguments;
    }

    public void setQueryArguments(XdsQArgs queryArguments) {
        _queryArguments = queryArguments;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());

        sb.append( "-- Query Arguments --\n" );
        // String concatenation binds tighter than the conditional, so the newline follows only the
        // "no queryArgs set" placeholder. Set arguments are followed directly by the blank line
        // below.
        sb.append((_queryArguments != null) ? _queryArguments.toString() : "no queryArgs set" + "\n" );
        sb.append("\n" );

        return(sb.toString());
    }
}

package com.lanbelor.ehr.base.plugin.xdsCons.data;

/**
 * Only the default constructor exists, so the patient IDs and arguments must be set through
 * setters.
 */
public class EhrXdsQDocumentByUidReq extends EhrXdsQArgsReq
{

    //==============================================================
    private static final long serialVersionUID = -8178847238741986327L;

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     * @see    java.lang.Object#toString()
     */
    public String toString()
    {
        return( super.toString() );
    }

    /**
     * Set the XdsQArgsDocumentByUid arguments.
     */
    public void setXdsQArgsDocumentByUid( XdsQArgsDocumentByUid queryArguments )
    {
        super.setQueryArguments( queryArguments);
    }

    /**
     * Get the document-by-uid Query arguments.
     * @return the document-by-uid Query arguments.
     */
    public XdsQArgsDocumentByUid getXdsQArgsDocumentByUid()
    {
        // The cast fails if the stored arguments are of another XdsQArgs type.
        return( ( XdsQArgsDocumentByUid ) super.getQueryArguments());
    }
}

/*
 * Request that carries local patient ids, a string-to-string domain map and a flag into the
 * internal XDS patient-id lookup. The fields are filled by the three-argument constructor or the
 * setters, and the no-argument constructor leaves both collections null.
 */
package com.lanbelor.ehr.base.plugin.pixCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.HashMap;

public class EhrIntPixReq extends EhrRequestBase
{
    private static final long serialVersionUID = 729417840971746234L;


    private ArrayList<EhrPIDClientDto> _pids = null;
    private HashMap<String, String> _xdsDomsMap = null;
    /**
     * Stays false when the no-argument constructor is used.
     */
    private boolean _perfPixQIfDomIdFound = false;

    public EhrIntPixReq()
    {

    }

    /**
     * Keeps the caller's list and map by reference, so later changes by the caller show in the
     * request.
     */
    public EhrIntPixReq(ArrayList<EhrPIDClientDto> pids, HashMap<String, String> xdsDoms, boolean perfPixQIfDomIdFound)
    {
        _pids = pids;
        _xdsDomsMap = xdsDoms;
        _perfPixQIfDomIdFound = perfPixQIfDomIdFound;
    }

    @Override
    public String toString()
    {
        // Appends the pid list and the map after the base text; String.valueOf prints "null" for
        // an unset field, and the flag is not printed.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append(String.valueOf(_pids) + "\n");
        sb.append(String.valueOf(_xdsDomsMap) + "\n");
        sb.append("\n");
        sb.append("\n");
        return sb.toString();
    }

    public void setPids(ArrayList<EhrPIDClientDto> pids)
    {
        _pids = pids;
    }

    public ArrayList<EhrPIDClientDto> getPids()
    {
        return _pids;
    }

    public void setXdsDomsMap(HashMap<String, String> xdsDomsMap)
    {
        _xdsDomsMap = xdsDomsMap;
    }

    public HashMap<String, String> getXdsDomsMap()
    {
        return _xdsDomsMap;
    }

    public void setPerfPixQIfDomIdFound(boolean perfPixQIfDomIdFound)
    {
        _perfPixQIfDomIdFound = perfPixQIfDomIdFound;
    }

    public boolean isPerfPixQIfDomIdFound()
    {
        return _perfPixQIfDomIdFound;
    }


}

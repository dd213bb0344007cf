/*
 * Response of the internal XDS patient-id lookup, holding a map from string keys to lists of
 * patient ids. The map is null until the constructor or the setter provides one.
 */
package com.lanbelor.ehr.base.plugin.pixCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.HashMap;

public class EhrIntPixRsp extends EhrResponseBase
{

    private static final long serialVersionUID = 6231431400957727145L;

    private HashMap<String, ArrayList<EhrPIDClientDto>> _mapXdsPids = null;

    public EhrIntPixRsp()
    {


    }

    public EhrIntPixRsp(HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPids)
    {
        _mapXdsPids = mapXdsPids;
    }


    @Override
    public String toString()
    {
        // String.valueOf keeps toString from throwing when the map was never set and prints "null"
        // instead.
        StringBuffer sb = toStringBaseResponse(this.getClass());
        sb.append(String.valueOf(_mapXdsPids));
        sb.append("\n");
        sb.append("\n");
        return sb.toString();
    }

    public void setMapXdsPids(HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPids)
    {
        _mapXdsPids = mapXdsPids;
    }

    public HashMap<String, ArrayList<EhrPIDClientDto>> getMapXdsPids()
    {
        return _mapXdsPids;
    }
}

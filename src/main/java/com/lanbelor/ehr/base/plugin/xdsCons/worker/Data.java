/*
 * A mutable pair of content type and document stream, so that transform can replace both in place.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import java.io.InputStream;

class Data
{
    String contentType = null;
    InputStream docStream = null;

    Data(String type, InputStream stream)
    {
        contentType = type;
        docStream = stream;
    }
}

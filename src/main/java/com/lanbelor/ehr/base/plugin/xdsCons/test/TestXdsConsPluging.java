/*
 * Declares a main method that runs no statements and returns at once, though it declares
 * reflection-related exceptions and EhrException.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class TestXdsConsPluging
{

    public static void main(String[] args) throws
                                           InstantiationException,
                                           IllegalAccessException,
                                           ClassNotFoundException,
                                           EhrException,
                                           Exception
    {
    }

}

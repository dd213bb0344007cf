/*
 * Static helpers that load test resources through this class's class loader and read them into
 * memory.
 */
package com.lanbelor.junit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class of the parts' JUnit classes: reads test data from the class path.
 */
public class TestTools {
    /**
     * Opens a class path resource.
     * 
     * @param resourcePath Path of the resource, relative to the class path root.
     * @return Stream of the resource, or null if it does not exist.
     */
    public static InputStream getInputStream(String resourcePath) {
        // The path takes no leading slash, because the class loader resolves it from the root.
        return TestTools.class.getClassLoader().getResourceAsStream(resourcePath);
    }

    /**
     * Reads a stream to its end and closes it.
     */
    public static byte[] getBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            // Closing in finally closes the stream even when reading fails. A null stream, such as
            // the one returned for a missing resource, throws NullPointerException.
            in.close();
        }
    }
}

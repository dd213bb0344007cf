/*
 * Contract for turning a gateway URL template into the concrete URL for a domain or a home
 * community; implementations may throw any exception.
 */
package com.lanbelor.configuration.xca;

/**
 * Rewrites an XCA gateway URL that holds a host marker for the system of the given XDS affinity
 * domain or home community; a URL without the marker comes back as it is.
 */
public interface HierarchicalUrlResolver {

	String getUrlForDomain(String url, String domainId) throws Exception;

	String getUrlForHomeCommunity(String url, String hcId) throws Exception;
}

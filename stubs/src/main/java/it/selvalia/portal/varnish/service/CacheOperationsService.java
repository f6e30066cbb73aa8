/*
 * Stand-in for the company's Varnish cache client, which no registry serves. Only what
 * MyDictionary calls is here: flushString sends the cache an HTTP BAN request for a regex.
 */
package it.selvalia.portal.varnish.service;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class CacheOperationsService {
	private static final Log log = LogFactory.getLog(CacheOperationsService.class);

	/**
	 * The address of the cache, e.g. http://localhost:6081/
	 */
	private String cacheUrl;

	public void setCacheUrl(String cacheUrl) {
		this.cacheUrl = cacheUrl;
	}

	/**
	 * Asks the cache to ban every object whose URL matches the regex, sent in the X-Ban-Url
	 * header. When no cache answers, the failure is logged and the caller goes on.
	 */
	public void flushString(String regex) {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpResponse response = client.execute(RequestBuilder.create("BAN").setUri(cacheUrl).addHeader("X-Ban-Url", regex).build());
			log.info("BAN " + regex + ": " + response.getStatusLine());
		} catch (IOException e) {
			log.warn("BAN " + regex + " not sent to the cache at " + cacheUrl + ": " + e);
		}
	}
}

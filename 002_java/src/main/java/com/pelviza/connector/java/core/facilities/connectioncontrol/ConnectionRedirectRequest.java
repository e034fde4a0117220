/*
 * Holds one redirect request: the one or two addresses parsed from a redirect message plus outcome
 * fields filled in through the setters. getRedirectReport reads gotRedirected, errorRedirecting,
 * getRedirectMessage and getRedirectURL; the address-used flags are only stored and returned here.
 */
package com.pelviza.connector.java.core.facilities.connectioncontrol;

public class ConnectionRedirectRequest {
	
	private String address1, address2;
	/**
	 * Every flag starts false, so a fresh request is reported as not redirected.
	 */
	private boolean redirected = false;
	private boolean address1Used = false, address2Used = false;
	private boolean errorRedirecting = false;
	private String redirectMessage;
	/**
	 * Read only when redirected is true; getRedirectReport then calls getBytes on it, so it must
	 * be non-null in that case.
	 */
	private String redirectedURL;

	public ConnectionRedirectRequest(String address1, String address2) {
		this.address1 = address1;
		this.address2 = address2;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public boolean gotRedirected() {
		return redirected;
	}

	public void setRedirected(boolean redirected) {
		this.redirected = redirected;
	}

	public boolean isAddress1Used() {
		return address1Used;
	}

	public void setAddress1Used(boolean address1Used) {
		this.address1Used = address1Used;
	}

	public boolean isAddress2Used() {
		return address2Used;
	}

	public void setAddress2Used(boolean address2Used) {
		this.address2Used = address2Used;
	}
	
	public String getRedirectMessage() {
		return redirectMessage;
	}

	public void setredirectMessage(String message) {
		this.redirectMessage = message;
	}
	
	public String getRedirectURL() {
		return redirectedURL;
	}

	public void setRedirectedURL(String url) {
		this.redirectedURL = url;
	}
	
	public boolean errorRedirecting() {
		return errorRedirecting;
	}

	public void setErrorRedirecting(boolean errorRedirecting) {
		this.errorRedirecting = errorRedirecting;
	}
}

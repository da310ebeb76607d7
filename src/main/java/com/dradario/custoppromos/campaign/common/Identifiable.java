package com.dradario.custoppromos.campaign.common;

/**
 * Ids serve as map keys when campaign parts are parsed.
 */
public interface Identifiable {

	/**
	 * objects must not have equal ids within one campaign equal IDs might lead to lost data because of
	 * collisions
	 */
	String getId();

}

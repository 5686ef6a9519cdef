/*
 * Declares an export contract that turns a request body and named configuration into a JSON array.
 */
package com.telvalia.plugins.impexp.exportfile;

import org.hibernate.Session;
import org.json.JSONArray;

public interface IExportFile {
	JSONArray export(String body, String configName) throws Exception;

	/**
	 * Same contract, but the caller also supplies a Hibernate Session.
	 */
	JSONArray export(String body, String configName, Session session) throws Exception;
}

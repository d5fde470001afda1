/*
 * Stand-in for the rallaRia runtime's own IwLicenseRuntime, a class of the host program that
 * IwHTTPRuntimeAPI.getRallaRiaRuntimeId() calls through the runtime's reflection API (served here
 * by rallaria.RuntimeStandIn). It holds getRuntimeId() alone: the id of this runtime, a random UUID
 * made once when the class loads.
 */
package tv.rallaria.license.runtime;

import java.util.UUID;

public class IwLicenseRuntime {

	protected static final String kRUNTIME_ID = UUID.randomUUID().toString();

	public static String getRuntimeId() {
		return kRUNTIME_ID;
	}
}

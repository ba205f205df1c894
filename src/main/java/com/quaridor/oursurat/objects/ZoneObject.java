package com.quaridor.oursurat.objects;

import java.io.Serializable;

/**
 * A zone of the bundled zones.json. Its zoneId is what the civic centres of the zone carry.
 */
public class ZoneObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String zoneId = "";
	private String name = "";

	public String getZoneId() {
		return zoneId;
	}

	public String getName() {
		return name;
	}
}

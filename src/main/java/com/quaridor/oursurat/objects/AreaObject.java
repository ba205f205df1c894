package com.quaridor.oursurat.objects;

import java.io.Serializable;

/**
 * An area of the bundled areas.json, ordered by name.
 */
public class AreaObject implements Comparable<AreaObject>, Serializable {
	private static final long serialVersionUID = 1L;

	private String areaId = "";
	private String parentId = "";
	private String name = "";
	private String zoneId = "";

	public AreaObject(String areaId, String parentId, String name, String zoneId) {
		this.areaId = areaId;
		this.parentId = parentId;
		this.name = name;
		this.zoneId = zoneId;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name, as the area drop-downs show and store it.
	 */
	public String getArea() {
		return name;
	}

	@Override
	public int compareTo(AreaObject another) {
		return name.compareTo(another.name);
	}
}

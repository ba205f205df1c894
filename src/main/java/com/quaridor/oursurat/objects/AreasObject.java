package com.quaridor.oursurat.objects;

import java.io.Serializable;

/**
 * An area as the server and table_area hold it: a root area has "ROOT" as its parent.
 */
public class AreasObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_area_id = "";
	private String area = "";
	private String parent = "";

	public String getOursurat_area_id() {
		return oursurat_area_id;
	}

	public void setOursurat_area_id(String oursurat_area_id) {
		this.oursurat_area_id = oursurat_area_id;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}

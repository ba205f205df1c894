package com.quaridor.oursurat.objects;

/**
 * A module of the server (one per place kind), as table_module_constants holds it.
 */
public class ModuleConstantsObject {

	private String oursurat_module_id = "";
	private String name = "";
	private String config = "";

	public String getOursurat_module_id() {
		return oursurat_module_id;
	}

	public void setOursurat_module_id(String oursurat_module_id) {
		this.oursurat_module_id = oursurat_module_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}

/*
 * Holds the two JSON arrays of header image URLs read from a module entry, and hands them back
 * unchanged to whoever loads the header pictures.
 */
package com.jalvora.id_786945507204269993.modules.mBoilerPlate;

import org.json.JSONArray;

public class BoilerPlateHeader {
	private JSONArray gfxUrls;
	private JSONArray mxUrls;
	public BoilerPlateHeader(JSONArray gfxUrls, JSONArray mxUrls) {
		this.gfxUrls = gfxUrls;
		this.mxUrls = mxUrls;
	}
	
	public JSONArray getGfxUrls(){
		return this.gfxUrls;
	}
	
	public JSONArray getMxUrls(){
		return this.mxUrls;
	}
}

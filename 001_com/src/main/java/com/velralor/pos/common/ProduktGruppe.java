/*
 * Holds a product group's id, name and JSON text, as given to the constructor.
 */
package com.velralor.pos.common;

public class ProduktGruppe
{
	public long mId;
	public String mName;
	public String mJson;

    public ProduktGruppe(long id, String name, String json) {
        this.mId   = id;
        this.mName = name;
        this.mJson = json;
    }
}

package com.velralor.shareddb.support;

import com.velralor.shareddb.WlanKnoten.StapelBrief;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Serialisierbare Queue von StapelBriefen
 */
public class BriefQueue extends LinkedList<StapelBrief> implements Serializable {
	
	private static final long serialVersionUID = 765239791597339226L;
	// Id des zuletzt empfangenen Briefes
	public long letztempfangenebriefid = 0; 
}

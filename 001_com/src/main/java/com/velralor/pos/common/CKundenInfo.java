/*
 * Mutable record of twelve text fields, covering name, address, contact, card, tax and room, plus
 * a long Discount, with empty strings and zero discount by default.
 */
package com.velralor.pos.common;

public class CKundenInfo {
	
	public String 	Name;
	public String 	Adresse;
	public String	Zip;
	public String	City;
	public String 	Tel;
	public String 	Mail;
	public String 	Info;
	public String 	Kartennummer;
	public String 	Steuer;
	public String 	Tel2;
	public String 	Tel3;
	public String 	Room;
	public long 	Discount;

	public CKundenInfo()
	{
		Name 			= "";
		Adresse 		= "";
		Zip 		= "";
		City 		= "";
		Tel 			= "";
		Mail 			= "";
		Info 			= "";
		Kartennummer 	= "";
		Steuer			= "";
		Tel2		 	= "";
		Tel3		 	= "";
		Room		 	= "";
		Discount	 	= 0;
	}
	
	/**
	 * Zip and City come after tel3 in the parameter list, and these parameters share the field
	 * names, so this. is needed to assign them.
	 */
	public CKundenInfo( String name, String adresse, String tel, String mail, String info, String kartennummer, String steuer, String tel2, String tel3, String Zip, String City, String room, long discount ) 
	{
		super();
		Name 			= name;
		Adresse 		= adresse;
		this.Zip 		= Zip;
		this.City 		= City;
		Tel 			= tel;
		Mail 			= mail;
		Info 			= info;
		Kartennummer 	= kartennummer;
		Steuer			= steuer;
		Tel2		 	= tel2;
		Tel3		 	= tel3;	
		Room		 	= room;
		Discount	 	= discount;
	}
}

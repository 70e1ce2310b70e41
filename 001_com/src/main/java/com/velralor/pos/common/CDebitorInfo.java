/*
 * Mutable record of ten text fields, covering name, address, contact, card, tax and room, all
 * filled by one constructor call.
 */
package com.velralor.pos.common;

public class CDebitorInfo 
{
	public String Name;
	public String Adresse;
	public String Zip;
	public String City;
	public String Tel;
	public String Mail;
	public String Info;
	public String Kartennummer;
	public String Steuer;
	public String Room;

	/**
	 * The parameter order differs from the field order: zip and city come after steuer.
	 */
	public CDebitorInfo( 
			 String name,
			 String adresse,
			 String tel,
			 String mail,			 
			 String info,
			 String kartennummer,
			 String steuer,
			 String zip,
			 String city,
			 String room )
	{
		Name = name;
		Adresse = adresse;
		Zip = zip;
		City = city;
		Tel = tel;
		Mail = mail;
		Info = info;
		Kartennummer = kartennummer;
		Steuer = steuer;
		Room = room;
	}

}

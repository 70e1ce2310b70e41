package com.velralor.pos.common;

public class CZielInfo {

	public String Name; // name do wyswietlenia
	public int Size;    // rozmiar stolika
	public long Zielgruppe; // ID zielgruppy
	public int Split;       // liczba podziałow stolika

/**
 * Konstruktor
 */
public CZielInfo(String tName, int tSize, long tgruppe, int tSplit) {
	Name = tName;
	Size = tSize;
	Zielgruppe = tgruppe;
	Split = tSplit;
}

/**
 * Konstruktor
 */
public CZielInfo() {
	Name = "";
	Size = 0;
	Zielgruppe = 0;
	Split = 0;

}
}

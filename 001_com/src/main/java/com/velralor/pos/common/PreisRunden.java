/*
 * Rounds numbers and formats them, mostly as currency text in the locale chosen in
 * Datenbankzugriff. The locale from DatenbankzugriffLokalAdmin is used when that one is null, and
 * the default currency format is used if building the formatter throws. It also parses locale
 * strings into Locale objects and describes a locale's currency as its code plus symbol. The
 * plain-text variants swap a decimal comma for a dot.
 */
package com.velralor.pos.common;

import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PreisRunden
{
	public static String PRunden(float dMenge) {
		// The int cast cuts toward zero, so 2.3456 becomes 2.345 and -2.3456 becomes -2.345;
		// products beyond int range saturate at Integer.MAX_VALUE or MIN_VALUE.
		double doubleWert = (double)((int)(dMenge * 1000)) / 1000.0; // Auf 3 Nachkommastellen abschneiden
		
		boolean negativ = false;
		
		// The sign is removed here and added back by hand, so output is "-" plus the locale's
		// positive currency text rather than the format's own negative pattern.
		if (doubleWert < 0) {
			doubleWert = doubleWert * -1;
			negativ    = true;
		}
		
        NumberFormat nf = null;
        
        try {
        	Locale selectedLocale = Datenbankzugriff.selectedLocale;

        	if (selectedLocale == null) 
	        	selectedLocale = DatenbankzugriffLokalAdmin.selectedLocale;
        	
        	nf = NumberFormat.getCurrencyInstance(selectedLocale);
        }
        catch (Exception e) {
            nf = NumberFormat.getCurrencyInstance();
        }
        
        // A negative value whose magnitude is at most 0.001 prints without a minus, so -0.001 does
        // not show as a signed zero.
        if (negativ) {
        	if (doubleWert > 0.001)
        		return "-"+ nf.format(doubleWert);
        	else
        		return nf.format(doubleWert);
        }
        else
        	return nf.format(doubleWert);
	}

    public static double PRundenDouble(float dMenge, int nachkommaStellen) {
        // Scales by 10^n, rounds with Math.round and scales back; for example, 1.236 with 2 places
        // gives 123.6, then 124, then 1.24.
        double ret = Math.pow(10, nachkommaStellen);
        return Math.round(dMenge * ret) / ret;
    }

    public static String PRundenSimple(float dMenge) {
        // Rounds to cents and formats with two decimals in the default locale; the replace keeps
        // the result at 3.46 for 3.456 even where the locale writes a comma.
        return String.format("%.02f", (Math.round(dMenge * 100) / 100.0)).replace(",", ".");
    }

    /**
     * Returns an empty string when no currency can be found for the locale, such as a
     * language-only one, or when both locale fields are null.
     */
    public static String getCurrencySymbol() {
        String ret = "";
        try {
            Locale locale = Datenbankzugriff.selectedLocale;

            if (locale == null)
                locale = DatenbankzugriffLokalAdmin.selectedLocale;

            ret = Currency.getInstance(locale).getSymbol();
        }
        catch (Exception e) {}

        return ret;
    }

    /**
     * Accepts lang, lang_country or lang_country_variant, splitting only on the first two
     * underscores, so de_DE_x_y gets the variant x_y; "default" in any case gives the JVM default,
     * and null gives null.
     */
    public static Locale stringToLocale(String s) {
        if (s == null) {
            return null;
        }
        String Name1 = s.trim();
        String temp  = Name1.toLowerCase();
        
        if (temp.equals("default")) {
            return Locale.getDefault();
        }

        // Search for the first '_'
        int pos = Name1.indexOf('_');

        if (pos == -1) {
            // The input only contained language, but no country or variant
            return new Locale(Name1,"");
        }

        String lang = Name1.substring(0, pos);

        // Search for the second '_'
        int pos2 = Name1.indexOf('_', pos + 1);
        
        if (pos2 == -1) {
            // The input only contained language and country
            String country = Name1.substring(pos+1);
            return new Locale(lang,country);
        }

        String country = Name1.substring(pos+1, pos2);
        String variant = Name1.substring(pos2+1);
        Locale l = new Locale(lang,country,variant);
        
        return l;
    }

    public static String transformLocaleToString(Locale l) {
        // Currency.getInstance throws for a locale without a supported country; otherwise the
        // result is the ISO code followed by the symbol in parentheses.
        Currency currency = Currency.getInstance(l);

        String ret = currency.getCurrencyCode();

        ret += "("+ Currency.getInstance(l).getSymbol() +")";

        return ret;
    }

    public static double PRundenDouble(double dMenge, int nachkommaStellen) {
        double ret = Math.pow(10, nachkommaStellen);
        return Math.round(dMenge * ret) / ret;
    }

    public static String PRundenSimple(double dMenge) {
        return String.format("%.02f", Math.round(dMenge * 100) / 100.0).replace(",", ".");
    }

    /**
     * The pattern is built from the count, so 3 gives "%.03f", and 1.23456 becomes 1235 / 1000 =
     * 1.235.
     */
    public static String PRundenSimple(double dMenge, int nachkommaStellen) {
        double ret = Math.pow(10, nachkommaStellen);
        ret = Math.round(dMenge * ret) / ret;

        return String.format(
                "%.0" + nachkommaStellen + "f",
                ret).replace(",", ".");
    }

    /**
     * Unlike the float overload, nothing is cut to three decimals first; the currency format does
     * all the rounding.
     */
    public static String PRunden(double dMenge) {
        boolean negativ = false;

        if (dMenge < 0) {
            dMenge = dMenge * -1;
            negativ    = true;
        }

        NumberFormat nf = null;

        try {
        	Locale selectedLocale = Datenbankzugriff.selectedLocale;

        	if (selectedLocale == null) 
	        	selectedLocale = DatenbankzugriffLokalAdmin.selectedLocale;
            
            nf = NumberFormat.getCurrencyInstance(selectedLocale);
        }
        catch (Exception e) {
            nf = NumberFormat.getCurrencyInstance();
        }

        if (negativ) {
            if (dMenge > 0.001)
                return "-"+ nf.format(dMenge);
            else
                return nf.format(dMenge);
        }
        else
            return nf.format(dMenge);
    }
}

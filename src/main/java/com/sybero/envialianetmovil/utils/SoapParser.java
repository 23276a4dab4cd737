/*
 * Static helpers that read typed values out of ksoap2 response objects. Scalar readers check that
 * a named property is a SoapPrimitive and convert its text, returning a default of an empty
 * string, 0 or null for any other property type. Array readers walk the children of a SoapObject
 * by index, and every date conversion goes through parseToDate.
 */
package com.sybero.envialianetmovil.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Parsea las respuestas SOAP
 */
public class SoapParser {

    public static String getString(SoapObject data, String attName) {
        String answer;
        if (data.getProperty(attName) instanceof SoapPrimitive) {
            answer = data.getProperty(attName).toString();
        } else {
            answer = "";
        }
        return answer;
    }

    public static int getInt(SoapObject data, String attName) {
        int answer;
        if (data.getProperty(attName) instanceof SoapPrimitive) {
            // The primitive's text must be a decimal int: for example "42" gives 42, and anything
            // else throws NumberFormatException.
            answer = Integer.valueOf(data.getProperty(attName).toString());
        } else {
            answer = 0;
        }
        return answer;
    }

    public static Date getDate(SoapObject data, String attName, boolean withTime) throws ParseException {
        Date date;
        if (data.getProperty(attName) instanceof SoapPrimitive) {
            date = parseToDate(((SoapPrimitive) data.getProperty(attName)), withTime);
        } else {
            date = null;
        }
        return date;
    }

    public static int[] parseIntArray(SoapObject so) {
        int ln = so.getPropertyCount();
        int[] res = new int[ln];

        for (int i = 0; i < ln; i++) {
            // Every child must be a SoapPrimitive holding an int, otherwise the cast or the parse
            // throws.
            res[i] = Integer.valueOf(((SoapPrimitive) so.getProperty(i)).toString());
        }

        return res;
    }

    public static Date parseToDate(SoapPrimitive so, boolean withTime) throws ParseException {
        // The text is trimmed before parsing, and SimpleDateFormat.parse(String) may stop before
        // the end, so a date-only read of text that also carries a time still succeeds; the
        // default locale and time zone apply.
        String s = so.toString().trim();
        SimpleDateFormat formatter;
        if (withTime) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        }
        return formatter.parse(s);
    }

    public static Date[] parseToDates(SoapObject so, boolean withTime) throws ParseException {
        int ln = so.getPropertyCount();
        Date[] res = new Date[ln];

        for (int i = 0; i < ln; i++) {
            res[i] = parseToDate(((SoapPrimitive) ((SoapObject) so.getProperty(i)).getProperty("Date")), withTime);
        }

        return res;
    }
}

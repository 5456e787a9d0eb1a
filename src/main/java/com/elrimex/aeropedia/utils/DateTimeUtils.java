package com.elrimex.aeropedia.utils;

import java.text.DateFormatSymbols;
import java.util.Locale;

public final class DateTimeUtils
{
    private DateTimeUtils()
    {
    }

    /**
     * Returns the English name of a month numbered from 0 (January), as Calendar.MONTH gives it.
     */
    public static String monthToString(int month)
    {
        // Index 0 is January and 11 is December; Locale.ENGLISH keeps the name independent of the
        // device language.
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
    }
}

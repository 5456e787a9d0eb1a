package com.elrimex.aeropedia.utils;

public final class NumberUtils
{
    private NumberUtils()
    {
    }

    /* ============================================= UTILITIES ============================================= */
    public static String addCommas(long number)
    {
        // A negative number is grouped without its '-', so -123456 becomes "-123,456".
        String sign = (number < 0) ? "-" : "";
        String n = Long.toString(number).substring(sign.length());
        String newStr=sign;

        // Longer numbers are split from the left. The first group is n.length() % 3 digits, for
        // example 1234567 gives "1," then "234,567".
        if (n.length() <= 3)
        {
            return sign + n;
        }
        else
        {
            /* First time only as it might not be a multiple (or multiples of 3 with no remainder) */
            if ((n.length() % 3) != 0)
            {
                newStr += n.substring(0, n.length() % 3) + ",";
                n = n.substring(n.length() % 3, n.length());
            }
            while (n.length() > 0)
            {
                newStr += n.substring(0, 3);

                if ((n = n.substring(3, n.length())).length() != 0)
                {
                    newStr += ",";
                }
                else
                {
                    return newStr;
                }
            }
        }
        // The loop always returns once the digits run out, so this line is not reached for the
        // lengths handled above.
        return null; /* should never happen given conditions */
    }

    /**
     * The input is whole dollars, for example 1234 gives "$1,234.00".
     */
    public static String addDollarCents(long number)
    {
        return "$" + addCommas(number) + ".00";
    }
}

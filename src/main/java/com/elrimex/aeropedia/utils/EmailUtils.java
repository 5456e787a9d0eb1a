package com.elrimex.aeropedia.utils;

import android.util.Patterns;

public final class EmailUtils
{
    private EmailUtils()
    {
    }

    /**
     * Checks the syntax of an e-mail address; a blank one is not valid.
     */
    public static boolean checkIfEmailIsValid(String email)
    {
        // The null check comes first because matcher(null) would throw.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

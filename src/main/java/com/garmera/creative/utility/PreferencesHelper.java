package com.garmera.creative.utility;

/**
 * Its only method is package-private, so it is callable from com.garmera.creative.utility alone.
 */
public class PreferencesHelper
{

    static void setInstallDate()
    {

    }

}

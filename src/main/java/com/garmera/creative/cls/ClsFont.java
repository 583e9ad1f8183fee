package com.garmera.creative.cls;

/**
 * Plain data holder; callers set the public fields directly.
 */
public class ClsFont {

    //STRUTTURA PER LA GESTIONE DEI CARATTERI DI TIPO TYPEFACE

    public int resource;

    //risorsa del carattere

    public String path;

    //corrisponde al percorso del file del carattere

    public String title;

    //corrisponde al titolo del carattere
}

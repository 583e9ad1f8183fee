package com.garmera.creative.cls;

/**
 * Plain data holder for one grunge line; every setting, the reflection flags included, is an int.
 */
public class ClsGrunge {

    //STRUTTURA PER LA GESTIONE DELLE LINEE GRUNGE

    public int resource;

    //risorsa dell'immagine

    public int rotate;

    //angolo di rotazione

    public int emboss;

    //effetto rilievo

    public int reflectionhorizontal;

    //riflette orizzontalmente l'immagine

    public int reflectionvertical;

    //riflette verticalmente l'immagine

    public int hue;

    //cambia la tonalita del colore

    public int trasparent;

    //trasforma il colore in trasparente
}

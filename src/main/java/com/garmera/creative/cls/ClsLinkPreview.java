package com.garmera.creative.cls;

import java.io.Serializable;

/**
 * Serializable, so any field added later must also be serializable.
 */
public class ClsLinkPreview implements Serializable {

    public String weburl;

    //contiene l'url della pagina web

    public String webtitle;

    //titolo della pagina web

    public String webdescription;

    //descrizione della pagina web

    public String imageurl;

    //link di una immagine da visualizzare

    public long lastrefresh;

}

package com.garmera.creative.cls;

/**
 * Plain data holder. type and status are raw ints whose values are not defined in this class.
 */
public class ClsNotification {

    public int id;

    public int type;

    //tipo di notifica

    public String message;

    //messaggio

    public String extra;

    //dati aggiuntivi della notifica

    public String datetime;

    //data di creazione

    public String senderiduser;

    //id del mittente della notifica

    public String senderdisplaynameuser;

    //nominativo utente, mittente

    public String senderphotouser;

    //immagine del profilo utente mittente

    public String recipientiduser;

    //destinatario della notifica

    public int status;

    //stato della notifica

}

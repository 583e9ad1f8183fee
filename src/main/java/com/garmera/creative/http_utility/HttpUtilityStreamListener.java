/*
 * Callback that receives the byte count of each chunk uploadFile writes.
 */
package com.garmera.creative.http_utility;

public interface HttpUtilityStreamListener {

    abstract void HttpUtilityStream(int bytesRead);

}

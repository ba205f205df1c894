/*
 * Response holder for a status string and a list of results, both filled through @Key field
 * mapping.
 */
package com.quaridor.oursurat.gpsandmap;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {
    
    @Key
    public String status;

    @Key
    public List<Place> results;
}

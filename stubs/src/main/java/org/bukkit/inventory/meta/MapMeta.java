package org.bukkit.inventory.meta;

import org.bukkit.map.MapView;

/** Stand-in for Paper (not served by any registry here): the meta of a filled map. */
public class MapMeta extends ItemMeta {
    private MapView mapView;

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView map) {
        mapView = map;
    }
}

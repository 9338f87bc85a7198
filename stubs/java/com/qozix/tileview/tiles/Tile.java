package com.qozix.tileview.tiles;

/**
 * Stand-in for TileView's tile (com.qozix.tileview.tiles.Tile), which no registry here serves.
 * The stand-in TileView asks for a detail level's whole image as one tile; the tile carries the
 * data object given to TileView.addDetailLevel.
 */
public class Tile {

    private final Object mData;

    public Tile(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}

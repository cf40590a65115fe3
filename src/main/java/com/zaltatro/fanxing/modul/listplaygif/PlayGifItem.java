package com.zaltatro.fanxing.modul.listplaygif;

/**
 * One visible list item that can play: its adapter position and either its item view or the
 * player that its view holder keeps.
 */
public class PlayGifItem {
    private int position;
    private GifPlayer player;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemView(AbsGiftItemView itemView) {
        this.player = itemView != null ? new GifPlayer(itemView.getTargetWebpImageView()) : null;
    }

    public void setPlayHelper(GifPlayer player) {
        this.player = player;
    }

    public GifPlayer getPlayer() {
        return player;
    }
}

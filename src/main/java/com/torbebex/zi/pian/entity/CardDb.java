package com.torbebex.zi.pian.entity;

import org.litepal.LitePalSupport;

import java.io.Serializable;

/**
 * A saved card: the path of its PNG file.
 */
public class CardDb extends LitePalSupport implements Serializable {

    private String cardPath;

    public String getCardPath() {
        return cardPath;
    }

    public void setCardPath(String cardPath) {
        this.cardPath = cardPath;
    }
}

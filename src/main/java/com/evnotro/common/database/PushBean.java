package com.evnotro.common.database;

/**
 * An unread pushed message of the cell table: the home tile ("cell") it belongs to.
 */
public class PushBean {

    private String cell;

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }
}

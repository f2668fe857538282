package com.norredor.mobilehall.app.h5module.game;

import java.util.List;

/**
 * The game list answer: status 1 when it holds games.
 */
public class Result {

    private int status;
    private List<H5Game> gameList;

    public int getStatus() {
        return status;
    }

    public List<H5Game> getGameList() {
        return gameList;
    }
}

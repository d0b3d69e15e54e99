package com.lanbero.gamesdk.common.beans;

/**
 * The data of an answer that only tells whether it worked.
 */
public class ResultData {
    public boolean result;
}

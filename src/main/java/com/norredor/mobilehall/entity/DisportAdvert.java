package com.norredor.mobilehall.entity;

/**
 * An advert of the home screen's gallery strip; it has the shape of a carousel advert.
 */
public class DisportAdvert extends Adver {
}

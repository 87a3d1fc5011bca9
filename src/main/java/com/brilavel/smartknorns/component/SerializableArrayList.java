package com.brilavel.smartknorns.component;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of camera messages that the player and message screens pass on in an Intent as a
 * Serializable extra.
 */
public class SerializableArrayList<E> extends ArrayList<E> implements Serializable {
    private static final long serialVersionUID = 1L;
}

package com.prirero.android.models.block;

/**
 * Creates the view of one block of a blocks nav.
 */
public class BlockCreator {
}

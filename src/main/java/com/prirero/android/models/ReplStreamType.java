package com.prirero.android.models;

/**
 * Direction of a replication stream.
 */
public enum ReplStreamType {
    UPSTREAM
}

package com.calypso.tk.core;

/**
 * Stand-in for Calypso's Defaults (proprietary, served by no registry): PanoramaUtil
 * loads the settings through its class loader.
 */
public class Defaults {
}

package com.ibm.crypto.hdwrCCA.provider;

/**
 * Constants shared by the DES-family cipher classes.
 */
interface DESConstants {
}

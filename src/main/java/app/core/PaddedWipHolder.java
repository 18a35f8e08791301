/*
 * Adds fifteen volatile longs after WipHolder's fields, so fields on either side are less likely
 * to share a CPU cache line. The JVM decides field layout, so that spacing is likely rather than
 * certain.
 */
package app.core;

/**
 * Fifteen volatile longs (120 bytes) sit between WipHolder's fields and any fields added by
 * subclasses.
 */
class PaddedWipHolder extends WipHolder {
    volatile long padding1;
    volatile long pad2;
    volatile long pad3;
    volatile long pad4;
    volatile long pad5;
    volatile long pad6;
    volatile long pad7;
    volatile long pad8;
    volatile long pad9;
    volatile long pad10;
    volatile long pad11;
    volatile long pad12;
    volatile long padding13;
    volatile long pad14;
    volatile long pad15;
}

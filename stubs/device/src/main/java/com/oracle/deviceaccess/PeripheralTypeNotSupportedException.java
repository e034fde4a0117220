/*
 * Stand-in for PeripheralTypeNotSupportedException of the board's device access API (see DeviceStandIn).
 */
package com.oracle.deviceaccess;

public class PeripheralTypeNotSupportedException extends Exception {
}

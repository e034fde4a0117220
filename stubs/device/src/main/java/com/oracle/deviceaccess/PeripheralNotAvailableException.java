/*
 * Stand-in for PeripheralNotAvailableException of the board's device access API (see DeviceStandIn).
 */
package com.oracle.deviceaccess;

public class PeripheralNotAvailableException extends Exception {
}

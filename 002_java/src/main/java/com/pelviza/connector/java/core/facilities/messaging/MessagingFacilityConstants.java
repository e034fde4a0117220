/*
 * Fixed messaging protocol parameters; the 64-byte window threshold decides compression in
 * sendTransaction, and CHUNK_SIZE sizes sender chunks.
 */
package com.pelviza.connector.java.core.facilities.messaging;

class MessagingFacilityConstants
{
  public static final byte VERSION = 1;

  public static final int MAX_CONCURRENT_DEVICE_TRANSACTIONS = 0;

  /**
   * Equals the 10240-byte window that ACKs advertise.
   */
  public static final long DEVICE_WINDOW_SIZE = 10240L;

  public static final int CHUNK_SIZE = 1400;

  public static final int MINIMUM_WINDOW_SIZE_FOR_COMPRESSION = 64;

  public static final int MINIMUM_CHUNK_SIZE_FOR_COMPRESSION = 8;
}

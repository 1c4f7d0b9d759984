// Stand-in for the SE-API's transport and the TSE device: simulates one TSE in memory.
package com.pelmera.SEAPI.transport;

import com.pelmera.SEAPI.exceptions.ErrorSECommunicationFailed;
import com.pelmera.SEAPI.exceptions.SEException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

public class Transport {
  public enum Command { Start, FactoryReset, GetPinStates }

  private final String port;
  /** PIN state bytes, 0 = PIN not set until a factory reset completes. */
  private final byte[] pinStates = new byte[4];
  private int resetStep;
  private boolean closed;

  private Transport(String port) {
    this.port = port;
  }

  public static Transport getInstance(String configFile) throws IOException {
    Properties config = new Properties();
    try (FileInputStream in = new FileInputStream(configFile)) {
      config.load(in);
    }
    String port = config.getProperty("port");
    if (port == null) {
      throw new IllegalArgumentException("kein port in " + configFile);
    }
    return new Transport(port);
  }

  public Object[] send(Command command, Object... params) throws SEException {
    if (closed) {
      throw new ErrorSECommunicationFailed("Verbindung geschlossen");
    }
    switch (command) {
      case Start:
        return new Object[] { "TSE an Port " + port };
      case GetPinStates:
        return new Object[] { pinStates.clone() };
      default:
        // A reset is the eight-byte parameter block, then two sends with empty data.
        if (((byte[]) params[0]).length != (resetStep == 0 ? 8 : 0)) {
          resetStep = 0;
          throw new SEException("FactoryReset außer der Reihe");
        }
        if (++resetStep == 3) {
          Arrays.fill(pinStates, (byte) 1);
          resetStep = 0;
        }
        return new Object[0];
    }
  }

  public void close() {
    closed = true;
  }
}

// Stand-in for the SE-API: a TSE connected through a Transport.
package com.pelmera.SEAPI;

import com.pelmera.SEAPI.transport.Transport;

public class TSEConnector implements TSE {
  private final Transport transport;

  public TSEConnector(Transport transport) {
    this.transport = transport;
  }

  public Transport getTransport() {
    return transport;
  }
}

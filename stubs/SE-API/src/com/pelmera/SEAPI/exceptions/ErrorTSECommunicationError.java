// Stand-in for the SE-API's exception of this name.
package com.pelmera.SEAPI.exceptions;

public class ErrorTSECommunicationError extends SEException {
  public ErrorTSECommunicationError(String message) {
    super(message);
  }
}

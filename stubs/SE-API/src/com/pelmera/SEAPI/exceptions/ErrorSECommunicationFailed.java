// Stand-in for the SE-API's exception of this name.
package com.pelmera.SEAPI.exceptions;

public class ErrorSECommunicationFailed extends SEException {
  public ErrorSECommunicationFailed(String message) {
    super(message);
  }
}

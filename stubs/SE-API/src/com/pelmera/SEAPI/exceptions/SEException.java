// Stand-in for the SE-API's exception of this name.
package com.pelmera.SEAPI.exceptions;

public class SEException extends Exception {
  public SEException(String message) {
    super(message);
  }
}

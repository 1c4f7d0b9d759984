/*
 * Factory-resets a TSE over a Transport, optionally from a separate JVM. invoke starts a child JVM
 * that runs this class's main, echoes the child's merged output, and fails if the child exits with
 * a nonzero code. main opens a Transport from config.txt, runs the internal reset and closes the
 * Transport. The public factoryReset accepts only a TSEConnector and unwraps its Transport. The
 * internal reset sends Start, then three FactoryReset commands in a fixed order, then checks the
 * PIN states.
 */
package com.pelmera.TSE;

import com.pelmera.SEAPI.TSE;
import com.pelmera.SEAPI.TSEConnector;
import com.pelmera.SEAPI.exceptions.ErrorSECommunicationFailed;
import com.pelmera.SEAPI.exceptions.ErrorTSECommunicationError;
import com.pelmera.SEAPI.exceptions.SEException;
import com.pelmera.SEAPI.transport.Transport;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Implements a factory reset for the TSE. This will launch the reset process in a separate JVM.
 */
public class FactoryReset {

  /** Factory reset TSE if connected. */
  public static void invoke() throws IOException, InterruptedException {
    String fileSeparator = System.getProperty("file.separator");
    String pathSeparator = System.getProperty("path.separator");
    StringBuilder cmd = new StringBuilder();
    
    // our java
    // kept as one argument, as java.home may contain a space
    String java = System.getProperty("java.home") + fileSeparator + "bin" + fileSeparator + "java";
    
    // our classpath
    cmd.append("-classpath" ).append(" ");
    // Classpath entries are relative, so they resolve against the working directory, which the
    // child inherits from this process by default.
    cmd.append("../SE-API/bin").append(pathSeparator);
    cmd.append("../SE-API/dll").append(pathSeparator);
    cmd.append("../SE-API/lib/purejavacomm-1.0.3.jar").append(pathSeparator);
    // The trailing space separates the classpath from the class name when the command is split.
    cmd.append("../SE-API/lib/jna-4.0.0.jar ");
    
    // our class
    cmd.append(FactoryReset.class.getCanonicalName());
    
    System.err.println("launching " + java + " " + cmd);
    // The arguments after java are split on single spaces, so none of them may contain a space.
    ProcessBuilder pb = new ProcessBuilder(cmd.toString().split(" "));
    // The java path is inserted at index 0 after splitting, so a space in it cannot break it
    // apart.
    pb.command().add(0, java);
    // Merging stderr into stdout lets one reader drain both streams of the child.
    pb.redirectErrorStream(true);
    @SuppressWarnings("resource")
    Process p = pb.start();
    BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
    try {
      String line;
      while ((line = br.readLine()) != null) {
       System.out.println(line);
      }
      br.close();
    } catch (IOException e) {
     e.printStackTrace();
    }    
    // waitFor blocks until the child exits; an uncaught exception in the child's main gives exit
    // code 1, which becomes a RuntimeException here.
    if (p.waitFor() != 0) {
      throw new RuntimeException("FactoryReset.invoke() failed");
    }
  }
  
  public static void main(final String[] args) throws FileNotFoundException, SEException, IOException, IllegalArgumentException {
    System.out.println("Verbinde zur TSE...");
    Transport transport = Transport.getInstance("config.txt");
    factoryReset(transport);
    transport.close();
  }
  
  /** factoryReset Method (using the SE-API way) */
  public static void factoryReset(TSE useInterface) throws SEException {
    // Only a TSEConnector exposes getTransport; every other TSE implementation gets
    // ErrorTSECommunicationError.
    if (useInterface instanceof TSEConnector) {
      Transport transport = ((TSEConnector) useInterface).getTransport();
      factoryReset(transport);
    }
    else {
      throw new ErrorTSECommunicationError("can only reset Java connected TSE (" + TSEConnector.class.getCanonicalName() + ")");
    }
  }
  
  /** factoryReset Method (using the internal way) */ 
  static void factoryReset(Transport transport) throws SEException {
    System.out.println("Starten...");
    try {
      // A communication failure on Start is ignored and the reset still runs; any other
      // SEException propagates.
      Object o[] = transport.send(Transport.Command.Start);
      System.out.println(o[0]);
    } catch (ErrorSECommunicationFailed ignored) { }

    try { 
      // initial reset command with its parameter data
      byte perms[] = new byte[] { 
          (byte) 0xA0, 
          (byte) 0x00, 
          (byte) 0x00, 
          (byte) 0x01, 
          (byte) 'Q', 
          (byte) 'S', 
          (byte) 'P', 
          (byte) 'A' };
      // The first FactoryReset carries the parameter bytes and the next two carry empty arrays.
      transport.send(Transport.Command.FactoryReset, new Object[]{perms});
      System.out.println("Vorbereiten...");
      transport.send(Transport.Command.FactoryReset, new Object[]{new byte[0]});
      System.out.println("Zurücksetzen dauert einen Moment...");
      transport.send(Transport.Command.FactoryReset, new Object[]{new byte[0]});

      // verify
      final Object[] o = transport.send(Transport.Command.GetPinStates);
      // The first reply element is cast to byte[], and only its first four bytes are checked; any
      // zero aborts with an exception.
      byte[] ubytes = (((byte[]) o[0]));
      for (int i = 0; i < 4; i++) {
        if (ubytes[i] == 0) {
          // 0 = PIN not set
          throw new RuntimeException("PIN nicht zurückgesetzt!");
        }
      }      
      System.out.println("Fertig.");
    } catch (Exception e) {
      e.printStackTrace();
      System.err.flush();
      System.out.println("Fehlgeschlagen. TSE bitte trennen und erneut verbinden, dann erneut versuchen.");
      // The same exception is rethrown after logging, so callers still see the failure.
      throw e;
    }
  }
}

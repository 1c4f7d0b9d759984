/*
 * Tests the factory reset against the in-memory Transport stub, which reads its port from
 * config.txt in the working directory. The checks run the reset through main, through invoke,
 * directly on a connector, and on a closed transport.
 */
package com.pelmera.TSE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.pelmera.SEAPI.TSE;
import com.pelmera.SEAPI.TSEConnector;
import com.pelmera.SEAPI.exceptions.ErrorSECommunicationFailed;
import com.pelmera.SEAPI.exceptions.ErrorTSECommunicationError;
import com.pelmera.SEAPI.transport.Transport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs with stubs/SE-API as working directory, where config.txt and bin are. */
public class FactoryResetTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void mainResetsTheTseNamedInConfig() throws Exception {
    FactoryReset.main(new String[0]);
  }

  @Test
  public void invokeRunsTheResetInASecondJvm() throws Exception {
    FactoryReset.invoke();

    // a Java home whose path holds a space
    String javaHome = System.getProperty("java.home");
    File bin = folder.newFolder("java home", "bin");
    // The link lets the path with a space still reach the real java binary.
    Files.createSymbolicLink(new File(bin, "java").toPath(), Paths.get(javaHome, "bin", "java"));
    System.setProperty("java.home", bin.getParent());
    try {
      FactoryReset.invoke();
    } finally {
      // Restored in finally so later tests see the real Java home even if the call fails.
      System.setProperty("java.home", javaHome);
    }
  }

  @Test
  public void factoryResetSetsAllPinStatesThroughConnector() throws Exception {
    // Each instance starts with all four PIN bytes at 0.
    Transport transport = Transport.getInstance("config.txt");
    FactoryReset.factoryReset(new TSEConnector(transport));
    Object[] o = transport.send(Transport.Command.GetPinStates);
    // The stub sets them to 1 only after the eight-byte block and two empty sends arrive in order.
    assertArrayEquals(new byte[] { 1, 1, 1, 1 }, (byte[]) o[0]);
    assertThrows(ErrorTSECommunicationError.class, () -> FactoryReset.factoryReset(new TSE() { }));
  }

  @Test
  public void closedTransportFailsTheResetAfterTheIgnoredStart() throws Exception {
    Transport transport = Transport.getInstance("config.txt");
    // Once closed, every send, Start included, throws ErrorSECommunicationFailed.
    transport.close();
    assertThrows(ErrorSECommunicationFailed.class, () -> FactoryReset.factoryReset(transport));
  }
}

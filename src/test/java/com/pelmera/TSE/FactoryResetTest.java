package com.pelmera.TSE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.pelmera.SEAPI.TSE;
import com.pelmera.SEAPI.TSEConnector;
import com.pelmera.SEAPI.exceptions.ErrorSECommunicationFailed;
import com.pelmera.SEAPI.exceptions.ErrorTSECommunicationError;
import com.pelmera.SEAPI.transport.Transport;

import org.junit.Test;

/** Runs with stubs/SE-API as working directory, where config.txt and bin are. */
public class FactoryResetTest {

  @Test
  public void mainResetsTheTseNamedInConfig() throws Exception {
    FactoryReset.main(new String[0]);
  }

  @Test
  public void invokeRunsTheResetInASecondJvm() throws Exception {
    FactoryReset.invoke();
  }

  @Test
  public void factoryResetSetsAllPinStatesThroughConnector() throws Exception {
    Transport transport = Transport.getInstance("config.txt");
    FactoryReset.factoryReset(new TSEConnector(transport));
    Object[] o = transport.send(Transport.Command.GetPinStates);
    assertArrayEquals(new byte[] { 1, 1, 1, 1 }, (byte[]) o[0]);
    assertThrows(ErrorTSECommunicationError.class, () -> FactoryReset.factoryReset(new TSE() { }));
  }

  @Test
  public void closedTransportFailsTheResetAfterTheIgnoredStart() throws Exception {
    Transport transport = Transport.getInstance("config.txt");
    transport.close();
    assertThrows(ErrorSECommunicationFailed.class, () -> FactoryReset.factoryReset(transport));
  }
}

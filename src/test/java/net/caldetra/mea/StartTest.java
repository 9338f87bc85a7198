package net.caldetra.mea;

import org.junit.Test;

import device.Device;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void marketplaceListsInstances() throws Exception {
        Device device = launch();
        String screen = device.screen();
        System.out.println(screen);
        assertTrue(screen, screen.contains("Caldetra Events"));
    }
}

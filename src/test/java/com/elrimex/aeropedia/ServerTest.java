package com.elrimex.aeropedia;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.server.StandInServer;

/** Base of the test classes whose screens talk to the server: the stand-in runs around each class. */
public abstract class ServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // One server serves every test of the class; the port is fixed, so two classes running at
        // once would collide.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}

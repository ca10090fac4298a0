package evbenor.com.mkslaser;

import org.junit.After;
import org.junit.Before;

import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.netty.NettyClient;
import standin.Engraver;

/** Starts the engraver stand-in on this machine's standard ports for each test, disclaimer agreed. */
public abstract class EngraverTestBase {

    protected Engraver engraver;

    @Before
    public void startEngraver() throws Exception {
        engraver = new Engraver(8080, 80, 1900);
        engraver.start();
        // Marks the disclaimer as agreed, so pages open without asking for it first.
        PrefUtil.getInstance().put("ACCEPT", "true");
    }

    @After
    public void stopEngraver() throws Exception {
        TestUtil.disconnect();
        // The client is one shared instance that outlives each test, so its status flag is set
        // back to true before the next test.
        NettyClient.getInstance(null).setGetStatus(true);
        engraver.stop();
    }
}

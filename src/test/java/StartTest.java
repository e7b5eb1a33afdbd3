import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The program starts behind the licence dialog with the default dive. */
public class StartTest {

    @Test
    public void opensTheDefaultDiveAfterTheLicence() throws Exception {
        Decochek app = Harness.start();
        try {
            assertEquals("DecoChek 2.04 - New Dive", app.getTitle());
            assertEquals(3, app.profile.segments.size());
            DiveSegment bottom = (DiveSegment) app.profile.segments.lastElement();
            assertSame(bottom, app.selectedPoint);
            assertEquals(20.0, bottom.time, 0.0);
            assertEquals(40, bottom.stopDepth);
            assertEquals("Air", bottom.gas.name);
            assertEquals("40m", app.headerPanel.depthLabel.getText());
        } finally {
            app.dispose();
        }
    }
}

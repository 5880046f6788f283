/*
 * Tests that host an osc1 applet in an AWT frame, with one dynamic proxy implementing both
 * AppletStub and AppletContext, and run init() and start() on the event thread. Each test then
 * drives the applet by dispatching item, action and mouse events to its components, as a user
 * would. The assertions read the applet's package-visible fields (labels, spot place, time index,
 * plate colours, voltages) from the test thread. Because the animation thread updates those fields
 * on its own, the tests poll them through waitFor or sample them with spot(). Each test gets a
 * fresh applet from host(), and close() stops and disposes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The applet hosted as its host does it (a frame, a stub that is also its context, init() and start()
 * on the event thread) and driven through its own listeners, as a user drives it.
 */
public class osc1Test {

    /**
     * Expected plate colours. With a positive X voltage the first X plate is RED and the second
     * DARK, with a negative one the reverse, and at zero all plates are gray.
     */
    static final Color RED = new Color(204, 0, 0);
    static final Color DARK = new Color(39, 39, 39);

    Frame frame;
    osc1 osc;

    @Before
    public void host() throws Exception {
        // target/ holds the cursor images, as the applet's web site does
        URL base = new File("target").toURI().toURL();
        // getAppletContext returns the proxy itself, so the stub is also the context. Any other
        // method returns null, so only methods with object results may fall to the default;
        // isActive, being boolean, needs its own case.
        Object stub = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCodeBase":
                        case "getDocumentBase":
                            return base;
                        case "getAppletContext":
                            return proxy;
                        case "getImage":
                            return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
                        case "isActive":
                            return true;
                        default:
                            return null;
                    }
                });
        osc = new osc1();
        osc.setStub((AppletStub) stub);
        // pack() lays the applet out at this size before init() runs.
        osc.setPreferredSize(new Dimension(600, 420));
        frame = new Frame("osc1");
        frame.add(osc);
        frame.pack();
        frame.setVisible(true);
        // invokeAndWait blocks until init() and then start() have both returned on the event
        // thread.
        EventQueue.invokeAndWait(() -> {
            osc.init();
            osc.start();
        });
        // Returns once the first paint has set labX0, or fails after about two seconds.
        waitFor("the first paint", () -> "Tension sur la voie X :".equals(osc.labX0.getText()));
    }

    @After
    public void close() throws Exception {
        // The animation is stopped before the frame goes, on the event thread like the rest of the
        // applet's calls.
        EventQueue.invokeAndWait(() -> {
            osc.stop();
            frame.dispose();
        });
    }

    @Test
    public void startPaintsTheAppletAndStopEndsItsAnimation() throws Exception {
        int[] pixel = new int[1];
        // a point of the screen between its grid lines, away from the spot
        EventQueue.invokeAndWait(() -> pixel[0] = ((BufferedImage) osc.ima).getRGB(472, 262));
        // At that point only the screen's own colour should show.
        assertEquals(osc.ecrCol.getRGB(), pixel[0]);
        assertEquals("Tension sur la voie Y :", osc.labY0.getText());
        assertEquals("Tension continue en X :    0.0   V", osc.labX.getText());
        assertEquals("Tension continue en Y :    0.0   V", osc.labY.getText());
        assertFalse(osc.chx.isEnabled());

        // The thread is read before stop(), so the join waits on the very thread that was running.
        Thread animation = osc.thr;
        EventQueue.invokeAndWait(osc::stop);
        // The thread gets up to one second to end before the liveness check.
        animation.join(1000);
        assertFalse(animation.isAlive());
    }

    @Test
    public void voltageTypeOnX() throws Exception {
        select(osc.choixX2);
        waitFor("the X amplitude", () -> "Amplitude de la tension en X : + 2,0  V".equals(osc.labX.getText()));
        assertTrue(osc.chx.isEnabled());
        Set<Integer> positions = new HashSet<>();
        // add returns false for a value already seen, which skips the size check, so the wait ends
        // only once a third distinct Xsp has been recorded.
        waitFor("the spot moving", () -> positions.add(osc.Xsp) && positions.size() >= 3);

        select(osc.choixX3);
        waitFor("the ramp's text", () -> "Une rampe sur la voie X simule la base de temps.".equals(osc.labX1.getText()));
        Set<Integer> times = new HashSet<>();
        while (times.size() < 3) {
            int[] spot = spot();
            // With the ramp, the spot's X is 335 plus the time index: for example, ind 40 puts Xsp
            // at 375.
            assertEquals(335 + spot[0], spot[1]);
            times.add(spot[0]);
        }
    }

    @Test
    public void voltageTypeOnY() throws Exception {
        select(osc.choixY2);
        waitFor("the Y amplitude", () -> "Amplitude de la tension en Y : + 2,0  V".equals(osc.labY.getText()));
        for (int n = 0; n < 3; n++) {
            int[] spot = spot();
            // A 2 V sine gives Ysp = Yo - 56·sin(2π·ind/250), that is 28 pixels per volt and a
            // period of 250 steps. For example, ind 125 gives sin π = 0, so Ysp = Yo.
            assertEquals(osc.Yo - (int) (56 * Math.sin(2 * Math.PI * spot[0] / 250)), spot[2]);
        }

        select(osc.choixY3);
        for (int n = 0; n < 5; n++) {
            int[] spot = spot();
            // 2/π·asin(sin θ) is a triangle wave running linearly between -1 and 1. The 1.5-pixel
            // tolerance absorbs rounding to whole pixels.
            assertEquals(osc.Yo - 56 * 2 / Math.PI * Math.asin(Math.sin(2 * Math.PI * spot[0] / 250)), spot[2], 1.5);
        }

        select(osc.choixY1);
        waitFor("the Y voltage", () -> "Tension continue en Y : + 2,0  V".equals(osc.labY.getText()));
        // +2 V DC puts the spot 56 pixels above Yo.
        waitFor("the spot at + 2 V", () -> osc.Ysp == osc.Yo - 56);
    }

    @Test
    public void xVoltageFollowsItsSliderCursorWithinItsLimits() throws Exception {
        // X[1] is the row of the X slider and Xo its zero. 50 pixels give 2 V, that is 25 pixels
        // per volt, so the next drag starts where the cursor now is. Overshooting to 700 and to 0
        // checks the clamps at ±5 V; the drag from Xo + 125 starts at the +5 V cursor (125 / 25 =
        // 5).
        int y = osc.X[1];
        drag(osc.Xo, y, osc.Xo + 50, y);
        assertEquals(2.0, osc.vX, 1e-9);
        waitFor("the X label", () -> "Tension continue en X : + 2,0  V".equals(osc.labX.getText()));
        drag(osc.Xo + 50, y, 700, y);
        assertEquals(5.0, osc.vX, 1e-9);
        drag(osc.Xo + 125, y, 0, y);
        assertEquals(-5.0, osc.vX, 1e-9);
        waitFor("the X label", () -> "Tension continue en X : - 5,0  V".equals(osc.labX.getText()));

        // With the sine selected, the same drag far to the right ends at 1.0 V, so the slider's
        // limits depend on the voltage type.
        select(osc.choixX2);
        drag(osc.Xo + 50, y, 300, y);
        assertEquals(1.0, osc.vX, 1e-9);
        waitFor("the X label", () -> "Amplitude de la tension en X : + 1,0  V".equals(osc.labX.getText()));
    }

    @Test
    public void yVoltageFollowsItsSliderCursorWithinItsLimits() throws Exception {
        // Y[0] is the column of the Y slider and Yo + 25 its zero. Up is positive at 28 pixels per
        // volt, and the drags clamp at ±4 V, with zero - 112 being the +4 V cursor.
        int x = osc.Y[0];
        int zero = osc.Yo + 25;
        drag(x, zero, x, zero - 56);
        assertEquals(2.0, osc.vY, 1e-9);
        waitFor("the Y label", () -> "Tension continue en Y : + 2,0  V".equals(osc.labY.getText()));
        drag(x, zero - 56, x, 0);
        assertEquals(4.0, osc.vY, 1e-9);
        drag(x, zero - 112, x, 500);
        assertEquals(-4.0, osc.vY, 0.05);
        waitFor("the Y label", () -> "Tension continue en Y : - 4,0  V".equals(osc.labY.getText()));

        select(osc.choixY2);
        drag(x, zero - 56, x, 500);
        assertEquals(1.0, osc.vY, 1e-9);
        waitFor("the Y label", () -> "Amplitude de la tension en Y : + 1,0  V".equals(osc.labY.getText()));
    }

    @Test
    public void pauseAndAnimationByTheButtonAndOnTheScreen() throws Exception {
        select(osc.choixX2);
        assertTimeRuns();
        // An ActionEvent carrying the button's label as its command reaches the button's listeners
        // as a press would.
        EventQueue.invokeAndWait(() -> osc.chx.dispatchEvent(
                new ActionEvent(osc.chx, ActionEvent.ACTION_PERFORMED, osc.chx.getLabel())));
        assertTimeStands();
        EventQueue.invokeAndWait(() -> osc.chx.dispatchEvent(
                new ActionEvent(osc.chx, ActionEvent.ACTION_PERFORMED, osc.chx.getLabel())));
        assertTimeRuns();

        // A click on the screen below its centre toggles the pause, just as the button does.
        click(osc.Xo, osc.Yo + 50);
        assertTimeStands();
        click(osc.Xo, osc.Yo + 50);
        assertTimeRuns();

        // paused, then stopped and started again by its host, as when its page is revisited
        click(osc.Xo, osc.Yo + 50);
        EventQueue.invokeAndWait(() -> {
            osc.stop();
            osc.start();
        });
        // The selected type and the pause both survive stop() and start().
        assertTrue(osc.choixX2.getState());
        assertTrue(osc.chx.isEnabled());
        assertTimeStands();
        click(osc.Xo, osc.Yo + 50);
        assertTimeRuns();
        click(osc.Xo, osc.Yo + 50);
        assertTimeStands();
    }

    @Test
    public void platesTakeTheColourOfTheSignOfTheirVoltage() throws Exception {
        // At zero voltage all four plates are gray.
        assertPlates(Color.gray, Color.gray, Color.gray, Color.gray);
        int y = osc.X[1];
        drag(osc.Xo, y, osc.Xo + 50, y);
        assertPlates(RED, DARK, Color.gray, Color.gray);
        drag(osc.Xo + 50, y, osc.Xo - 50, y);
        assertPlates(DARK, RED, Color.gray, Color.gray);

        int x = osc.Y[0];
        int zero = osc.Yo + 25;
        drag(x, zero, x, zero - 56);
        assertPlates(DARK, RED, RED, DARK);
        drag(x, zero - 56, x, zero + 56);
        assertPlates(DARK, RED, DARK, RED);
    }

    @Test
    public void doubleToStringShowsSignAndOneDecimalAfterAComma() {
        assertEquals("+ 2,0", osc.doubleToString(2.0, 1));
        assertEquals("- 1,5", osc.doubleToString(-1.5, 1));
        // A value that rounds to zero is written with a point and padding, which trim() removes.
        assertEquals("0.0", osc.doubleToString(0.04, 1).trim());
    }

    void select(Checkbox box) throws Exception {
        // Only the box's item listeners see this selection; no native click is involved.
        EventQueue.invokeAndWait(() -> box.dispatchEvent(
                new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED)));
    }

    void mouse(int id, int x, int y) throws Exception {
        // Button 1 is held, the click count is 1, and the coordinates are the applet's own.
        // invokeAndWait makes each event finish before the next one is sent.
        EventQueue.invokeAndWait(() -> osc.dispatchEvent(new MouseEvent(osc, id, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    void click(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
    }

    void drag(int fromX, int fromY, int toX, int toY) throws Exception {
        // A drag is a single jump from press to release, so overshooting the slider's end tests
        // its clamp.
        mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY);
        mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
        mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
    }

    /** The time index and the spot's place, read while the time base stands between two of its steps. */
    int[] spot() throws InterruptedException {
        // The first sleep keeps the result from predating the latest event. The loop then returns
        // only when two reads 5 ms apart match, so ind and the spot come from the same step.
        Thread.sleep(60);
        while (true) {
            int[] before = {osc.ind, osc.Xsp, osc.Ysp};
            Thread.sleep(5);
            int[] after = {osc.ind, osc.Xsp, osc.Ysp};
            if (Arrays.equals(before, after)) {
                return after;
            }
        }
    }

    void assertTimeRuns() throws InterruptedException {
        int ind = osc.ind;
        waitFor("the time base running", () -> osc.ind != ind);
    }

    void assertTimeStands() throws InterruptedException {
        // After settling, the time index must not change over 200 ms.
        Thread.sleep(60);
        int ind = osc.ind;
        Thread.sleep(200);
        assertEquals(ind, osc.ind);
    }

    void assertPlates(Color x1, Color x2, Color y1, Color y2) throws InterruptedException {
        waitFor("the plates' colours", () -> x1.equals(osc.cX1Col) && x2.equals(osc.cX2Col)
                && y1.equals(osc.cY1Col) && y2.equals(osc.cY2Col));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries 10 ms apart, about two seconds; on timeout the failure names what never
        // came.
        for (int n = 0; n < 200; n++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + what);
    }
}

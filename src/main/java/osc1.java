/*
 * Animates a simulated cathode-ray tube: the user picks a waveform and a level for the X and Y
 * deflection voltages, and the applet draws the spot, its full-period trace on a skewed screen,
 * and a time plot of each voltage. A background thread advances the time index ind and recomputes
 * the spot position Xsp/Ysp. Each repaint redraws the whole scene into the off-screen image ima
 * through h (fond, courbes, courbes1, coulPlaques, in that order) and then copies it to the
 * applet's Graphics g. Mouse handlers drag two sliders, writing pixel offsets X[2] and Y[2] and
 * the voltages vX = X[2]/25 and vY = Y[2]/28. Checkbox listeners switch the mode flags so that one
 * flag per axis is true. Many methods share the loop counter field i and the sample arrays x, y,
 * x1, y1.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Implements Runnable so that run() serves as the animation loop on the thread thr.
 */
public class osc1 extends Applet implements Runnable {

    int width, height;

    public void init() {

        // Size is read only here, and ima and the frame drawn in fond keep these values.
        width = getSize().width;
        height = getSize().height;
// chargement des curseurs en GIF
        curseur = getImage(getCodeBase(), "curs14i.gif");
        curseur_D = getImage(getCodeBase(), "curs14d.gif");
        fSS = new Font("Helvetica", 0, 12);
        fSS0 = new Font("Helvetica", 0, 12);
        // g is the on-screen target that update copies ima to; update never draws on the Graphics
        // it receives.
        g = getGraphics();
        // Every drawing method writes through h into this image, so nothing becomes visible until
        // update copies ima to g.
        ima = createImage(width, height);
        h = ima.getGraphics();
        // Absolute positioning: add_comp sets explicit bounds for every control, which requires a
        // null layout.
        setLayout(null);
        anim = true;
        // The handlers are static nested classes, so they are given this instance to reach the
        // shared fields.
        addMouseListener(new MHandler(this));
        addMouseMotionListener(new MMHandler(this));
    }

    /**
     * A thread is created only when thr is null, which is the state stop() leaves. Controls are
     * rebuilt on every call because stop() removes all components.
     */
    public void start() {

// création du thread s'il n'existe pas (stop() l'arrête), l'animation active ou non
        if (thr == null) {
            thr = new Thread(this);
            thr.start();
        }
        chx = new Button("Pause / Animation");
        add_comp(chx, Color.lightGray, 250, 100, 170, 25);
        BListener blistener = new BListener();
        chx.addActionListener(blistener);
        // Pause is disabled when both axes are continuous, because run() does not advance ind in
        // that state anyway.
        chx.setEnabled(contXY == false);
        choixX = new CheckboxGroup();
        // Each checkbox's initial state comes from the current mode flags, so the controls rebuilt
        // after a restart show the last selection.
        choixX1 = new Checkbox("Continu", contX, choixX);
        choixX1.addItemListener(new BoxListener());
        add_comp(choixX1, BG, 355, 45, 70, 15);
        choixX2 = new Checkbox("Sinuso\u00efde", sinusX, choixX);
        choixX2.addItemListener(new BoxListener());
        add_comp(choixX2, BG, 435, 45, 80, 15);
        choixX3 = new Checkbox("Rampe", rampe, choixX);
        choixX3.addItemListener(new BoxListener());
        add_comp(choixX3, BG, 515, 45, 70, 15);
        choixY = new CheckboxGroup();
        choixY1 = new Checkbox("Continu", contY, choixY);
        choixY1.addItemListener(new BoxListener());
        add_comp(choixY1, BG, 355, 15, 70, 15);
        choixY2 = new Checkbox("Sinuso\u00efde", sinusY, choixY);
        choixY2.addItemListener(new BoxListener());
        add_comp(choixY2, BG, 435, 15, 80, 15);
        choixY3 = new Checkbox("Triangle", triangY, choixY);
        choixY3.addItemListener(new BoxListener());
        add_comp(choixY3, BG, 515, 15, 70, 15);
        labX0 = new Label();
        labX0.setForeground(bleu);
        add_comp(labX0, BG, 195, 45, 140, 15);
        labY0 = new Label();
        labY0.setForeground(marr);
        add_comp(labY0, BG, 195, 15, 140, 15);
        labX = new Label("", Label.RIGHT);
        add_comp(labX, BG, 50, 280, 235, 15);
        labX.setBounds(50, 280, 235, 15);
        labY = new Label("", Label.RIGHT);
        add_comp(labY, BG, 50, 160, 235, 15);
        labX1 = new Label("", Label.CENTER);
        labX1.setForeground(new Color(204, 0, 0));
        add_comp(labX1, Color.white, 250, 75, 300, 15);

    }

    /**
     * Clearing thr makes the while test in run() fail, so the loop ends after its current sleep.
     */
    public void stop() {
// arrêt de l'applet
        removeAll();
        if (thr != null) {
            thr = null;
        }
    }

    public void run()
// exécuté dans le 'thread' s'il existe
    {
        // The loop keeps going only while thr still refers to this very thread.
        while (thr == Thread.currentThread()) {
            // dsX is computed from ind before the increment below, so the X sine runs one step of
            // 2 behind the Y waveforms.
            double dsX = (X[2]) * Math.sin(2 * pi * (ind) / per);

            if (anim && (contXY == false)) {
                // ind advances by 2 per 50 ms tick. It takes the values 0, 2, …, 250 before
                // resetting, which is 126 ticks or about 6.3 s of sleep per cycle.
                ind += 2;// l'indice sert de base de temps
            }
            if (ind > per) {
                ind = 0;
            }
            // The X blocks assign Xsp in turn, and since only one X flag is set, just one of them
            // applies.
            if (contX) {
                Xsp = Xo + X[2];
            }
            if (sinusX) {
                Xsp = Xo + (int)dsX;
            }
            if (rampe) {
                // The ramp sweeps the spot from 335 to 585, which is Xo-125 to Xo+125, the full
                // screen width.
                Xsp = 335 + ind;
            }
            if (contY) {
                // The screen's horizontal axis rises 0.2 px per px to the right, so the X offset
                // adds a lift. For example, Xsp = Xo+125 raises the spot by 25 px on top of Y[2].
                Ysp = Yo - (int) ((0.2) * (Xsp - Xo) + Y[2]);
            }
            if (sinusY) {
                Ysp = Yo - (int) (((0.2) * (Xsp - Xo)) + Y[2] * Math.sin(2 * pi * ind / per));
            }
            if (triangY) {
                // 0.637 approximates 2/π. asin(sin θ) is a triangle wave of peak π/2, so the
                // product is a triangle of peak Y[2].
                Ysp = Yo - (int) (((0.2) * (Xsp - Xo)) + ((Y[2]) * (0.637)) * Math.asin(Math.sin(2 * pi * ind / per)));
            }

            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            } // état 'sleep'

        }
    }

    /**
     * Fills x[0..per] and y[0..per] with one period of each waveform, in pixels at 25 px per X
     * volt and 28 px per Y volt. per must not exceed 250, the array length minus one.
     */
    void rempl(int per) {

        for (i = 0; i <= per; i++) {
            if (contX) {
                x[i] = 25 * vX;
            }
            if (sinusX) {
                vx = 25 * vX * Math.sin(2 * pi * i / per);
                x[i] = vx;
            }
            if (rampe) {
                vx = -5 + 10 * i / per;
                x[i] = vx;
            }
            if (contY) {
                y[i] = 28 * vY;
            }

            if (sinusY) {
                vy = 28 * vY * Math.sin(2 * pi * i / per);
                y[i] = vy;
            }
            if (triangY) {
                // Same triangle construction as in run(): asin(sin) scaled by 2/π gives a
                // unit-peak triangle.
                vy = 28 * vY * (2 / pi) * Math.asin(Math.sin(2 * pi * i / per));
                y[i] = vy;
            }
        }

    }

    /**
     * Like rempl, but fills x1 and y1 for the on-screen trace. In ramp mode it stores -125 + i
     * directly, so i = 0..250 spans the screen width.
     */
    void rempl2(int per) {

        for (i = 0; i <= per; i++) {
            if (contX) {
                x1[i] = 25 * vX;
            }
            if (sinusX) {
                vx = 25 * vX * Math.sin(2 * pi * i / per);
                x1[i] = vx;
            }
            if (rampe) {
                // With per = 250 this runs from -125 to +125 px around Xo.
                x1[i] = -125 + i;
            }
            if (contY) {
                y1[i] = 28 * vY;
            }

            if (sinusY) {
                vy = 28 * vY * Math.sin(2 * pi * i / per);
                y1[i] = vy;
            }
            if (triangY) {
                vy = 28 * vY * (2 / pi) * Math.asin(Math.sin(2 * pi * i / per));
                y1[i] = vy;
            }

        }
    }

    /**
     * Draws the two voltage-versus-time plots and the spot's full trace on the screen.
     */
    void courbes() {
        rempl(per);
        h.setColor(marr2);
        if ((contX == false) || (contY == false)) {
            // The time cursor maps ind 0..250 onto x = 40..240 (0.8 px per step), the 200 px width
            // of the plots. It is omitted only when both axes are continuous.
            h.drawLine((int) (40 + 0.8 * (ind)), 180, (int) (40 + 0.8 * (ind)), 400);
        }

        h.setColor(Color.orange);

        // Keeps the X slider offset in step with vX, truncating toward zero. For example, vX = 2.0
        // gives 50.
        X[2] = (int) (25 * vX);

        if (rampe == false) {
            // trace is given 200 samples and 10 px per volt, which matches the ±5 V grid that fond
            // draws every 10 px around Yvx.
            trace(h, 40, Yvx, 0, 200, 10, Color.orange);
        } else {
            // A ramp is drawn as a fixed tooth from -5 V to +5 V across the plot, followed by the
            // vertical flyback.
            rampe();
        }
        trace(h, 40, Yvy, 1, 200, 10, Color.orange);

        trace2(h, Color.orange);
    }

    /**
     * Draws zero marks, the thick bars showing the current voltage settings, and the X and Y
     * sliders.
     */
    void courbes1() {

        h.setColor(bleu);
        h.setFont(fSS0);
        if (rampe == false) {
            h.drawLine(Xo, X[1], Xo, X[1] - 7);
        }
        h.drawLine(Y[0] + 5, Yo + 25, Y[0] + 12, Yo + 25);
        if (rampe == false) {
            h.drawString("0", Xo - 3, X[1] - 9);
        }
        h.drawString("0", Y[0] + 13, Yo + 30);

        if ((contX) || (sinusX)) {
            h.setColor(bleu);
            // Horizontal bar from Xo to Xo+X[2], below the screen at Yo+153.
            traitEpais(Xo, (Yo + 153), Xo + X[2], (Yo + 153));
        }
        if ((contY) || (sinusY) || (triangY)) {
            h.setColor(marr);
            traitEpais(306, Yo + 25, 306, Yo + 25 - Y[2]);
        }

        if (contX) {
            // The continuous X slider is 250 px wide and filled from its centre. Since X[0] =
            // Xo-125, curs = 125+X[2] puts the knob at Xo+X[2], where MHandler looks for it.
            curseur(X[0], X[1], 250, 6, 125 + X[2], bleu, bleu2, 1, true);
        }
        if (sinusX) {
            // The amplitude slider starts at Xo and is 125 px long. MMHandler keeps X[2] at 25 or
            // more in this mode.
            curseur(Xo, X[1], 125, 6, X[2], bleu, bleu2, 0, true);
        }
        if (contY) {
            // Screen y grows downward, so curs = 113-Y[2] places the knob higher for larger Y[2].
            // For example, Y[2] = 56 gives 57 px below the top.
            curseur(Y[0], Yo - 88, 6, 226, 113 - Y[2], marr, marr2, 1, false);
        }
        if ((sinusY) || (triangY)) {
            curseur(Y[0], Yo - 88, 6, 113, 113 - Y[2], marr, marr2, 0, false);
        }
    }

    /**
     * Draws per thick segments between consecutive samples. XouY 0 selects x and 1 selects y, and
     * dividing by 25 or 28 turns pixels back into volts, so ampl is in px per volt.
     */
    void trace(Graphics h, int xo, int yo, int XouY, int per, double ampl, Color col) {
        rempl(per);
        h.setColor(col);
        for (i = 0; i < per; i++) {
            if (XouY == 0) {
                traitEpais(xo + i, (int) (yo - ampl * x[i] / 25), xo + i + 1, (int) (yo - ampl * x[i + 1] / 25));
            } else {
                traitEpais(xo + i, (int) (yo - ampl * y[i] / 28), xo + i + 1, (int) (yo - ampl * y[i + 1] / 28));
            }
        }

    }

    /**
     * Each sample maps to (Xo + x1, Yo - 0.2·x1 - y1), the same skewed mapping that run() uses for
     * the spot.
     */
    void trace2(Graphics h, Color col) {
// tracé dans le repère spatial
        h.setColor(col);
        rempl2(per);

        for (i = 0; i < per; i++) {

            traitEpais((int) (Xo + x1[i]), (int) (Yo - (0.2) * x1[i] - y1[i]), (int) (Xo + x1[i + 1]), (int) (Yo - (0.2) * x1[i + 1] - y1[i + 1]));

        }

    }

    /**
     * Hit-tests the last mouse position held in sX and sY, so the caller must store the event
     * coordinates first.
     */
    public boolean select_X(double xx, double yy, double lx, double ly) {
        Rectangle rR = new Rectangle((int) xx, (int) yy, (int) lx, (int) ly);
        return rR.contains(sX, sY);
    }

    /**
     * Depends on the null layout set in init for the bounds to take effect.
     */
    void add_comp(Component component, Color color, int xx, int yy, int lx,
                  int ly) {
        component.setBounds(xx, yy, lx, ly);
        component.setFont(fSS);
        component.setBackground(color);
        add(component);
    }

    /**
     * Draws a slider: track, coloured fill, value line, outline, a pentagon knob, ticks at the
     * start, middle and end, and the knob image. curs is measured right from xx when horiz and
     * down from yy otherwise. rempl 0 fills from the origin, and any positive value fills from the
     * middle.
     */
    public void curseur(int xx, int yy, int lx, int ly, int curs, Color col, Color col2, int rempl, boolean horiz) {
        h.setColor(Color.lightGray);
        if (horiz) {
            traitEpais(xx + 2, yy + 2, xx + lx, yy + 2);
        } else {
            traitEpais(xx + 2, yy + 2, xx + 2, yy + ly);
        }
// rectangle contenant le curseur
        h.setColor(col2);
        if (horiz) {
            if ((rempl == 0)) {
                h.fillRect(xx + 2, yy, curs, ly);
            }
            // Centre fill goes toward whichever side curs lies on. With lx = 250, curs = 175 fills
            // 125..175 and curs = 75 fills 75..125.
            if ((rempl > 0) && (curs >= lx / 2)) {
                h.fillRect(xx + lx / 2, yy, curs - lx / 2, ly);
            }
            if ((rempl > 0) && (curs < lx / 2)) {
                h.fillRect(xx + curs, yy, lx / 2 - curs, ly);
            }
        } else {
            if ((rempl == 0)) {
                // Vertical origin fill runs from the knob down to the bottom, so the filled part
                // grows as the knob rises.
                h.fillRect(xx, yy + curs, lx, ly - curs);
            }
            if ((rempl > 0) && (curs >= ly / 2)) {
                h.fillRect(xx, yy + ly / 2, lx, curs - ly / 2);
            }
            if ((rempl > 0) && (curs < ly / 2)) {
                h.fillRect(xx, yy + curs, lx, ly / 2 - curs);
            }
        }
// trait haut de zone curseur
        h.setColor(col);

        if (horiz) {
            if (rempl == 0) {
                traitEpais(xx + 2, yy + 4, xx + (curs), yy + 4);
            } else {
                traitEpais(xx + lx / 2, yy + 4, xx + (curs), yy + 4);
            }
        } else {
            if (rempl == 0) {
                traitEpais(xx + 4, (yy + (curs)), xx + 4, yy + ly);
            } else {
                traitEpais(xx + 4, (yy + (curs)), xx + 4, yy + ly / 2);
            }
        }

// contour des rectangles
        h.setColor(Color.darkGray);
        h.drawRoundRect(xx, yy, lx, ly, 2, 2);
// coordonnees du curseur
        int[] curX = new int[5];
        int[] curY = new int[5];

// defi des points et couleurs du curseur
        if (horiz) {
            // Horizontal knob: a pentagon pointing up with its tip at yy-3.
            int xx0 = xx + curs;
            curX[0] = xx0 - 5;
            curX[1] = xx0;
            curX[2] = xx0 + 5;
            curX[3] = xx0 + 5;
            curX[4] = xx0 - 5;
            curY[0] = yy - 1;
            curY[1] = yy - 3;
            curY[2] = yy - 1;
            curY[3] = yy + 8;
            curY[4] = yy + 8;
        } else {
            // Vertical knob: a pentagon pointing right with its tip at xx+10.
            int yy0 = yy + curs;
            curX[0] = xx - 3;
            curX[1] = xx + 6;
            curX[2] = xx + 10;
            curX[3] = xx + 6;
            curX[4] = xx - 3;
            curY[0] = yy0 - 6;
            curY[1] = yy0 - 6;
            curY[2] = yy0;
            curY[3] = yy0 + 6;
            curY[4] = yy0 + 6;

        }
        h.setColor(Color.gray);
        if (horiz) {
            h.drawLine(xx, yy + ly + 2, xx, yy + ly + 6);
            h.drawLine(xx + lx / 2, yy + ly + 2, xx + lx / 2, yy + ly + 6);
            h.drawLine(xx + lx, yy + ly + 2, xx + lx, yy + ly + 6);
        } else {
            h.drawLine(xx + 8, yy, xx + 12, yy);
            h.drawLine(xx + 8, yy + ly / 2, xx + 12, yy + ly / 2);
            h.drawLine(xx + 8, yy + ly, xx + 12, yy + ly);
        }
        h.fillPolygon(curX, curY, 5);
        h.setColor(Color.darkGray);
        h.drawPolygon(curX, curY, 5);

// affichage image curseur
        if (horiz) {
            // Passing this as the image observer lets AWT notify the applet as the image data
            // loads.
            h.drawImage(curseur, xx + curs - 7, yy - 4, this);
        } // horizontal
        else {
            h.drawImage(curseur_D, xx - 3, yy + curs - 6, this);
        }

    }

    /**
     * Fixed ramp tooth on the X time plot, from (40, Yvx+50) up to (240, Yvx-50), then back down.
     */
    void rampe() {
        traitEpais(40, Yvx + 50, 240, Yvx - 50);

        traitEpais(240, Yvx - 50, 240, Yvx + 50);

    }

    /**
     * Delegates to update so that exposure repaints and animation frames draw the same way.
     */
    public void paint(Graphics g1) {
        update(g1);
    }

    public void update(Graphics g1) {

        // fond clears the image, so it must run first. coulPlaques only picks the plate colours
        // that fond uses, so those colours show on the next frame.
        fond();
        courbes();
        courbes1();
        coulPlaques();

        g.drawImage(ima, 0, 0, this);
    }

    /**
     * Derives plate polarity from the spot's offset. (Xsp-Xo)*5/25 uses integer division, so
     * offsets from -4 to 4 px give 0 (grey), and 5 px gives 1 (red plate first, dark plate
     * second). vx is also the scratch variable of rempl and is overwritten there.
     */
    void coulPlaques() {
        vx = Math.round((Xsp - Xo) * 5 / 25);
        vXi = (Xsp - Xo) / 25;
        if (vx == 0) {
            cX1Col = Color.gray;
            cX2Col = Color.gray;
        }
        if (vx > 0) {
            cX1Col = new Color(204, 0, 0);
            cX2Col = noir;
        }
        if (vx < 0) {
            cX1Col = noir;
            cX2Col = new Color(204, 0, 0);
        }

        // Removing the 0.2 skew term leaves the pure Y offset. This is floating-point, so
        // Math.round gives 0 for offsets below 2.8 px, where 2.8·5/28 = 0.5.
        vy = Math.round((-Ysp + Yo - (0.2) * (Xsp - Xo)) * 5 / 28);
        if (vy == 0) {
            cY1Col = Color.gray;
            cY2Col = Color.gray;
        }
        if (vy > 0) {
            cY1Col = new Color(204, 0, 0);
            cY2Col = noir;
        }
        if (vy < 0) {
            cY1Col = noir;
            cY2Col = new Color(204, 0, 0);
        }
    }

    /**
     * Splits the line into n = length/dp pieces and draws only the even-numbered ones. For
     * example, a 230 px line with dp 5 gives n = 46 and 23 dashes. A line shorter than dp gives n
     * = 0, and nothing is drawn.
     */
    void pointill(int xi, int yi, int xf, int yf, int dp, Color col) {

        // dp distance entre points
        double dx = xf - xi;
        double dy = yf - yi;
        double k = Math.sqrt(dx * dx + dy * dy); // calcul de la distance
        int n = (int) (k / dp);

// tracé du point
        h.setColor(col);
        for (int i = 0; i < n; i += 2) {
            h.drawLine((int) (xi + i * dx / n), (int) (yi + i * dy / n), (int) (xi + (i + 1) * dx / n), (int) (yi + (i + 1) * dy / n));

        }
    }

    void fond() {

// dessin du cadre
        h.setColor(bleu);
        // The whole image is overwritten each frame, which erases the previous spot and trace.
        h.fillRect(0, 0, width, height);
        h.setColor(BG);
        h.fillRect(2, 2, width - 4, height - 4);
        h.draw3DRect(185, 10, 405, 55, false);
// tracé des plaques du tube
        h.setColor(cY1Col);
        h.fillPolygon(Xk1, Yk1, 4);
        h.setColor(noir);
        h.drawPolygon(Xk1, Yk1, 4);
        h.drawPolygon(Xk2, Yk2, 4);
        h.drawPolygon(Xk3, Yk3, 4);
        h.drawPolygon(Xk4, Yk4, 4);
// tracé des connexions
        h.setColor(noir);
        traitEpais(73, 14, 73, 36);
        traitEpais(20, 25, 73, 14);
        traitEpais(73, 76, 73, 98);
        traitEpais(20, 109, 73, 98);
        traitEpais(147, 79, 172, 74);
        traitEpais(172, 74, 172, 119);
// colorie les plaques Y
        h.setColor(cY2Col);
        h.fillPolygon(Xk2, Yk2, 4);
        h.setColor(cX1Col);
        h.fillPolygon(Xk3, Yk3, 4);
// tracé l'écran
        h.setColor(ecrCol);
        // The screen is filled after the first plates and before Xk4, so Xk4 ends up painted over
        // the screen.
        h.fillPolygon(Xk5, Yk5, 4);
        h.setColor(noir);
        h.drawPolygon(Xk5, Yk5, 4);
// tracé des plaques X
        h.setColor(noir);
        h.drawPolygon(Xk3, Yk3, 4);
        h.drawPolygon(Xk4, Yk4, 4);
        // Solid axes: the skewed horizontal one sloping 25 px each way, and the vertical one
        // through Xo.
        h.drawLine(Xo - 125, Yo + 25, Xo + 125, Yo - 25);
        h.drawLine(Xo, Yo - 112, Xo, Yo + 112);
// points de l'écran
        for (int i = -3; i <= 3; i++) {
            if (i != 0) {
                pointill(Xo - 125, Yo + 25 + 28 * i, Xo + 125, Yo - 25 + 28 * i, 5, noir);
            }
        }
        // Vertical grid every 25 px (1 V in X). Each line is shifted down by 5·i px to follow the
        // skew; for example, i = 1 sits at Xo-25 centred on Yo+5.
        for (int i = -4; i <= 4; i++) {
            if (i != 0) {
                pointill(Xo - 25 * i, Yo - 112 + (int) (0.2 * i * 25), Xo - 25 * i, Yo + 112 + (int) (0.2 * i * 25), 5, noir);
            }
        }
// affichage valeur des tensions en X et en Y
        // cadre tensions X
        pointill(140, Yvx - 50, 140, Yvx + 50, 5, bleu);
        pointill(140, Yvy - 40, 140, Yvy + 40, 5, bleu);
        pointill(240, Yvx - 50, 240, Yvx + 50, 5, bleu);
        pointill(240, Yvy - 40, 240, Yvy + 40, 5, bleu);

        h.setColor(Color.orange);

        // Dotted beam from the gun exit at (Xi+17, Yi+10) to the current spot.
        pointill(Xi + 20 - 3, Yi + 10, Xsp, Ysp, 5, Color.orange);

        h.setColor(cX2Col);
        h.fillPolygon(Xk4, Yk4, 4);
// tracé du canon électronique-schématique

        h.setColor(noir);
        traitEpais(82, 92, 107, 87);
        traitEpais(82, 92, 82, 137);

// axe du temps
        h.setColor(bleu);
        vecteur(h, 92, 135, 162, 121, true);
        h.drawString("vx", 150, 140);
        vecteur(h, 40, Yvx, 260, Yvx, true);
        vecteur(h, 40, Yvx + 50, 40, Yvx - 60, true);
        // One grid line per volt (10 px) on the X time plot, ±5 V. The Y plot below gets ±4 V.
        for (i = -5; i <= 5; i++) {
            if (i != 0) {
                pointill(40, Yvx + 10 * i, 240, Yvx + 10 * i, 5, bleu);
            }
        }
        for (i = -4; i <= 4; i++) {
            if (i != 0) {
                pointill(40, Yvy + 10 * i, 240, Yvy + 10 * i, 5, bleu);
            }
        }
        h.drawString("vx", 15, 300);
        h.drawString("t", 256, 358);
        h.setColor(marr);
        h.drawString("vy", 30, 50);
        h.drawString("vy", 15, 180);
        h.drawString("t", 256, 238);

        vecteur(h, 40, Yvy, 260, Yvy, true);
        vecteur(h, 40, Yvy + 40, 40, Yvy - 50, true);
        vecteur(h, 20, 99, 20, 35, true);

        // Tracé du 2ème écran
        h.setColor(Color.gray);
        traitEpais(333, 160, 587, 110);
        traitEpais(587, 110, 587, 338);
        traitEpais(333, 390, 587, 338);
        traitEpais(333, 160, 333, 390);

        // spot
        h.setColor(Color.orange);
        h.fillOval(Xsp - 3, Ysp - 3, 6, 6);
        h.setColor(Color.red);
        //affichage du Label
        h.setFont(fSS);
        h.setColor(marr2);
        // Labels are rewritten on every frame, so they follow the mode flags and voltages without
        // extra listeners.
        labX0.setText("Tension sur la voie X :");
        if (rampe) {
            labX1.setText("Une rampe sur la voie X simule la base de temps.");
        } else {
            labX1.setText(">>    Modifiez le type et les valeurs des tensions    <<");
        }
        labY0.setText("Tension sur la voie Y :");
        if (contX) {
            labX.setText("Tension continue en X : " + doubleToString(vX, 1) + "  V");
        }
        if (sinusX) {
            labX.setText("Amplitude de la tension en X : " + doubleToString(vX, 1) + "  V");
        }

        if (contY) {
            labY.setText("Tension continue en Y : " + doubleToString(vY, 1) + "  V");
        }
        if ((sinusY) || (triangY)) {
            labY.setText("Amplitude de la tension en Y : " + doubleToString(vY, 1) + "  V");
        }
    }

    /**
     * Draws a 3 px line by adding copies offset across the line: shifted vertically when it is
     * mostly horizontal and horizontally otherwise, so it looks thick at any angle.
     */
    public void traitEpais(int xi, int yi, int xf, int yf) {
        h.drawLine(xi, yi, xf, yf);
        if (Math.abs(xf - xi) > Math.abs(yf - yi)) {
            h.drawLine(xi, yi - 1, xf, yf - 1);
            h.drawLine(xi, yi + 1, xf, yf + 1);
        } else {
            h.drawLine(xi - 1, yi, xf - 1, yf);
            h.drawLine(xi + 1, yi, xf + 1, yf);
        }
    }

// conversion d'un double en une chaine.

    String doubleToString(double d, int decimales) {
        // Formats d with a comma decimal separator. It rounds |d|·10^decimales, writes the integer
        // part, a comma, then one digit per decimal. For example, 2.36 with 1 decimal gives reste
        // 24, "2,4", then "+ 2,4".
        int reste;
        String s;
        int puissance = 1;

        for (int l = 0; l < decimales; l++) {
            puissance *= 10;
        }
        reste = Math.abs((int) Math.round(d * puissance));
        s = new String("" + (reste / puissance) + ",");
        reste = reste % puissance;
        for (int l = 0; l < decimales; l++) {
            puissance /= 10;
            s = s + (reste / puissance);
            reste = reste % puissance;
        }
        if (s == "0,0") {
            s = "  0.0 ";
        } else {
            // The sign comes from d itself because reste was taken as an absolute value.
            if (d < (-0.05)) {
                s = "- " + s;
            }
            if (d > 0.05) {
                s = "+ " + s;
            }
        }
        // Values strictly between -0.05 and 0.05 always print as zero, whatever the branch above
        // produced.
        if (d > (-0.05) && d < 0.05) {
            s = "   0.0 ";
        }

        return s;
    }

    /**
     * Draws a shaft plus a two-stroke arrowhead, each stroke 10 px long and 0.3 rad off the shaft.
     * It draws nothing if xf or yf is 0. The head is skipped when the shaft is under 8 px in both
     * directions.
     */
    public void vecteur(Graphics h, int xi, int yi, int xf, int yf, boolean Epais)
    {
        if (xf == 0 || yf == 0) {
            return;
        }

        double angleFleche = 0.3;
        double longFleche = 10;
        double dx = xf - xi;
        // dy is taken as yi - yf to flip screen y into upward-positive form for atan2, which is
        // why the head points below add the sine.
        double dy = yi - yf;

        if (Epais) {
            traitEpais(xi, yi, xf, yf);
        } else {
            h.drawLine(xi, yi, xf, yf);
        }

        double angle = Math.atan2(dy, dx);

        if (Math.abs(xf - xi) < 8 && Math.abs(yf - yi) < 8) {
            return;
        }

        xi = (int) (xf - longFleche * Math.cos(angle + angleFleche) + 0.5);
        yi = (int) (yf + longFleche * Math.sin(angle + angleFleche) + 0.5);
        if (Epais) {
            traitEpais(xi, yi, xf, yf);
        } else {
            h.drawLine(xi, yi, xf, yf);
        }
        xi = (int) (xf - longFleche * Math.cos(angle - angleFleche) + 0.5);
        yi = (int) (yf + longFleche * Math.sin(angle - angleFleche) + 0.5);
        if (Epais) {
            traitEpais(xi, yi, xf, yf);
        } else {
            h.drawLine(xi, yi, xf, yf);
        }

    }

    /**
     * On press, records the position and picks the grabbed slider: choix 0 for the X knob, 1 for
     * the Y knob. A press inside the screen area toggles the animation. The checks run in order,
     * so the Y knob wins where hit boxes overlap.
     */
    static class MHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            osc.sX = e.getX();
            osc.sY = e.getY();
            // 16×16 box centred on the X knob at (Xo+X[2], X[1]), where X[1] is 400.
            if (osc.select_X(osc.Xo + osc.X[2] - 8, osc.X[1] - 8, 16.0D, 16D)) {
                osc.choix = 0;
            }
            // The Y knob centre is Yo+25-Y[2], which equals the drawn position (Yo-88) +
            // (113-Y[2]).
            if (osc.select_X(osc.Y[0] - 8, (osc.Yo + 25) - osc.Y[2] - 8, 16D, 16D)) {
                osc.choix = 1;
            }
            if (osc.select_X(osc.Xo - 125, osc.Yo - 120, 250D, 240D)) {
                osc.anim = !osc.anim;
            }
            osc.repaint();
        }

        public void mouseReleased(MouseEvent e) {
            // 10 matches neither drag branch, so dragging stops moving any slider.
            osc.choix = 10;
            osc.repaint();
        }

        MHandler(osc1 osc) {
        
            this.osc = osc;
        }
        private final osc1 osc;
    }

    static class MMHandler extends MouseMotionAdapter {

        /**
         * Converts the drag into a clamped pixel offset and a voltage for whichever slider choix
         * names.
         */
        public void mouseDragged(MouseEvent e) {
            osc.sX = e.getX();
            osc.sY = e.getY();
            if (osc.choix == 0 && osc.X[2] > -130 && osc.X[2] < 130) {
                // Clamped to -125..125 (±5 V) in continuous mode and to 25..125 (1..5 V) for a
                // sinusoid. For example, a drag to Xo+60 gives vX = 2.4.
                osc.X[2] = osc.sX - osc.Xo;
                if (osc.contX && osc.X[2] < -125) {
                    osc.X[2] = -125;
                }
                if (osc.sinusX && osc.X[2] < 25) {
                    osc.X[2] = 25;
                }
                if (osc.X[2] > 125) {
                    osc.X[2] = 125;
                }
                osc.vX = (double) osc.X[2] / 25D;
            }
            if (osc.choix == 1 && osc.Y[2] > -120 && osc.Y[2] < 120) {
                // Inverse of the knob position: Y[2] = Yo+25-sY. It is clamped to -113..112 when
                // continuous and 28..112 for sinusoid or triangle. For example, 56 gives vY = 2.0.
                osc.Y[2] = osc.Yo - osc.sY + 25;
                if (osc.contY && osc.Y[2] < -113) {
                    osc.Y[2] = -113;
                }
                if ((osc.sinusY || osc.triangY) && osc.Y[2] < 28) {
                    osc.Y[2] = 28;
                }
                if (osc.Y[2] > 112) {
                    osc.Y[2] = 112;
                }
                osc.vY = (double) osc.Y[2] / 28D;
            }
            osc.repaint();
        }

        MMHandler(osc1 osc) {
            this.osc = osc;
        }
        private final osc1 osc;
    }

    /**
     * Inner class, so it reads chx and sets anim on the enclosing applet directly.
     */
    class BListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == chx) {
                anim = !anim;
            }
        }
    }

    /**
     * Each box sets its own axis's three flags so exactly one is true. Choosing sinusoid or
     * triangle resets the amplitude to 2 V (X[2] = 50 or Y[2] = 56). contXY and the pause button
     * are recomputed after every change.
     */
    class BoxListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            if (e.getItemSelectable() == choixX1) {
                contX = true;
                sinusX = false;
                rampe = false;
            }
            if (e.getItemSelectable() == choixX2) {
                vX = 2.0;
                // X[2] is also recomputed from vX in courbes, but Y[2] is not, which is why both
                // are set here.
                X[2] = 50;
                contX = false;
                sinusX = true;
                rampe = false;
            }
            if (e.getItemSelectable() == choixX3) {
                contX = false;
                sinusX = false;
                rampe = true;
            }
            if (e.getItemSelectable() == choixY1) {
                contY = true;
                sinusY = false;
                triangY = false;
            }
            if (e.getItemSelectable() == choixY2) {
                contY = false;
                sinusY = true;
                triangY = false;
                vY = 2.0;
                Y[2] = 56;
            }
            if (e.getItemSelectable() == choixY3) {
                contY = false;
                sinusY = false;
                triangY = true;
                vY = 2.0;
                Y[2] = 56;
            }
            if (contX && contY) {
                contXY = true;
                chx.setEnabled(false);
            } else {
                contXY = false;
                chx.setEnabled(true);
            }
            repaint();
        }
    }

    Color ecrCol = new Color(13, 110, 207);
    Color bleu = new Color(10, 73, 136);
    Color marr = new Color(203, 85, 14);
    Color noir = new Color(39, 39, 39);
    Color marr2 = new Color(251, 144, 23);
    Color bleu2 = new Color(15, 141, 250);

    final Color BG = new Color(241, 237, 230);
    /**
     * Xo, Yo is the screen centre in pixels, and the spot starts there.
     */
    int Xo = 460;
    int Yo = 250;
    int Xsp = Xo;
    int Ysp = Yo;
    /**
     * Shared loop counter for rempl, rempl2, trace, trace2 and fond. trace calls rempl before
     * starting its own loop, so the two uses do not overlap.
     */
    int i;

    /**
     * Xi, Yi anchor the plate drawing. Yvx and Yvy are the zero lines of the X and Y time plots.
     */
    int Xi = 100;
    int Yi = 70;
    int Yvx = 350;
    int Yvy = 220;

    Image ima;
// plaques de déviation et écran
    int[] Xk1 = {Xi + 20 - 10, Xi - 20 - 10, (Xi - 20) - 35 - 10, (Xi + 20) - 35 - 10};
    int[] Yk1 = {(int) (Yi - 20 - 4.0 - 5.0), (int) (Yi - 20 + 4.0 - 5.0), (int) (Yi - 20 + 4.0 - 17.5 - 5.0), (int) (Yi - 20 - 4.0 - 17.5 - 5.0)};
    int[] Xk2 = {Xi + 20 - 10, Xi - 20 - 10, (Xi - 20) - 35 - 10, (Xi + 20) - 35 - 10};
    int[] Yk2 = {(int) (Yi + 20 - 4.0 - 5.0), (int) (Yi + 20 + 4.0 - 5.0), (int) (Yi + 20 + 4.0 - 17.5 - 5.0), (int) (Yi + 20 - 4.0 - 17.5 - 5.0)};
    int[] Xk3 = {Xi + 20 + 10, (Xi + 20) + 35 + 10, (Xi + 20) + 35 + 10, Xi + 20 + 10};
    int[] Yk3 = {(int) (Yi - 20 - 4.0 + 5.0), (int) (Yi - 20 - 4.0 + 17.5 + 5.0), (int) (Yi + 20 - 4.0 + 17.5 + 5.0), (int) (Yi + 20 - 4.0 + 5.0)};
    int[] Xk4 = {(Xi - 20) + 10, (Xi - 20) + 35 + 10, (Xi - 20) + 35 + 10, (Xi - 20) + 10};
    int[] Yk4 = {(int) (Yi - 20 + 4.0 + 5.0), (int) (Yi - 20 + 4.0 + 17.5 + 5.0), (int) (Yi + 20 + 4.0 + 17.5 + 5.0), (int) (Yi + 20 + 4.0 + 5.0)};
    int[] Xk5 = {Xo - 125, Xo + 125, Xo + 125, Xo - 125};
    int[] Yk5 = {Yo - 87, Yo - 137, Yo + 87, Yo + 137};

    /**
     * X[0] is the left end of the X slider (Xo-125), X[1] its y (400), and X[2] the knob offset at
     * 25 px per volt. Y[0] is the vertical slider's x, and Y[2] its offset at 28 px per volt.
     */
    int[] X = {Xo - 125, (Yo + 125) + 25, 0};
    int[] Y = {304, Yo - 113, 0};

    /**
     * 0 means the X knob is grabbed, 1 the Y knob, and 10 nothing.
     */
    int choix = 10;
    Button chx;
    CheckboxGroup choixX;
    Checkbox choixX1;
    Checkbox choixX2;
    Checkbox choixX3;
    CheckboxGroup choixY;
    Checkbox choixY1;
    Checkbox choixY2;
    Checkbox choixY3;
    /**
     * Voltages set by the sliders and listeners; they start at 0 V.
     */
    double vX;
    double vY;
    double vXi;
    double vYi;
    double vx;
    double vy;
    boolean contX = true;
    boolean contY = true;
    /**
     * Starts true to match contX && contY, which disables the pause button at first.
     */
    boolean contXY = true;
    boolean sinusX=false;
    boolean sinusY=false;
    boolean rampe=false;
    boolean triangY=false;
    boolean anim =true;

    double t = 0.;
    int sX;
    int sY;
    int no;
    Color cX1Col;
    Color cX2Col;
    Color cY1Col;
    Color cY2Col;
    Image curseur;
    Image curseur_D;
    Font fSS;
    Font fSS0;
    Graphics g;
    Graphics h;

    Label labX;
    Label labY;
    Label labX0;
    Label labY0;
    Label labX1;
    Thread thr = null;
    String[] text = {"+","-"};

    /**
     * Samples per period. The arrays below are sized once from this initial value to hold both
     * endpoints, 0..per.
     */
    int per = 250;
    double[] x = new double[per + 1];
    double[] y = new double[per + 1];
    double[] x1 = new double[per + 1];
    double[] y1 = new double[per + 1];
    /**
     * Time index stepped by run(), 0..per.
     */
    int ind;
    double pi = Math.PI;

}

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.Robot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Sous Xvfb (xvfb-run -a) : hw() a besoin d'un écran.
class hwTest {

    // Lance hw comme la ligne de commande et rend l'applet de la fenêtre ouverte.
    static hw demarre(String... args) throws Exception {
	hw.main(args);
	new Robot().waitForIdle(); // fenêtre peinte
	for(Frame f:Frame.getFrames())
	    if(f.isDisplayable()&&f.getComponent(0) instanceof hw) return (hw)f.getComponent(0);
	throw new AssertionError("pas de fenêtre hw");
    }

    @AfterEach
    void fermer() {
	for(Frame f:Frame.getFrames()) f.dispose();
    }

    @Test
    void demarreAvecSesParametres() throws Exception {
	hw h=demarre();
	assertEquals("hw",((Frame)h.getParent()).getTitle());
	assertEquals(1000,h.T.N);
	assertEquals(500,h.T.nq2pr);
	assertEquals(.32,h.T.p0);
	assertEquals(.21,h.T.r0);
	assertEquals(4,h.T.arrond);
	assertEquals(0.,h.TBL.min);
	assertEquals(10.,h.TBL.max);
	assertEquals(5.,h.TBL.seuil);
	assertEquals(20,h.TBL.nclasses);
	fermer();

	h=demarre("N=2000","nq2pr=100","p0=.6","r0=.6","min=2","max=6","nclasses=8","seuil=10","ndec=2");
	assertEquals(2000,h.T.N);
	assertEquals(100,h.T.nq2pr);
	assertEquals(.5,h.T.p0); // normalisés : la somme dépassait 1
	assertEquals(.5,h.T.r0);
	assertEquals("0.25, 0.5, 0.25",h.T.tpqr.getText());
	assertEquals(2,h.T.arrond);
	assertEquals(2.,h.TBL.min);
	assertEquals(6.,h.TBL.max);
	assertEquals(10.,h.TBL.seuil);
	assertEquals(8,h.TBL.nclasses);
	fermer();

	h=demarre("p0=abc","N=0");
	assertEquals(.32,h.T.p0);
	assertEquals(1,h.T.N);
    }
}

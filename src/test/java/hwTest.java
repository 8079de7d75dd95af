import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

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

    // Le clic passe par la file d'événements, puis on attend que dessin et table soient repeints.
    static void clic(hw h,Button b) throws Exception {
	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getLabel()));
	new Robot().waitForIdle();
	assertFalse(h.D.retrace||h.TBL.retrace,"pas repeint");
    }

    // L'histogramme compte les rapports de [min;max[, et la table montre ses classes et ses comptes.
    static void verifieClasses(hw h,String premiere) {
	int dedans=0;
	for(double x:h.D.don.valeurs) if(x>=h.D.min&&x<h.D.max) dedans++;
	int somme=0;
	String comptes="";
	for(int i=0;i<h.D.nclasses;i++) {
	    somme+=h.D.histogramme[i];
	    comptes+=h.D.histogramme[i]+"\t";
	}
	assertEquals(dedans,somme);
	String[] lignes=h.TBL.ta.getText().split("\n");
	assertTrue(lignes[0].startsWith(premiere+"\t"),lignes[0]);
	assertEquals(h.D.nclasses,lignes[0].split("\t").length);
	assertEquals(comptes,lignes[1]);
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

    @Test
    void simuleLitLeNombreDeFoisSansDebordement() throws Exception {
	hw h=demarre();
	h.T.tN.setText("100000");
	h.T.tnq2pr.setText("20");
	clic(h,h.T.simule);
	assertEquals(20,h.D.don.valeurs.length);
	for(double x:h.D.don.valeurs) assertTrue(x>0.,"rapport "+x);
	assertEquals(4.,h.D.med,.3); // Hardy-Weinberg : q²/(p r) = 4
	verifieClasses(h,"[0.0;0.5[");
    }

    @Test
    void okReclasseLesMemesRapports() throws Exception {
	hw h=demarre();
	clic(h,h.T.simule);
	double[] valeurs=h.D.don.valeurs;
	h.TBL.tnclasses.setText("5");
	h.TBL.tmax.setText("8");
	clic(h,h.TBL.ok);
	assertSame(valeurs,h.D.don.valeurs);
	assertEquals(5,h.D.nclasses);
	verifieClasses(h,"[0.0;1.6[");

	// erreurs courantes : l'ancienne valeur reste et le champ la montre
	h.TBL.tnclasses.setText("abc");
	h.TBL.tseuil.setText("150");
	clic(h,h.TBL.ok);
	assertEquals(5,h.TBL.nclasses);
	assertEquals("5",h.TBL.tnclasses.getText());
	assertEquals(5.,h.TBL.seuil);
	assertEquals("5.0",h.TBL.tseuil.getText());
    }
}
